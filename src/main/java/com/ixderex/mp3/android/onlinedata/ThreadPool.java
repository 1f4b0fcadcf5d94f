/*
 * Runs Job runnables on a bounded ThreadPoolExecutor and enforces each job's time limit from the
 * main thread. put schedules an optional timeout message, submits the job, and keeps its Future
 * keyed by the job. remove, purge and shutdown cancel those Futures and clear queued work.
 * Subclasses pick pool sizes and thread priority through the public constructor.
 */
package com.ixderex.mp3.android.onlinedata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {

	/**
	 * Weak keys: an entry disappears once nothing else holds its Job, after which its Future
	 * cannot be cancelled through this map.
	 */
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	private ThreadPoolExecutor mPool;
	/**
	 * Holds at most 10 waiting tasks. Once it is full and all maximumPoolSize threads are busy,
	 * new work is rejected.
	 */
	private ArrayBlockingQueue<Runnable> mBlockQueue = new ArrayBlockingQueue<Runnable>(10);
	private static final int MSG_TIMEOUT = 1;
	
	protected static final String TAG = "ThreadPool";
	
	@SuppressWarnings("unused")
	private ThreadPool() {

	}

	public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, final int threadPriority) {
		mPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.SECONDS, mBlockQueue, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread t = new Thread(runnable);
						t.setPriority(threadPriority);
						return t;
					}
				}, new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable runnable,
							ThreadPoolExecutor executor) {
						// A rejected task is dropped, neither run nor thrown; any timeout message
						// already posted for it stays pending.
						executor.remove(runnable);
					}
				});
	}
	
	/**
	 * Static and bound to the main looper, so timeouts from every pool run on the main thread. An
	 * unfinished job gets onTimeOut, and every timed-out job is then cancelled.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				Job timeOut = (Job)msg.obj;
				if (timeOut != null){
					if (!timeOut.isFinish()){
						LogUtil.d(TAG, timeOut.getName() + " time out!");
						timeOut.onTimeOut();
					}
					
					timeOut.cancel();
				}
				break;

			default:
				break;
			}
		}
	};
	
	void put(Job job) {
		if (job == null) return;
		
		LogUtil.d(TAG, "Put " + job.getName() + " into thread pool!");
		int time = job.getMaxTime();
		// A max time of 0 or less means no timeout; a value of 5000 posts the timeout 5000 ms
		// later.
		if (time > 0){
			Message msg = mHandler.obtainMessage(MSG_TIMEOUT, job);
			mHandler.sendMessageDelayed(msg, job.getMaxTime());
		}
		 
		Future<?> future = mPool.submit(job.getRunnable());
		job.setThreadPool(this);
		mThreads.put(job, future);
	}
	
	void remove(Job job) {
		if (job == null) return;
		
		Future<?> future = mThreads.remove(job);
		if (future != null){
			future.cancel(true);
		}
		mPool.remove(job.getRunnable());
		job.setThreadPool(null);
	}
	
	void purge(){
		mPool.purge();
		// Drops waiting tasks after purge removes cancelled ones; running jobs are interrupted
		// through their Futures below.
		mBlockQueue.clear();
		if (!mThreads.isEmpty()){
			Set<Job> jobs = mThreads.keySet();
			Future<?> future = null;
			for (Job job : jobs){
				future = mThreads.get(job);
				LogUtil.d(TAG, "Purge thread pool, " + job.getName() + " removed!");
				if (future != null){
					future.cancel(true);
				}
			}
			mThreads.clear();
		}
	}
	
	public void shutdown(){
		purge();
		// Runs after purge; any put after this goes to the rejection handler.
		mPool.shutdown();
	}

}
