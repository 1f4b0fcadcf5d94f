/*
 * Each write method opens the file in append mode and then sets the cached map to null in a
 * finally block, so the next readConfig reloads the file even after a failed write. readConfig
 * fills the cache through loadConfig, which splits each line at its first ':'. A key therefore
 * cannot hold ':', but a value can.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;

import com.baidu.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores key:value lines in a file under the app's files directory and caches them from the first
 * read until the next write.
 */
public class Configuration {
	private static final String TAG = "Configuration";
	private static Configuration mInstance;
	private static final char SEPARATOR = ':';
	private Context mContext;
	private String mConfigFilename;
	private Map<String, String> mConfig;

	/**
	 * The path is fixed when the instance is built, so every caller shares the same file.
	 */
	private Configuration(Context ctx) {
		mContext = ctx;
		mConfigFilename = mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "baidumusic_config";		
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static synchronized Configuration getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new Configuration(ctx);
		}
		return mInstance;
	}

	private boolean isFileExist(String filename) {
		File file = new File(filename);
		if(file.exists()) {
			return true;
		}
		return false;
	}

	private boolean createFile(String filename) throws IOException {
		File file = new File(mConfigFilename);
		return file.createNewFile();
	}

	/**
	 * Each write appends its pairs, so the keys stored before stay and a later line wins over an
	 * earlier one for the same key.
	 */
	public void writeConfig(String key, String value) throws IOException {
		if (!isFileExist(mConfigFilename)) {
			createFile(mConfigFilename);
		}

		// The second argument opens the file in append mode.
		BufferedWriter bw = new BufferedWriter(new FileWriter(mConfigFilename, true));
		try {
			bw.write(key + SEPARATOR + value + "\n");
		} finally {
			// Clearing the cache here, even when the write throws, makes the next read go back to
			// the file.
			mConfig = null;
			bw.close();
		}

		return;
	}

	/**
	 * A null map is logged and ignored; a null value is written as the text "null" by string
	 * concatenation and read back as that text.
	 */
	public void writeBatchConfig(Map<String, String> config) throws IOException {
		if (config == null) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}
		if (!isFileExist(mConfigFilename)) {
			createFile(mConfigFilename);
		}

		BufferedWriter bw = new BufferedWriter(new FileWriter(mConfigFilename, true));
		try {
			Set<String> keys = config.keySet();
			for (String key : keys) {
				bw.write(key + SEPARATOR + config.get(key) + "\n");
			}
		} finally {
			mConfig = null;
			bw.close();
		}
	}

	/**
	 * The arrays must have equal length; writing stops at the first null key, so keys {a, null, c}
	 * write only the pair for a.
	 */
	public void writeBatchConfig(String[] keys, String[] values)
			throws IOException {
		if (keys == null || values == null
				|| (keys.length != values.length)) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}

		if (!isFileExist(mConfigFilename)) {
			createFile(mConfigFilename);
		}

		BufferedWriter bw = new BufferedWriter(new FileWriter(mConfigFilename, true));
		try {
			for (int index = 0; index < keys.length; index++) {
				if (keys[index] == null) {
					break;
				}
				bw.write(keys[index] + SEPARATOR + values[index] + "\n");

			}
		} finally {
			mConfig = null;
			bw.close();
		}

		return;

	}

	/**
	 * Returns null when the file is missing or unreadable; the cache then stays null, so the next
	 * call tries the file again.
	 */
	public String readConfig(String key) {
		if (mConfig == null) {
			mConfig = loadConfig();
			if (mConfig == null) {
				return null;
			}
		}
		return mConfig.get(key);
	}

	private Map<String, String> loadConfig() {

		if (!isFileExist(mConfigFilename)) {
			return null;
		}

		String line = null;
		int indexofsep = 0;
		String key = null;
		String value = null;
		Map<String, String> config = new HashMap<String, String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(mConfigFilename));
			while ((line = br.readLine()) != null) {
				indexofsep = line.indexOf(SEPARATOR);
				// A line without ':' (an empty line, or the rest of a value that held a line break)
				// has no pair and is passed over.
				if (indexofsep < 0) {
					continue;
				}
				// The split uses the first ':', so the line "a:b:c" gives key "a" and value "b:c";
				// a later line with the same key replaces the earlier value in the map.
				key = line.substring(0, indexofsep);
				value = line.substring(indexofsep + 1);

				config.put(key, value);
			}
		} catch (FileNotFoundException e1) {
			// Any read error gives null rather than a partial map.
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		return config;
	}

}
