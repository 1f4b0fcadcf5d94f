/*
 * Turns the service's JSON reply into an AudioFPResult, filling either the song details or the PCM
 * parameters through two inner parsers. Missing fields become empty strings through optString, and
 * any exception is printed and rethrown as a ParserException.
 */
package com.ixderex.mp3.android.audiofp;

import com.ixderex.mp3.android.utils.exception.ParserException;
import com.ixderex.mp3.android.utils.jsonparser.Parser;

import org.json.JSONObject;

class AudioFPResultParser extends Parser<AudioFPResult> {

	class SongDetailsParser extends Parser<SongDetails> {

		@Override
		public SongDetails parseInner(JSONObject doc) throws ParserException {
			try {
				SongDetails sd = new SongDetails();
				// Reply keys such as author and album_title are mapped onto the SongDetails fields
				// singer and album.
				sd.id = doc.optString("song_id");
				sd.title = doc.optString("title");
				sd.singer = doc.optString("author");
				sd.version = doc.optString("version");
				sd.album = doc.optString("album_title");
				sd.lrclink = doc.optString("lrclink");
				return sd;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParserException(e.getLocalizedMessage());
			}
		}
	}

	class PCMInfoParser extends Parser<PCMInfo> {

		@Override
		public PCMInfo parseInner(JSONObject doc) throws ParserException {
			try {
				PCMInfo pi = new PCMInfo();
				pi.version = doc.optString("version");
				pi.mode = doc.optString("mode");
				pi.channel_num = doc.optString("channel_num");
				pi.bit_rate = doc.optString("bit_rate");
				pi.bgn_time = doc.optString("bgn_time");
				pi.end_time = doc.optString("end_time");
				pi.pcm_rate = doc.optString("pcm_rate");
				pi.pcm_offset1 = doc.optString("pcm_offset1");
				pi.pcm_offset2 = doc.optString("pcm_offset2");
				pi.md5_bgn = doc.optString("md5_bgn");
				pi.md5_end = doc.optString("md5_end");
				return pi;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParserException(e.getLocalizedMessage());
			}
		}

	}

	@Override
	public AudioFPResult parseInner(JSONObject doc) throws ParserException {
		try {
			AudioFPResult ar = new AudioFPResult();
			// A reply with "song" is treated as a match even if it also carries "pcm"; with
			// neither key both fields stay null, which makes AudioFP return null.
			if (doc.has("song")) {
				// If "song" is not a JSON object, optJSONObject yields null, the inner parser's
				// optString call then throws, and the error surfaces as a ParserException.
				ar.sd = new SongDetailsParser().parseInner(doc.optJSONObject("song"));
			} else if (doc.has("pcm")) {
				JSONObject pcmobj = doc.optJSONObject("pcm");
				ar.pcm = new PCMInfoParser().parseInner(pcmobj);
			}
			return ar;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getLocalizedMessage());
		}
	}

}
