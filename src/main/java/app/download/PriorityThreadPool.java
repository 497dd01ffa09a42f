/*
 * Thread pool that takes queued work from a caller-supplied PriorityBlockingQueue and wraps each
 * submitted Callable or Runnable in a PriorityFutureTask instead of a plain FutureTask.
 */
package app.download;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {

	public PriorityThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			PriorityBlockingQueue<Runnable> queue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, threadFactory);
	}

	/**
	 * submit calls these hooks to build the Future it returns, so callers receive a
	 * PriorityFutureTask.
	 */
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		return new PriorityFutureTask<T>(callable);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		return new PriorityFutureTask<T>(runnable, value);
	}
}
