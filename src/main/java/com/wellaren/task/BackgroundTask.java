/*
 * Lets subclasses run work off the main thread and receive the result on it. execute runs
 * onPreExecute on the calling thread, queues doInBackground on a static single-thread executor,
 * and posts the outcome to the main looper through a Handler.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground() on one worker shared by all tasks, so tasks run one after another in the order they were
 * started. onPreExecute, then onPostExecute, or onCancelled when doInBackground threw, run on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Because the executor is static and single-threaded, one long task delays every later task
	 * from every screen.
	 */
	private static final Executor WORKER = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainThread = new Handler(Looper.getMainLooper());
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				boolean thrown = false;
				try {
					result = doInBackground();
				} catch (RuntimeException e) {
					ErrorLogger.log(e);
					thrown = true;
				}
				final Object taskResult = result;
				final boolean cancelled = thrown;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						// Set on the main thread just before the callback runs, so the callback
						// already sees FINISHED.
						status = Status.FINISHED;
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(taskResult);
						}
					}
				});
			}
		});
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
