package com.google.android.gms.g;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Utility methods for waiting on {@link Task} results.
 */
public final class i {
	/** Blocks the current thread until the provided task is completed, then returns its result. */
	public static <TResult> TResult await(Task<TResult> task) throws InterruptedException, ExecutionException {
		Preconditions.checkNotMainThread();
		Preconditions.checkNotNull(task, "Task must not be null");
		if (task.isComplete()) {
			return getResult(task);
		} else {
			Waiter waiter = new Waiter();
			addListener(task, waiter);
			waiter.await();
			return getResult(task);
		}
	}

	/** Listener that is told about success, failure and cancellation of a task. */
	interface CompletionListener extends OnCanceledListener, OnFailureListener, OnSuccessListener<Object> {}

	/** Registers the listener for every way the task can complete. */
	private static void addListener(Task<?> task, CompletionListener listener) {
		task.addOnSuccessListener(h.b, listener);
		task.addOnFailureListener(h.b, listener);
		task.addOnCanceledListener(h.b, listener);
	}

	/** Returns the result of a completed task or throws its failure. */
	private static <TResult> TResult getResult(Task<TResult> task) throws ExecutionException {
		if (task.isSuccessful()) {
			return task.getResult();
		}
		if (task.isCanceled()) {
			throw new CancellationException("Task is already canceled");
		}
		throw new ExecutionException(task.getException());
	}

	/** Releases a waiting thread as soon as the task completes in any way. */
	private static final class Waiter implements CompletionListener {
		private final CountDownLatch latch = new CountDownLatch(1);

		@Override
		public final void onCanceled() {
			this.latch.countDown();
		}

		@Override
		public final void onFailure(Exception exception) {
			this.latch.countDown();
		}

		@Override
		public final void onSuccess(Object result) {
			this.latch.countDown();
		}

		public final void await() throws InterruptedException {
			this.latch.await();
		}
	}
}
