/*
 * Base for background work: the constructor assigns JobManager's pool, and start queues the job
 * there. The wrapped Runnable calls run, marks the job finished, posts onPostRun to the main
 * looper and removes the job from its pool. cancel removes a queued job and sets a flag that run
 * may check.
 */
package com.ixderex.mp3.android.onlinedata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

public abstract class Job {
	
	protected static final String TAG = "Job";
	
	private ThreadPool mThreadPool;
	private Runnable mRunnable;
	private String mName;
	
	private boolean mCanceled;
	
	private boolean mFinished;
	
	/**
	 * Shared by all jobs; it yields the names Job-0, Job-1 and so on.
	 */
	private static int count;
	
	private int mMaxTime = 30000;
	
	protected abstract void run();
	
	public void cancel() {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		mCanceled = true;
	}
	
	public boolean isCanceled() {
		return mCanceled;
	}
	
	public void start() {
		// With a null pool, as after setThreadPool(null), start does nothing.
		if (mThreadPool == null)
			return ;
		mThreadPool.put(this);
	}
	
	/**
	 * 该任务最长能执行的时间。
	 */
	public int getMaxTime() {
		return mMaxTime;
	}
	
	public void setMaxTime(int time) {
		mMaxTime = time;
	}
	
	protected Runnable getRunnable() {
		return mRunnable;
	}
	
	public boolean isFinish() {
		return mFinished;
	}
	
	public void onTimeOut() {
		
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	protected final void setThreadPool(ThreadPool threadPool) {
		mThreadPool = threadPool;
	}
	
	public Job() {
		mName = "Job-" + String.valueOf(count);
		count++;
		mThreadPool = JobManager.getInstance();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				Job.this.run();
				mFinished = true;
				// Posting to the main-looper handler makes onPostRun run on the main thread after
				// run returns.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED, Job.this));
				LogUtil.d(TAG, mName + " finished, bye!");
				if (mThreadPool != null) {
					mThreadPool.remove(Job.this);
				}
			}
		};
	}
	
	protected void onPostRun() {
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		super.finalize();
	}
	
	private static final int MSG_FINISHED = 1;
	
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_FINISHED:
				Job job = (Job) msg.obj;
				job.onPostRun();
				break;
			default:
				break;
			}
		}
		
	};
	
}
