/*
 * Downloads one song for a single download entry on its own background thread, and writes the
 * progress and outcome to both the download database and a Handler. run() builds a temporary file
 * path and resumes from an existing partial file when one is found. It then asks the download
 * controller for the song's detail, chooses a link, issues one HTTP GET and streams the body into
 * the temp file. At the end of the stream the temp file is renamed to its final name. The entry
 * object, the database row and Handler messages are the shared state: progress is sent through
 * sendDownloadMessage, and every exit reaches notifyDownloadStatus, which updates the database
 * before sending its message.
 */
package com.ixderex.mp3.android.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.baidu.utils.LogUtil;
import com.ixderex.mp3.android.download.database.DownloadDatabaseHelper;
import com.ixderex.mp3.android.download.database.TingMp3DB;
import com.ixderex.mp3.android.onlinedata.xml.type.SongDetail;
import com.ixderex.mp3.android.onlinedata.xml.type.SongUrlDetail;
import com.ixderex.mp3.android.utils.StringUtils;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Meant to run once per entry: the HTTP client it creates is shut down when run() ends, so a new
 * download needs a new instance. Another thread can stop it through cancelTask(), or through the
 * entry's status and user action, which the read loop checks after each buffer.
 */
class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    private Context mContext;

    private DownloadDatabaseHelper mDownloadDatabaseHelper;
    
    private DownloadController mDownloadController;
    
    private Handler mHandler;

    /**
     * Shared with whoever created the thread. This thread writes byte counts, file data and status
     * into it, and reads the cancel status and user action from it.
     */
    private DownloadEntry mDownloadInfo;

    /**
     * Set by cancelTask() from another thread and checked by the read loop before each read and
     * before each write.
     */
    boolean mIsCancel;

    public static final String FOREIGN_IP_ERROR_CODE = "22463";

    /**
     * Created per thread in the constructor and released in run()'s finally block by shutting down
     * its connection manager.
     */
    private final DefaultHttpClient mHttpClient;

    public DownloadThread(Context context, DownloadEntry info, Handler handler) {
        this.mContext = context;
        mHttpClient = AbstractHttpApi.createHttpClientSimple(mContext);
        mDownloadDatabaseHelper = DownloadDatabaseHelper.getInstance(mContext,
                DownloadDatabaseHelper.DATABASE_NAME,
                DownloadDatabaseHelper.DATABASE_VERSION);
        mDownloadInfo = info;
        this.mHandler = handler;
        this.mDownloadController = DownloadController.getInstance(mContext);
    }
    
    /**
     * Result of generateSaveFile. An empty mFileName means failure, with the reason in mStatus. On
     * success mStream is an open append stream and mStatus is 0.
     */
    class DownloadFileInfo {
        String mFileName;

        FileOutputStream mStream;

        int mStatus;

        public DownloadFileInfo(String fileName, FileOutputStream stream,
                int status) {
            mFileName = fileName;
            mStream = stream;
            mStatus = status;
        }
    }
    
    /**
     * Every exit path, including each early return below, passes through the finally block, which
     * releases resources and reports finalStatus once more.
     */
    @Override
    public void run() {
        
        // Lowers this thread's priority so the download competes less with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        // unknown error until the download finishes
        int finalStatus = DownloadManager.STATUS_UNKNOWN_ERROR;
        
        // These are declared outside the try so that the catch and finally blocks can see the temp
        // path, the open stream and the wake lock.
        int statusCode = 0;
        int bytesSoFar = 0;
        String filename = "";
        String savePath = "";
        String saveName = "";
        String postFix = "";
        String tempFile = "";
        FileOutputStream stream = null;
        PowerManager.WakeLock wakeLock = null;
        long id = mDownloadInfo.mId;
        // Row URI for this entry, used for the per-row database updates made during the download.
        Uri uri = ContentUris.withAppendedId(
                TingMp3DB.DownloadItemColumns.getContentUri(), mDownloadInfo.mId);
        
        LogUtil.d(TAG, "+++DownloadThread,run,id:"+id);
        try {
            boolean continuingDownload = false;
            String headerAcceptRanges = null;
            // the length of the content being downloaded
            String headerContentLength = null;
            String headerContentDisposition = null;
            String headerContentLocation = null;
            String headerETag = null;
            String headerTransferEncoding = null;
            // One reusable read buffer. Each loop pass reads at most DownloadHelper.BUFFER_SIZE
            // bytes into it.
            byte data[] = new byte[DownloadHelper.BUFFER_SIZE];
            
            // Holds a partial wake lock so the CPU keeps running while the download is under way.
            // It is released in finally.
            wakeLock = requireWakeLock();
            
            filename = mDownloadInfo.mFileName;
            savePath = mDownloadInfo.mSavePath;
            saveName = mDownloadInfo.mSaveName;
            postFix = mDownloadInfo.mPostFix;
            // An empty save path falls back to DownloadHelper.DEFAULT_DL_SUBDIR, and an empty save
            // name falls back to the entry's file name.
            if(StringUtils.isEmpty(savePath)){
                LogUtil.d(TAG, "++savepath is null");
                savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
                LogUtil.d(TAG, "+++savePath:"+savePath);
            }
            
            if(StringUtils.isEmpty(saveName)){
                saveName = filename;
            }
            // The temp path is savePath + separator + saveName + TEMP_POSTFIX. The same path is
            // later passed to generateSaveFile to create the file for a fresh download.
            StringBuilder sb = new StringBuilder();
            sb.append(savePath).append(File.separator)
                .append(saveName).append(DownloadHelper.TEMP_POSTFIX);
            tempFile = sb.toString();
            LogUtil.d(TAG, "+++check temp file,path:"+tempFile);
            if (StringUtils.isEmpty(tempFile)) {
                finalStatus = DownloadManager.STATUS_FILE_ERROR;
                notifyDownloadStatus(finalStatus);
                return;
            }
            
            File f = new File(tempFile);
            // An existing non-empty temp file means a resume: for example, a 1,000,000-byte
            // partial file gives bytesSoFar = 1000000, an append stream, and a Range header of
            // "bytes=1000000-".
            if (f.exists()) {
                long fileLength = f.length();
                LogUtil.d(TAG, "+++file exist,fileLength:"+fileLength);
                if (fileLength == 0) {
                    // The download hadn't actually started, we can restart from scratch
                    f.delete();
                } else {
                    // resume from where the partial file ends
                    stream = new FileOutputStream(tempFile, true);
                    bytesSoFar = (int) fileLength;
                    // The header-reading block below runs only for fresh downloads, so a resume
                    // takes its content length from the stored total, unless that total is -1.
                    if (mDownloadInfo.mTotalBytes != -1) {
                        headerContentLength =
                        Long.toString(mDownloadInfo.mTotalBytes);
                    }
                    continuingDownload = true;
                }
            } else {
                // For a fresh download, creates the whole parent directory chain of the temp path.
                File dir = f.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                LogUtil.d(TAG, "+++file not exist,");
            }

            // The progress throttle starts at the resumed offset, so bytes already on disk do not
            // count toward the first progress step.
            int bytesNotified = bytesSoFar;
            long timeLastNotification = 0;

            String realUrl = "";
            
            // The download link is fetched for every run from the song id and is never taken from
            // a stored URL. A null detail or no usable link ends the run with
            // STATUS_URL_NOT_FOUND.
            SongDetail sd = mDownloadController
                    .getSongDetail(mDownloadInfo.mSongId);
            if(sd == null){
                LogUtil.d(TAG, "+++getSongUrlInfo,get null SongDetail!!");
                finalStatus= DownloadManager.STATUS_URL_NOT_FOUND;
                notifyDownloadStatus(finalStatus);
                return;
            }
            SongUrlDetail sud = selectURL(sd.getItems());
            if(sud == null){
                LogUtil.d(TAG, "+++getSongUrlInfo,get null SongUrlDetail!!");
                finalStatus= DownloadManager.STATUS_URL_NOT_FOUND;
                notifyDownloadStatus(finalStatus);
                return;
            }
            
            // A file size that is not numeric throws NumberFormatException here, which the
            // RuntimeException handler turns into STATUS_UNKNOWN_ERROR. For fresh downloads,
            // updateDatabase later replaces this total with the Content-Length value.
            mDownloadInfo.mTotalBytes = Long.parseLong(sud.mFileSize);
            realUrl = sud.mFileLink ;
            // A lyric link or extension already stored on the entry is kept. The server's values
            // fill only empty fields, while the local postFix always takes the server extension.
            if (StringUtils.isEmpty(mDownloadInfo.mLyricUrl)) {
                mDownloadInfo.mLyricUrl = sd.mLrcLink;
            }
            postFix = sud.mFileExt;
            
            LogUtil.d(TAG, "+++getSongUrlInfo,realUrl:"+realUrl
                    +",mInfo.mPostFix:"+mDownloadInfo.mPostFix);
            if (StringUtils.isEmpty(mDownloadInfo.mPostFix)) {
                mDownloadInfo.mPostFix = postFix;
            }
            
            LogUtil.d(TAG, "+++getSongUrlInfo,realUrl:"+realUrl
                     +",postFix:"+postFix);
            
            // Only spaces are escaped, so a link such as "a b.mp3" becomes "a%20b.mp3" before it
            // is given to HttpGet.
            realUrl = StringUtils.replace(realUrl, " ", "%20");
            LogUtil.d(TAG, "+++start download url;"+realUrl);
            // Reports the running state before the request is sent.
            sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_STATUS_RUNNING, DownloadManager.STATUS_RUNNING);

            HttpGet request = new HttpGet(realUrl);
            
            // The Range header asks for everything from the first missing byte onward, so a resume
            // expects 206 rather than 200.
            if (continuingDownload) {
                request.addHeader("RANGE", "bytes=" + bytesSoFar + "-");
            }

            HttpResponse response;
            try {
                // An IllegalArgumentException from execute, for example from an unusable URL,
                // becomes STATUS_BAD_REQUEST. An I/O failure becomes STATUS_HTTP_DATA_ERROR.
                response = mHttpClient.execute(request);
            } catch (IllegalArgumentException ex) {
                LogUtil.d(TAG, "+++Arg exception trying to execute request for "
                        + realUrl + " : " + ex);
                finalStatus = DownloadManager.STATUS_BAD_REQUEST;
                request.abort();
                return;
            } catch (IOException ex) {
                finalStatus = DownloadManager.STATUS_HTTP_DATA_ERROR;
                request.abort();
                notifyDownloadStatus(finalStatus);
                return;
            }
            statusCode = response.getStatusLine().getStatusCode();
            LogUtil.d(TAG, "+++response,statusCode:"+statusCode);
            // A 503 reply ends the run as paused rather than failed.
            if (statusCode == 503) {
                finalStatus = DownloadManager.STATUS_RUNNING_PAUSED;
                request.abort();
                return;
            }
            // No redirect is followed here. When a Location header is present, the run is reported
            // as paused and ends. Without one, the code falls through to the status check below.
            if (statusCode == 301 || statusCode == 302
                    || statusCode == 303 || statusCode == 307) {
                LogUtil.d(TAG, "+++got HTTP redirect " + statusCode);
                int redirectCount = 0;
                if (redirectCount >= DownloadHelper.MAX_REDIRECTS) {
                    LogUtil.d(TAG, "+++too many redirects for download "
                            + mDownloadInfo.mId + " at " + realUrl);
                    finalStatus = DownloadManager.STATUS_TOO_MANY_REDIRECTS;
                    request.abort();
                    return;
                }
                Header header = response.getFirstHeader("Location");
                if (header != null) {
                    LogUtil.d(TAG,
                            "+++Location :" + header.getValue());
                    redirectCount++;
                    finalStatus = DownloadManager.STATUS_RUNNING_PAUSED;
                    request.abort();
                    notifyDownloadStatus(finalStatus);
                    return;
                }
            }

            // A fresh download accepts only 200, and a resume accepts only 206. Anything else ends
            // the run with a status chosen below, and the request is aborted.
            if ((!continuingDownload && statusCode != 200)
                    || (continuingDownload && statusCode != 206)) {
                LogUtil.d(TAG, "+++http error "
                                + statusCode + " for " + realUrl);
                if (DownloadHelper.isStatusError(statusCode)) {
                    // HTTP status code indicates an error, use it.
                    finalStatus = statusCode;
                } else if (statusCode >= 300 && statusCode < 400) {
                    finalStatus = DownloadManager.STATUS_UNHANDLED_REDIRECT;
                } else if (continuingDownload && statusCode == 200) {
                    finalStatus = DownloadManager.STATUS_PRECONDITION_FAILED;
                } else {
                    finalStatus = DownloadManager.STATUS_UNHANDLED_HTTP_CODE;
                }
                request.abort();
                return;
            }
            LogUtil.d(TAG, "+++received response for " + realUrl + ",continuingDownload:"
                    + continuingDownload);
            // Response headers are read only for fresh downloads. A resume keeps the content
            // length taken from the stored total.
            if (!continuingDownload) {
                Header header = response.getFirstHeader("Accept-Ranges");
                if (header != null) {
                    headerAcceptRanges = header.getValue();
                }
                header = response.getFirstHeader("Content-Disposition");
                if (header != null) {
                    headerContentDisposition = header.getValue();
                }
                header = response.getFirstHeader("Content-Location");
                if (header != null) {
                    headerContentLocation = header.getValue();
                }
                if (headerTransferEncoding == null) {
                    header = response.getFirstHeader("Content-Length");
                    if (header != null) {
                        headerContentLength = header.getValue();
                    }
                }

                LogUtil.d("DownloadManager","Accept-Ranges: " + headerAcceptRanges);
                LogUtil.d("DownloadManager","Content-Disposition: " + headerContentDisposition);
                LogUtil.d("DownloadManager","Content-Length: " +headerContentLength);
                LogUtil.d("DownloadManager","Content-Location: " +headerContentLocation);
                LogUtil.d("DownloadManager","Content-Type: " 
                        + response.getFirstHeader("Content-Type"));
                LogUtil.d("DownloadManager","ETag: " + headerETag);
                LogUtil.d("DownloadManager","Transfer-Encoding: " +headerTransferEncoding);

                // A fresh download without a Content-Length ends as STATUS_LENGTH_REQUIRED, before
                // any file is created.
                if (headerContentLength == null) {
                    finalStatus = DownloadManager.STATUS_LENGTH_REQUIRED;
                    return;
                }
                
                // TEMP_POSTFIX is passed as the suffix, so the file created is the temp path built
                // earlier. If that file already exists, a "-" and the current milliseconds are
                // appended to its name.
                DownloadFileInfo fileInfo = this.generateSaveFile(savePath, saveName, 
                        DownloadHelper.TEMP_POSTFIX,
                        headerContentLength != null
                                ? Integer.parseInt(headerContentLength)
                                        : 0);
                
                // An empty name means the space check, the directory creation or the file opening
                // failed, and mStatus holds which.
                if (fileInfo.mFileName == null
                        || fileInfo.mFileName.length() == 0) {
                    finalStatus = fileInfo.mStatus;
                    request.abort();
                    LogUtil.d(TAG, "+++generateSaveFile,error,status:"+finalStatus);
                    notifyDownloadStatus(finalStatus);
                    return;
                }

                // The temp path is replaced with the name that was actually created, so later
                // writes, the rename and the cleanup in finally all use that file.
                tempFile = fileInfo.mFileName;
                
                stream = fileInfo.mStream;
                LogUtil.d(TAG, "+++writing " + realUrl + " to " + tempFile);
                // Update database
                int length = updateDatabase(filename, postFix, uri, headerContentLength);
                
                LogUtil.d(TAG, "+++update postfix: " + postFix +",length: " + length);
            }

            InputStream entityStream;

            // Becomes true after the first buffer is written. From then on, a temp file that has
            // disappeared counts as a write error.
            boolean isInProcess = false;
            try {
                entityStream = response.getEntity().getContent();
            } catch (IOException ex) {
                finalStatus = DownloadManager.STATUS_HTTP_DATA_ERROR;
                request.abort();
                notifyDownloadStatus(finalStatus);
                return;
            }
            // Each pass reads one buffer, either finishes at end of stream or appends the bytes,
            // then checks for progress, cancel and pause. A cancel is only seen once the current
            // read returns.
            while (!mIsCancel) {
                int bytesRead;
                try {
                    // A failed read records the bytes received so far on the entry before
                    // reporting STATUS_HTTP_DATA_ERROR, so the partial count is kept.
                    bytesRead = entityStream.read(data);
                } catch (IOException ex) {
                    mDownloadInfo.mCurrentBytes = bytesSoFar;
                    LogUtil.d(TAG, "exception3 STATUS_HTTP_DATA_ERROR");
                    finalStatus = DownloadManager.STATUS_HTTP_DATA_ERROR;
                    request.abort();
                    notifyDownloadStatus(finalStatus);
                    return;
                }
                // The final name uses the save path chosen above, where the temp file is, and the
                // entry's file name plus the server extension. If a file with that name already
                // exists, the new copy is dropped and isExist is set.
                if (bytesRead == -1) {
                    // success,end of stream already reached
                    String realName = savePath
                            + File.separator + mDownloadInfo.mFileName
                            + "." + postFix;
                    
                    File partFile = new File(tempFile);
                    File fullName = new File(realName);
                    LogUtil.d(TAG, "+++success,rename temp:"+tempFile+",to real:"+realName);
                    if (fullName.exists()) {
                        partFile.delete();
                        mDownloadInfo.isExist = true;
                    } else {
                        partFile.renameTo(new File(realName));
                        mDownloadInfo.isExist = false;
                    }
                    LogUtil.d(TAG, "+++success,rename to:"+realName+",postFix:"+postFix);
                    LogUtil.d(TAG, "+++success,content length:"+headerContentLength+",downloadSize:"+headerContentLength);
                    // total_bytes is set from bytesSoFar only when no length was ever known.
                    // Otherwise the total stored earlier stays in place.
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", bytesSoFar);
                    if (headerContentLength == null) {
                        values.put("total_bytes", bytesSoFar);
                        mDownloadInfo.mTotalBytes = bytesSoFar;
                    }
                    mDownloadInfo.mCurrentBytes = bytesSoFar;
                    values.put("_data", realName);
                    values.put("postfix", mDownloadInfo.mPostFix);
                    mDownloadDatabaseHelper.update(uri, values, null, null);
                    mDownloadInfo.mData = realName;
                    finalStatus = DownloadManager.STATUS_SUCCESS;
                    break;
                }

                if (!mIsCancel) {
                    try {
                        File file = new File(tempFile);
                        
                        // If the temp file is removed from outside during the download, this
                        // raises an IOException, and the download fails with STATUS_FILE_ERROR
                        // instead of writing through a stream whose file is gone.
                        if (isInProcess && !file.exists()) {
                            throw new IOException();
                        }
                        if (!isInProcess) {
                            isInProcess = true;
                        }
                        
                        // A stream opened earlier, either by the resume branch or by
                        // generateSaveFile, is reused. The stream is opened here only if neither
                        // of them did.
                        if (stream == null) {
                            stream = new FileOutputStream(tempFile, true);
                        }
                        stream.write(data, 0, bytesRead);
                    } catch (IOException ex) {
                        LogUtil.d(TAG, "+++write file error,ex:" + ex.toString());
                        finalStatus = DownloadManager.STATUS_FILE_ERROR;
                        // The space case is recognised by matching the exception text, so only a
                        // message that is exactly "No space left on device" maps to
                        // STATUS_INSUFFICIENT_SPACE_ERROR.
                        if ("No space left on device".equals(ex.getMessage())) {
                            finalStatus = DownloadManager.STATUS_INSUFFICIENT_SPACE_ERROR;
                        }
                        notifyDownloadStatus(finalStatus);
                        request.abort();
                        return;
                    }
                }
                // A progress message goes out only when more than MIN_PROGRESS_STEP bytes have
                // arrived since the last one and more than MIN_PROGRESS_TIME milliseconds have
                // passed. Because timeLastNotification starts at 0, only the byte condition holds
                // back the first message.
                bytesSoFar += bytesRead;
                long now = System.currentTimeMillis();
                if (bytesSoFar - bytesNotified > DownloadHelper.MIN_PROGRESS_STEP
                        && now - timeLastNotification > DownloadHelper.MIN_PROGRESS_TIME) {
                    LogUtil.d(TAG, "++++notify,,downloaded " + bytesSoFar
                            + ",contentLength:" + headerContentLength);
                    mDownloadInfo.mCurrentBytes = bytesSoFar;
                    bytesNotified = bytesSoFar;
                    timeLastNotification = now;

                    sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED,
                            mDownloadInfo.getDownloadStatus());
                }
                // Cancellation set on the shared entry by other code is checked after every
                // buffer. The loop stops with STATUS_CANCELED, and the partial temp file is kept
                // unless that status counts as an error.
                if (mDownloadInfo.getDownloadStatus() == DownloadManager.STATUS_CANCELED) {
                    LogUtil.d(TAG, "++++canceled,url: " + mDownloadInfo.mUrl);
                    finalStatus = DownloadManager.STATUS_CANCELED;
                    request.abort();
                    break;
                }

                // The user action is read under the entry's lock. A value of 1 is treated as a
                // pause request and ends the loop as paused.
                boolean isPause = false;
                synchronized (mDownloadInfo) {
                    int userAction = mDownloadInfo.getUserAction();
                    if (userAction == 1) {
                        isPause = true;
                    }
                }

                if (isPause) {
                    LogUtil.d(TAG, "++++paused " + mDownloadInfo.mUrl);
                    finalStatus = DownloadManager.STATUS_RUNNING_PAUSED;
                    request.abort();
                    break;
                }
            }
            LogUtil.d(TAG, "++++download completed for " + mDownloadInfo.mUrl);
            LogUtil.d(TAG, "currentbytes: " + mDownloadInfo.mCurrentBytes
                            + ", mTotalBytes：" + mDownloadInfo.mTotalBytes);

            // Only the end of the stream ends as 200. A stop through cancelTask (a pause, or a
            // resume while this thread still runs) ends as a pause, so the entry starts again.
            if (mIsCancel && finalStatus == DownloadManager.STATUS_UNKNOWN_ERROR) {
                finalStatus = DownloadManager.STATUS_RUNNING_PAUSED;
            }

        } catch (FileNotFoundException ex) {
            LogUtil.d(TAG, "+++FileNotFoundException for "+tempFile+" : "+ex);
            finalStatus = DownloadManager.STATUS_FILE_ERROR;
        } catch (RuntimeException ex) {
            LogUtil.d(TAG, "+++Exception for id " + mDownloadInfo.mId+",ex:"+ex);
            finalStatus = DownloadManager.STATUS_UNKNOWN_ERROR;
        } finally {
            // The entry is marked as having no active thread on every exit, whether it succeeded,
            // failed or returned early.
            mDownloadInfo.mHasActiveThread = false;

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            // Shutting down the connection manager closes this thread's connections and makes the
            // client unusable afterward.
            if(mHttpClient !=null){
                mHttpClient.getConnectionManager().shutdown();
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                LogUtil.d(TAG, "+++Exception when closing the file after download : "+ex);
            }

            // The temp file is deleted only for statuses that DownloadHelper.isStatusError counts
            // as errors. Pauses and other non-error stops keep the partial file, so the next run
            // can resume from it.
            if (!StringUtils.isEmpty(tempFile)) {
                if (DownloadHelper.isStatusError(finalStatus)) {
                    LogUtil.d(TAG, "+++delete tempFile,tempFile:"+tempFile+",finalStatus:"+finalStatus);
                    File file = new File(tempFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    tempFile = null;
                }
            }
            // Sends the final report after the cleanup. Paths that already called
            // notifyDownloadStatus before returning pass through here too.
            notifyDownloadStatus(finalStatus);
        }
    }

    /**
     * Records file metadata for a fresh download and mirrors the total length onto the entry. A
     * null header stores -1, for example, and a header of "4000000" stores 4000000.
     */
    private int updateDatabase(String filename, String postFix, Uri uri,
            String headerContentLength) {
        ContentValues values = new ContentValues();
        values.put("_data", filename);
        values.put("postfix", postFix);

        int length = -1;
        if (headerContentLength != null) {
            length = Integer.parseInt(headerContentLength);
        }
        values.put("total_bytes", length);
        mDownloadDatabaseHelper.update(uri, values, null, null);
        mDownloadInfo.mTotalBytes = length;
        return length;
    }
    
    /**
     * A partial wake lock keeps the CPU running even while the screen is off. The caller must
     * release it, which run() does in finally.
     */
    private PowerManager.WakeLock requireWakeLock() {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
        wakeLock.acquire();
        return wakeLock;
    }

    /**
     * Prefers a 128 kbps link, then an audition link, then the first one.
     */
    private SongUrlDetail selectURL(List<SongUrlDetail> list) {

        // A null or empty list gives null, which run() reports as STATUS_URL_NOT_FOUND. Each pass
        // takes the first entry that matches its rule.
        SongUrlDetail sud = null;
        if (list != null && !list.isEmpty()) {
            for (SongUrlDetail temp : list) {
                if (!StringUtils.isEmpty(temp.mFileBitrate)
                        && temp.mFileBitrate.equals("128")) {
                    sud = temp;
                    break;
                }
            }
            if (sud == null) {
                for (SongUrlDetail temp : list) {
                    if (!StringUtils.isEmpty(temp.mIsUditionUrl)
                            && (temp.mIsUditionUrl.equals("1"))) {
                        
                        sud = temp;
                        break;
                    }
                }
            }
            if (sud == null) {
                sud = list.get(0);
            }
        }
        return sud;
    }
    
    /**
     * Only sets the flag. The running read loop sees it on its next check, and an undecided status
     * then becomes a pause.
     */
    public void cancelTask() {
        mIsCancel = true;
    }
    
    /**
     * Writes the status to the database row first, then updates the in-memory entry, then posts a
     * Handler message. Listeners that receive the message can therefore read the new row.
     */
    private void notifyDownloadStatus(int finalStatus) {
        
        updateDownloadDbStatus(finalStatus);
        
        // Success and error statuses both map to the finish message, the running and paused
        // statuses get their own messages, and any other status is sent as a progress change.
        int msgId = DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED;
        if (finalStatus == DownloadManager.STATUS_SUCCESS) {
            msgId = DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH;
        } else if (finalStatus == DownloadManager.STATUS_RUNNING) {
            msgId = DownloadHelper.DOWNLOAD_MESSAGE_STATUS_RUNNING;
        } else if(finalStatus == DownloadManager.STATUS_RUNNING_PAUSED){
            LogUtil.d(TAG, "notifyDownloadStatus : "+finalStatus);
            msgId = DownloadHelper.DOWNLOAD_MESSAGE_STATUS_PAUSE;
        }else if (DownloadHelper.isStatusError(finalStatus)) {
            msgId = DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH;
        }
        
        long time = System.currentTimeMillis();
        if (mDownloadInfo != null) {
            mDownloadInfo.setDownloadStatus(finalStatus);
            mDownloadInfo.mLastMod = time;
            // An error also sets the user action to 1, the same value the read loop treats as a
            // pause request, and clears the active-thread flag.
            if (DownloadHelper.isStatusError(finalStatus)) {
                mDownloadInfo.mHasActiveThread = false;
                mDownloadInfo.setUserAction(1);
            }
        }
        sendDownloadMessage(msgId, finalStatus);
    }
    
    /**
     * Does nothing when no Handler was given. Otherwise arg1 carries the entry id, arg2 the status
     * and obj the entry itself.
     */
    private void sendDownloadMessage(int msgId, int status) {
        
        if (mHandler != null) {

            Message msg = mHandler.obtainMessage(msgId);
            msg.arg1 = mDownloadInfo.mId;
            msg.arg2 = status;
            msg.obj = mDownloadInfo;
            LogUtil.d(TAG, "sendDownloadMessage : "+status);
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * The control column takes the entry's user action, except that error statuses force it to 1.
     * A success also stores the final path and extension.
     */
    private void updateDownloadDbStatus(int finalStatus) {
        long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        
        LogUtil.d(TAG, "++notifyDownloadStatus,status:" + finalStatus + ",totalBytes:"
                + mDownloadInfo.mTotalBytes);
        if (finalStatus == DownloadManager.STATUS_SUCCESS) {
            cv.put("control", mDownloadInfo.getUserAction());
            cv.put("_data", mDownloadInfo.mData);
            cv.put("postfix", mDownloadInfo.mPostFix);
        } else if (DownloadHelper.isStatusError(finalStatus)) {
            cv.put("control", 1);
        } else {
            cv.put("control", mDownloadInfo.getUserAction());
        }
        cv.put("status", finalStatus);
        cv.put("last_mod", time);
        cv.put("total_bytes", mDownloadInfo.mTotalBytes);
        cv.put("current_bytes", mDownloadInfo.mCurrentBytes);
        // Selects the row by an "_id = id" clause against the table URI rather than through the
        // per-row URI.
        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(" = ")
                .append(mDownloadInfo.mId);
        mDownloadDatabaseHelper.update(TingMp3DB.DownloadItemColumns.getContentUri(), cv,
                sb.toString(), null);
    }
    
    /**
     * Creates the output file and opens an append stream for it, but only on mounted external
     * storage. The space check applies to the external storage root, not to savePath.
     */
    private DownloadFileInfo generateSaveFile(String savePath, String saveName, 
            String postFix, long totalBytes) {
        
        LogUtil.d(TAG, "+++generateSaveFile,savePath:"+savePath+",saveName:"+saveName+",postFix:"+postFix);
        int status = 0;
        File base = null;
        StatFs stat = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath();
            // Four blocks are kept in reserve, and the product is computed as a long. For example,
            // with 4096-byte blocks and 10 blocks free, 4096 × 6 = 24576 bytes are usable, so a
            // 30000-byte download is refused.
            stat = new StatFs(path);
            // keep a few blocks free
            if (stat.getBlockSize()
                    * (stat.getAvailableBlocks() - 4L) 
                        < totalBytes) {
                LogUtil.d(TAG, "+++download aborted - not enough free space");
                status = DownloadManager.STATUS_INSUFFICIENT_SPACE_ERROR;
                return new DownloadFileInfo("", null, status);
            }

            // mkdir creates only the last directory level, so a savePath whose parent directory is
            // missing fails here with STATUS_FILE_ERROR.
            base = new File(savePath);
            if (!base.isDirectory() && !base.mkdir()) {
                LogUtil.d(TAG,
                        "+++download aborted - can't create base directory "
                                + base.getPath());
                status = DownloadManager.STATUS_FILE_ERROR;
                return new DownloadFileInfo("", null, status);
            }

            // The name is the base path + separator + saveName + postFix. An existing file is not
            // overwritten: the current milliseconds are added after a "-", so "song.tmp" becomes
            // something like "song.tmp-1234".
            String fullFileName = new StringBuilder(base.getPath()).append(
                    File.separator).append(saveName).append(postFix).toString();
            File newFile = new File(fullFileName);
            if (newFile.exists()) {
                Long now = System.currentTimeMillis();
                fullFileName = new StringBuilder(fullFileName).append("-")
                        .append(now).toString();
            } else {
                // When the name is free, an empty file is created first, so an I/O failure shows
                // up here as STATUS_FILE_ERROR before any stream is opened.
                try {
                    newFile.createNewFile();
                } catch (IOException ex) {
                    status = DownloadManager.STATUS_FILE_ERROR;
                    return new DownloadFileInfo("", null, status);
                }
            }
            if (status == 0) {
                FileOutputStream fp = null;
                // The stream is opened in append mode. For the time-suffixed name, this also
                // creates the file.
                try {
                    fp = new FileOutputStream(fullFileName, true);
                } catch (Exception ex) {
                    status = DownloadManager.STATUS_FILE_ERROR;
                    return new DownloadFileInfo("", null, status);
                }
                return new DownloadFileInfo(fullFileName, fp, status);
            } else {
                return new DownloadFileInfo("", null, status);
            }

        } else {
            LogUtil.d(TAG, "+++download aborted - no external storage");
            status = DownloadManager.STATUS_DEVICE_NOT_FOUND_ERROR;
            return new DownloadFileInfo("", null, status);
        }
    
    }
}
