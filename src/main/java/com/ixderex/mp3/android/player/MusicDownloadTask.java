/*
 * Downloads one HTTP URL into a local file on a background thread and reports start, progress,
 * completion and failure to a TaskListener. run() raises the thread to audio priority, rejects an
 * empty URL, delegates to the inherited call() and always shuts the HTTP client down afterward.
 * get() does the transfer: it writes each chunk at offset downloadedBytes, and downloadedBytes and
 * endOffset persist between attempts. After resume(), the next get() sends a RANGE request for the
 * remaining bytes instead of starting over. The downloading flag keeps a second get() from running
 * while one is active.
 */
package com.ixderex.mp3.android.player;

import android.content.Context;
import android.os.Process;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.utils.Task;
import com.ixderex.mp3.android.utils.TaskListener;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MusicDownloadTask extends Task<Object> implements Runnable {
	
	private Context context;
	private String url;
	/**
	 * Set by resume(). It makes get() send a RANGE header, keep the existing file and skip
	 * taskStarted.
	 */
	private boolean resumed = false;
	public static final String TAG_SUFFIX = ".part";
	public static final String TAG_RANGE = "RANGE";
	private String filePath;
	private long contentLength;//本次请求的内容长度
	/**
	 * Absolute end of the file in bytes. It stays 0 until a response carries a positive length.
	 */
	private long endOffset;
	private boolean downloading = false;
	private long downloadedBytes;//下载完成的字节数
    /**
     * A new client is created for each get(), and close() shuts it down.
     */
    private DefaultHttpClient httpClient;

	public MusicDownloadTask(Context context, String url, 
			String filepath,TaskListener listener){
		super(listener);
		this.context = context;
		this.url = url;
		this.listener = listener;
		this.filePath = filepath;
	}

	/**
	 * A listener of this task type, so its callbacks take MusicDownloadTask.
	 */
	public interface MusicDownloadTaskListener extends TaskListener<MusicDownloadTask> {
	}

    public void release(){
        context = null;
    }

	/**
	 * get() returns normally even when a read fails, so the download is finished only once every
	 * byte up to endOffset is written. An unfinished one is resumed with a RANGE header.
	 */
	@Override
	public boolean isFinished() {
		return endOffset > 0 && downloadedBytes >= endOffset;
	}

    /**
     * Clears the inherited cancel flag so a canceled task can run again. Progress and the resumed
     * flag are kept.
     */
    public void startTask(){
        super.mIsCanceled = false;
    }

	@Override
	public void run() {
		//调整线程优先级
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		
        if(url == null || url.length() == 0){
        	// Failures are not reported once the task has been canceled.
        	if(listener!=null && !mIsCanceled){
                listener.taskFailed(this, new Exception(" url is null "));
            }
        	return;
        }
		try{
            call();
        }catch(Exception e2){
            if(listener!=null && !mIsCanceled){
                listener.taskFailed(this, e2);
            }
        }finally{
            // Runs after success and failure alike, so no connection manager is left open.
            this.close();
        }
	}
	
	
	/**
	 * Prepares the next get() to request only the missing bytes and lets it pass the downloading
	 * guard.
	 */
	public void resume(){
		resumed = true;
		this.downloading = false;
		mIsCanceled = false;
	}
	
	public void close(){
        if ( (httpClient != null) && (httpClient.getConnectionManager() != null)){
            httpClient.getConnectionManager().shutdown();
        }
    }

	@Override
    public Object get() throws Exception{
		LogUtil.v("MusicDownloadTask", "+++get() ---> Enter");
    	// A call made while another transfer is active returns null at once without notifying
    	// anyone.
    	if(downloading){
    		return null;
    	}
    	downloading = true;
        String urlWrap = url;

        if(urlWrap == null || urlWrap.equals("")){
            if(listener!=null){
            	listener.taskFailed(this, new Throwable("url is null!!"));
            }
            return null;
        }

        HttpGet httpGet = new HttpGet(urlWrap);
        if(resumed){
        	// With 4096 bytes already written, the header is "bytes=4096-".
        	httpGet.setHeader(TAG_RANGE, "bytes="+downloadedBytes+"-");
        }else{
            if(listener!=null){
                listener.taskStarted(this);
            }
        }

        InputStream in = null;
        RandomAccessFile raf = null;
        try {
        	// The Context given to the constructor is used here, so release() must not come before
        	// a run.
        	httpClient = AbstractHttpApi.createHttpClientSimple(context);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            int code = response.getStatusLine().getStatusCode();
            long entityLength = entity.getContentLength();
            // A server that ignores RANGE answers 200 with the whole file, which is then written
            // again from the start.
            if(resumed && code == 200){
            	downloadedBytes = 0;
            }
            // endOffset is the absolute end of the file: 4096 already written plus 10000 remaining
            // gives 14096. A response without a positive length fails the download, even before
            // the status code is checked.
            if(entityLength > 0){
            	contentLength = entityLength;
            	endOffset = downloadedBytes + contentLength;
            }else{
            	httpGet.abort();
            	notifyFailed(new Throwable("no content length,can't get content!!"));
            	return null;
            }
            // 403 and 405 are treated as final. The task reports the failure once and marks itself
            // canceled. Any other status but 200 and 206 fails without canceling, so resume() can
            // try again.
            if(code == 403){//下载403,不下载 直接返回
            	httpGet.abort();
            	if(listener!=null){
                	listener.taskFailed(this, new Throwable("get forbidden url,can't get content!!"));
                }
            	mIsCanceled = true;
            	return null;
            }else if (code == 405){
                httpGet.abort();
                if (listener != null){
                	listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
                }
                mIsCanceled = true;
                return null;
            }else if (code != 200 && code != 206){
                httpGet.abort();
                notifyFailed(new Throwable("get error status " + code + ",can't get content!!"));
                return null;
            }
            in = response.getEntity().getContent();
            //if resumed and not complete,don't create a new file
            File tmpFile = new File(filePath);
            // A fresh download replaces any old file. A resumed one keeps its partial data.
            if(tmpFile.exists() && !resumed){
            	tmpFile.delete();
            }
            raf = new RandomAccessFile(filePath, "rw");
            if(!resumed && raf != null){
            	// A fresh file is sized to the full length up front, so later seeks write into
            	// space that already exists.
            	raf.setLength(contentLength);
            }
            
            byte[] buffer = new byte[10*1024];
            // Checked before every read, so cancelation takes effect between chunks of at most 10
            // KB.
            while (!mIsCanceled && endOffset >= downloadedBytes) {
                int bytes = in.read(buffer);
                if (bytes < 0) {
                	if(listener != null){
                		// End of stream is reported as completion with a null result.
                		listener.taskCompleted(this,null);
                	}
                    break;
                }
                // Seeking to downloadedBytes places resumed data right after the bytes already
                // written, or at 0 when the server resent the whole file.
                raf.seek(downloadedBytes);
                raf.write(buffer, 0, bytes);
                downloadedBytes += bytes;
                if(listener !=null){
                    // Both numbers are absolute, so a resumed download continues the progress from
                    // where it stopped.
                    listener.taskProgress(this, downloadedBytes, endOffset);
                }
            }
        } catch(IllegalArgumentException e){
            e.printStackTrace();
            httpGet.abort();
            notifyFailed(e);
        } catch (IOException e) {
            e.printStackTrace();
            httpGet.abort();
            notifyFailed(e);
        } catch(Exception e){
            e.printStackTrace();
            // Every failure aborts the request so the connection is not reused mid-body.
            httpGet.abort();
            notifyFailed(e);
        } finally {
        	if(raf!=null){
        		raf.close();
        	}
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {}
            // Cleared on every exit from the try block, so resume() and a later get() can start a
            // new attempt.
            downloading = false;
        }
        return null;
    }
	
    private void notifyFailed(Throwable ex) {
        listener.taskFailed(this, ex);
    }
}
