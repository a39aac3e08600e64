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
	public static <TResult> TResult a(Task<TResult> task) throws InterruptedException, ExecutionException {
		Preconditions.checkNotMainThread();
		Preconditions.checkNotNull(task, "Task must not be null");
		if (task.isComplete()) {
			return b(task);
		} else {
			a_2 waiter = new a_2();
			a(task, waiter);
			waiter.b();
			return b(task);
		}
	}

	/** Listener that is told about success, failure and cancellation of a task. */
	interface b_2 extends OnCanceledListener, OnFailureListener, OnSuccessListener<Object> {}

	/** Registers the listener for every way the task can complete. */
	private static void a(Task<?> task, b_2 listener) {
		task.addOnSuccessListener(h.b, listener);
		task.addOnFailureListener(h.b, listener);
		task.addOnCanceledListener(h.b, listener);
	}

	/** Returns the result of a completed task or throws its failure. */
	private static <TResult> TResult b(Task<TResult> task) throws ExecutionException {
		if (task.isSuccessful()) {
			return task.getResult();
		}
		if (task.isCanceled()) {
			throw new CancellationException("Task is already canceled");
		}
		throw new ExecutionException(task.getException());
	}

	/** Releases a waiting thread as soon as the task completes in any way. */
	private static final class a_2 implements b_2 {
		private final CountDownLatch a = new CountDownLatch(1);

		@Override
		public final void onCanceled() {
			this.a.countDown();
		}

		@Override
		public final void onFailure(Exception exception) {
			this.a.countDown();
		}

		@Override
		public final void onSuccess(Object result) {
			this.a.countDown();
		}

		public final void b() throws InterruptedException {
			this.a.await();
		}
	}
}
