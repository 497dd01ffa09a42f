/*
 * Wraps tasks submitted to PriorityThreadPool as FutureTasks and supplies a comparator that orders
 * queued DownloadRunnables by request priority, then by sequence.
 */
package app.download;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> {

	public PriorityFutureTask(Callable<T> callable) {
		super(callable);
	}

	public PriorityFutureTask(Runnable runnable, T result) {
		super(runnable, result);
	}

	static class PriorityComparator implements Comparator<Runnable> {
		@Override
		public int compare(Runnable task1, Runnable task2) {
			// Any pair that is not two DownloadRunnables compares as equal.
			if( !(task1 instanceof DownloadExecutor.DownloadRunnable) || !(task2 instanceof DownloadExecutor.DownloadRunnable) ) {
				return 0;
			}

			DownloadExecutor.DownloadRunnable runnable1 = (DownloadExecutor.DownloadRunnable)task1;
			DownloadExecutor.DownloadRunnable runnable2 = (DownloadExecutor.DownloadRunnable)task2;

			// The operands are crossed, so ret is the priority of task2's request minus task1's,
			// and higher priority sorts first: priorities 5 and 3 give 3 - 5 = -2, putting task1
			// first. Equal priorities fall back to sequence, lower first.
			DownloadRequest request1 = runnable2.request;
			DownloadRequest request2 = runnable1.request;

			int ret = request1.priority - request2.priority;
			int ret2 = request2.sequence - request1.sequence;
			if (ret == 0) {
				ret = ret2;
			}
			return ret;
		}
	}
}
