/*
 * Plays one audio source at a time by wrapping a single Android MediaPlayer and tracking two
 * flags: whether a source has been prepared and whether the player has reported an error.
 * setDataSource prepares synchronously and sets the prepared flag itself. setDataSourceAsync
 * prepares in the background, and the flag is set only when internalPreparedListener fires. The
 * three internal listeners forward MediaPlayer events to the caller's own listener interfaces. On
 * any error, the player is released and replaced by a blank one, so a data source must be set
 * again before playback.
 */
package com.ixderex.mp3.android.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.baidu.utils.LogUtil;

import java.io.IOException;

public class LocalPlayer {
    private MediaPlayer mediaPlayer;
    /**
     * True only after preparation succeeds. It is cleared by reset(), release(), a failed data
     * source and any player error.
     */
    private boolean initialized = false;
    /**
     * Set by internalErrorListener and cleared only by reset(), which both data-source methods
     * call first.
     */
    private boolean error = false;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private Context context;

    public interface OnPreparedListener {
        public void onPrepared();
    }

    public interface OnCompletionListener {
        public void onCompletion();
    }

    public interface OnErrorListener {
        /**
         *@return true表示mediaplayer已经处理了错误，false表示错误被忽略掉
         */
        public boolean onError(int what, int extra);
    }

    /**
     * The context is kept for resolving content URIs and for recreating the player after an error.
     * The partial wake lock keeps the CPU running during playback while the screen is off.
     */
    public LocalPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        this.context = context;
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        this.completionListener = l;
    }

    /**
     * Blocks until the source is prepared. The caller learns the result from isInitialized(), not
     * from a callback.
     */
    public void setDataSource(String path) {
        try {
            reset();
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);

            // Strings with the content scheme are resolved through the Context. Any other string
            // goes straight to MediaPlayer as a path or URL.
            if (path.startsWith("content://"))
            mediaPlayer.setDataSource(context, Uri.parse(path));
            else
                mediaPlayer.setDataSource(path);

            // The stream type has to be set before prepare for MediaPlayer to apply it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

        } catch (IOException ex) {
            // Failures are not reported to the error listener. They only leave isInitialized()
            // false.
            initialized = false;
            return;
        } catch (IllegalArgumentException ex) {
            initialized = false;
            return;
        }
        initialized = true;
    }

    /**
     * Returns at once. Success arrives through OnPreparedListener, and later preparation failures
     * arrive through internalErrorListener.
     */
    public void setDataSourceAsync(String path) {
        LogUtil.d("LocalPlayer", "+++setDataSourceAsync,path:"+path);
        try {
        	reset();
        	mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);

            if (path.startsWith("content://"))
            mediaPlayer.setDataSource(context, Uri.parse(path));
            else
                mediaPlayer.setDataSource(path);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            
        } catch (IOException ex) {
        	initialized = false;
            return;
        } catch (IllegalArgumentException ex) {
        	initialized = false;
            return;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void reset() {
        initialized = false;
        error = false;
        mediaPlayer.reset();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * MediaPlayer.start continues from the paused position, so resuming is the same call as
     * starting.
     */
    public void resume() {
        mediaPlayer.start();
    }
    
    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        stop();
        mediaPlayer.release();
        initialized = false;
    }
    
    public void prepare() throws IllegalStateException, IOException {
        if (mediaPlayer == null)
            return;
        mediaPlayer.prepare();
    }
    
    public void prepareAsync() throws IllegalStateException, IOException{
        if (mediaPlayer == null)
            return;
        mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Returns milliseconds, or -1 while no prepared source exists or after an error.
     */
    public long duration() {
        if (error || !isInitialized())
            return -1;
        return mediaPlayer.getDuration();
    }

    /**
     * Checks only the error flag, so it can be called before preparation finishes.
     */
    public long position() {
        if (error)
            return -1;
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Playback is always started after the seek, so seeking a paused track resumes it. The
     * requested position is returned, so seek(30000) returns 30000 whatever the player lands on.
     */
    public long seek(long whereto) {
        if (error)
            return -1;
        mediaPlayer.seekTo((int)whereto);
        start();
        return whereto;
    }

    public void setVolume(float vol) {
        mediaPlayer.setVolume(vol, vol);
    }
    
    /**
     * 获取播放器音频会话ID
     */
    public int getSessionId(){
    	// Audio session IDs exist only from Gingerbread on. Older systems get 0.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
    		return mediaPlayer.getAudioSessionId();
    	}else{
    		return 0;
    	}
    }

    MediaPlayer.OnCompletionListener internalCompletionListener =
    	new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	if(completionListener != null){
            		completionListener.onCompletion();
            	}
            }
        };
        
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener(){
    	@Override
    	public void onPrepared(MediaPlayer mp) {
    		// The flag is set before the caller is notified, so the caller's onPrepared can
    		// already use duration().
    		initialized = true;
    		if(preparedListener != null){
        		preparedListener.onPrepared();
        	}
    	}
    };

    MediaPlayer.OnErrorListener internalErrorListener =
        new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error = true;
                switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // if the media server dies, we need to get rid of the
                    // mediaplayer object and create a new one.
                    initialized = false;
                    // The replacement player has no listeners and no data source until the next
                    // setDataSource or setDataSourceAsync call.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    break;
                default:
                    initialized = false;
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    break;
                }
                // Without a caller listener the error counts as handled.
                if(errorListener != null){
            		return errorListener.onError(what, extra);
            	}else{
            		return true;
            	}
            }
        };
}
