package com.google.android.gms.g;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Utility methods for waiting on {@link f} results.
 */
public final class i {
	/** Blocks the current thread until the provided task is completed, then returns its result. */
	public static <TResult> TResult a(f<TResult> task) throws InterruptedException, ExecutionException {
		com.google.android.gms.common.internal.p.a();
		com.google.android.gms.common.internal.p.a(task, "Task must not be null");
		if (task.a()) {
			return b(task);
		} else {
			a_2 waiter = new a_2();
			a(task, waiter);
			waiter.b();
			return b(task);
		}
	}

	/** Listener that is told about success, failure and cancellation of a task. */
	interface b_2 extends com.google.android.gms.g.a_2, c, d<Object> {}

	/** Registers the listener for every way the task can complete. */
	private static void a(f<?> task, b_2 listener) {
		task.a(h.b, (d) listener);
		task.a(h.b, (c) listener);
		task.a(h.b, (com.google.android.gms.g.a_2) listener);
	}

	/** Returns the result of a completed task or throws its failure. */
	private static <TResult> TResult b(f<TResult> task) throws ExecutionException {
		if (task.b()) {
			return task.d();
		}
		if (task.c()) {
			throw new CancellationException("Task is already canceled");
		}
		throw new ExecutionException(task.e());
	}

	/** Releases a waiting thread as soon as the task completes in any way. */
	private static final class a_2 implements b_2 {
		private final CountDownLatch a = new CountDownLatch(1);

		@Override
		public final void a() {
			this.a.countDown();
		}

		@Override
		public final void a(Exception exception) {
			this.a.countDown();
		}

		@Override
		public final void a(Object result) {
			this.a.countDown();
		}

		public final void b() throws InterruptedException {
			this.a.await();
		}
	}
}
