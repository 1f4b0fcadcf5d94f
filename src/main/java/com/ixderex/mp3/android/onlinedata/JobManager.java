package com.ixderex.mp3.android.onlinedata;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 多线程任务管理类，内部执行Job，将任务放在线程池中并发进行。
 * 最大线程数设置为8。
 * 
 * 如果要终止JobManager，需要调用stop()方法终止任务管理机制。
 */
public class JobManager extends ThreadPool {
	private static JobManager instance;		// 静态、懒汉模式、单例
	private final int msgAddJob = 1;		// 将任务放到任务管理器中执行
	private final int msgCancelAll = 2;		// 将任务放到任务管理器中取消
	public final int MSG_CONNECTION_TIMEOUT = 3;	// 任务超时

	private final int maxPoolSize = 8;		// 最多8个线程并发执行
	
	/**
	 * 任务超时类，封装Job的执行。
	 * 在任务执行前，通过Handler发送延时消息，到达Job的最长时间后调用handleTimeout，该方法执行：
	 * <ol>
	 * <li>中断执行任务的线程</li>
	 * <li>从executor线程池中将对应的任务移除</li>
	 * <li>通知Job超时</li>
	 * </ol>
	 * 
	 * 任务结束或超时时将其从tasks中移除，对象被回收时{@link #finalize() finalize}方法也会移除
	 */
	abstract class TimeoutTask implements Runnable {
		/**
		 * 任务超时或被取消时调用
		 */
		public abstract void handleTimeout();
	}
	
	Map<Integer, TimeoutTask> tasks = new ConcurrentHashMap<Integer, TimeoutTask>();
	/**
	 * Core pool is 8/4 = 2 threads, with at most 8 and a 3 s idle time. Extra threads start only
	 * once the 3-slot queue is full, so the 12th pending task is rejected.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(
			(maxPoolSize / 4 >= 1) ? (maxPoolSize / 4) : 1, maxPoolSize, 3,
			TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
			new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					// A rejected task never runs, so its job is told at once through onTimeOut.
					executor.remove(r);
					((TimeoutTask) r).handleTimeout();
				}
			});

	private JobManager() {
		super(2, 8, 3, Thread.NORM_PRIORITY);
	}

	/**
	 * 执行{@link Job#run run}方法之前的方法，
	 * 这里将Job#run方法封装在一个TimeoutTask中，
	 * 并发送延时消息以检查job是否超时
	 * @param job 需要执行的Job
	 */
	private void scheduleJob(final Job job) {
		if (job == null)
			return;

		TimeoutTask task = new TimeoutTask() {
			volatile Thread thread;		// 执行任务的线程，任务结束后为null

			@Override
			public void handleTimeout() {
				handler.removeMessages(MSG_CONNECTION_TIMEOUT, this);
				tasks.remove(this.hashCode());
				Thread worker = thread;
				if (worker != null)
					worker.interrupt();

				if (worker != null && !worker.isInterrupted()) {
					Message msg = handler.obtainMessage(MSG_CONNECTION_TIMEOUT, this);
					handler.sendMessageDelayed(msg, 500);
				}

				// The task is removed only if it has not started yet. onTimeOut is called either
				// way.
				executor.remove(this);
				job.onTimeOut();
			}

			@Override
			public void run() {
				thread = Thread.currentThread();
				if (!job.isCanceled())
					job.getRunnable().run();
				thread = null;
				handler.removeMessages(MSG_CONNECTION_TIMEOUT, this);
				tasks.remove(this.hashCode());
			}

			@Override
			protected void finalize() throws Throwable {
				tasks.remove(this.hashCode());
				super.finalize();
			}
		};
		
		// The task removes this message when it ends or times out, so onTimeOut runs only for a job
		// that is still pending or running once its max time passes.
		Message msg = handler.obtainMessage(MSG_CONNECTION_TIMEOUT, task);
		handler.sendMessageDelayed(msg, job.getMaxTime());
		
		tasks.put(task.hashCode(), task);
		executor.execute(task);
	}

	
	/**
	 * 主线程接受消息之后执行，用以取消所有的子任务。
	 */
	private void cancelAllTasks() {
		executor.purge();

		if (!tasks.isEmpty()) {
			Set<Integer> keys = tasks.keySet();
			for (Integer key : keys) {
				TimeoutTask task = tasks.get(key);
				if (task != null)
					task.handleTimeout();
				executor.remove(task);
			}
			tasks.clear();
		}

		// After shutdownNow this executor accepts no tasks. stop() clears instance so the next
		// getInstance builds a new one.
		executor.shutdownNow();
	}

	/**
	 * 获取JobManager对象的方法。
	 * 禁止其它地方创建JobManager
	 */
	public static JobManager getInstance() {
		if (instance == null) {
			synchronized (JobManager.class) {
				if (instance == null) {
					instance = new JobManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 添加Job到Job管理器中执行
	 * 
	 * @param job
	 *            任务
	 * @return 执行成功，返回true，否则返回false
	 */
	public boolean addJob(Job job) {
		if (job == null)
			return false;

		// Any non-null job returns true. Scheduling, and any rejection, happens later on the
		// handler; a rejected job is told through onTimeOut.
		Message msg = handler.obtainMessage(msgAddJob, job);
		handler.sendMessage(msg);
		return true;
	}

	/**
	 * 请求删除所有job，利用handler发送消息到主线程，保证了任务管理类的同步安全 。
	 */
	private void requestCancelAll() {
		handler.sendEmptyMessage(msgCancelAll);
	}

	/**
	 * The handler binds to the looper of the thread that first calls getInstance, and scheduling
	 * runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 执行任务
			case msgAddJob:
				Job job = (Job) msg.obj;
				scheduleJob(job);
				break;

			case msgCancelAll:
				cancelAllTasks();
				break;

			case MSG_CONNECTION_TIMEOUT:
				TimeoutTask task = (TimeoutTask) msg.obj;
				if (task != null) {
					task.handleTimeout();
				}
				break;

			default:
				break;
			}
		}

	};

	public static void stop() {
		JobManager.getInstance().requestCancelAll();
		// instance is cleared at once while the cancel message is still pending. The old
		// instance's handler still processes it.
		instance = null;
	}
}
