/*
 * Singleton ThreadPool for short tasks; submit purges the pool before adding each job.
 */
package com.ixderex.mp3.android.onlinedata;

/**
 * 瞬时线程池，执行时间很短的任务的时候使用
 */
public class InstantThreadPool extends ThreadPool{
	
	protected static final String TAG = "InstantThreadPool";
	
	private static InstantThreadPool instance;
	
	private InstantThreadPool() {
		super(1, 1, 0, 5);
	}
	
	public static InstantThreadPool getInstance() {
		if (instance == null) {
            synchronized (InstantThreadPool.class) {
                if (instance == null) {
                	instance = new InstantThreadPool();
                }
            }
        }
        return instance;
	}
	
	/**
	 * Jobs keep the JobManager pool set in Job's constructor, so their own cancel removes them
	 * from that pool, not this one.
	 */
	public static void submit(Job job) {
		getInstance().purge();
		getInstance().put(job);
	}
	
	public static void stop() {
		getInstance().shutdown();
	}
}
