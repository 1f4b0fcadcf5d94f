/*
 * Identifies a song from a local audio file: native code is given the file and a sample path in
 * the app cache and returns a pair of MD5 fingerprints, which are posted with that sample to a web
 * service. The parsed reply decides the outcome: a found song is returned, a request for new PCM
 * parameters updates the static PCMConfig fields and restarts the search, and any other code comes
 * back as a SongDetails carrying only that code.
 */
package com.ixderex.mp3.android.audiofp;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.exception.HttpException;
import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.http.ParserHttpApi;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AudioFP {
	
    private static final String TAG = "AudioFP";
	
	private static final String sampleFile = "sample.wma";
	
	private Context mContext;
	
	static {
	    // Runs once when the class is first used; if the native library cannot be loaded, class
	    // initialisation fails with an UnsatisfiedLinkError.
	    System.loadLibrary("audiofp");
	}

	public AudioFP(Context context) {
	    mContext = context;
	}

	public SongDetails searchSongInfo(String path) throws AudioFPException {
		AudioFPMD5 fp = null;
		// Every search uses this same path in the cache directory, and it is later uploaded as the
		// sample.
		String dstfile = mContext.getCacheDir().getAbsolutePath() + File.separator + sampleFile;
		
		LogUtil.d(TAG, dstfile);
        String filename = path;
        File f = new File(filename);
        // Code 1 covers both a missing and an unreadable file; only the message tells them apart.
        if(!f.exists()) 
        	throw new AudioFPException(1, "File does not exist: " + filename);
        else if(!f.canRead()) 
        	throw new AudioFPException(1, "Can't read file: " + filename);

        fp = getAudioFP(filename, dstfile);
        if (fp == null)
        	throw new AudioFPException(255, "internal error");
        
        LogUtil.d(TAG, "begin: " + fp.beginmd5 + "; end: " + fp.endmd5);
        
        
        // A null result means the request or parsing failed, and the caller gets null rather than
        // an exception.
        AudioFPResult result = getSongInfoFromServer(dstfile, fp.beginmd5 + "", fp.endmd5 + "");
        if (result == null)
            return null;

        // 22000: song found; 22900: server sends PCM parameters and the search is repeated with them
        if (result.getErrorCode() == 22000) {
            if (result.sd != null) {
                result.sd.setErrorCode(22000);
                return result.sd;
            } else {
                return null;
            }
            
        } else if (result.getErrorCode() == 22900) {
            if (result.pcm == null)
                return null;
            
            // Values are parsed from the reply's strings; a field missing from the reply arrives
            // as an empty string, so parsing throws NumberFormatException out of this method.
            setPCMConfig(result.pcm);
            // The retry repeats the file checks, fingerprinting and upload from the start, and
            // recursion continues while the server keeps answering 22900 with PCM data.
            return searchSongInfo(path);
            
        } else {
            return returnErrorSongDetails(result.getErrorCode());
        }

	}
	
	private SongDetails returnErrorSongDetails(int errorcode) {
        SongDetails errorSD = new SongDetails();
        errorSD.setErrorCode(errorcode);
        return errorSD;
	}
	
	private void setPCMConfig(PCMInfo pcm) {
	    PCMConfig.version = Integer.parseInt(pcm.version);
	    PCMConfig.mode = Integer.parseInt(pcm.mode);
	    PCMConfig.channel_num = Integer.parseInt(pcm.channel_num);
	    PCMConfig.bgn_time = Double.parseDouble(pcm.bgn_time);
	    PCMConfig.end_time = Double.parseDouble(pcm.end_time);
	    PCMConfig.bit_rate = Long.parseLong(pcm.bit_rate);
	    PCMConfig.pcm_rate = Long.parseLong(pcm.pcm_rate);
	    PCMConfig.pcm_offset1 = Long.parseLong(pcm.pcm_offset1);
	    PCMConfig.pcm_offset2 = Long.parseLong(pcm.pcm_offset2);
	    PCMConfig.md5_bgn_time = Long.parseLong(pcm.md5_bgn);
	    PCMConfig.md5_end_time = Long.parseLong(pcm.md5_end);
	}
	
	/**
	 * Builds a multipart POST of the sample file plus version, both fingerprints, the format and
	 * the file size, and returns the parsed reply, or null after printing the stack trace when
	 * parsing, HTTP or I/O fails.
	 */
	private AudioFPResult getSongInfoFromServer(String samplePath, String frontmd5, String backmd5) throws AudioFPException {
	    ParserHttpApi httpapi = new ParserHttpApi(mHttpClient, "1");
	    String url = AudioFP.URL;
	    File file = new File(samplePath);
	    HashMap<String, String> params = new HashMap<String, String>();
        params.put("ver", "1");
        params.put("frontmd5", frontmd5);
        params.put("backmd5", backmd5);
        params.put("fileformat", FORMAT);
        params.put("filesize", file.length() + "");
        HttpPost post = httpapi.createHttpPostMultiPart(mContext, url, params, samplePath);
        
        try {
            return (AudioFPResult) httpapi.executeHttpRequest(mContext,post, new AudioFPResultParser());
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
	}
	
	/**
	 * Created when the instance is constructed and reused for every request it makes.
	 */
	private DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();
	
	public static final int VERSION = 1;

	public static final String FORMAT = "mp3";
	
	public static final String URL_PRE = "https://openapi.baidu.com/file/2.0/music/";
	
	private static final String URL = URL_PRE + "song/afp?";
	
	private static native AudioFPMD5 getAudioFP(String filePath, String dstFile);

}
