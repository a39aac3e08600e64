/*
 * Checks the blocking await of i against tasks from com.google.android.gms.tasks: a result set on
 * another thread comes back, a failure comes back wrapped, a cancelled task gives
 * CancellationException, and a call from the test's own thread fails. waitOn starts each wait on a
 * new thread, and failureOf unwraps what that thread threw.
 */
package com.google.android.gms.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskWaitTest {
	/** Waits off the main thread, as a caller of i.await must. */
	private static FutureTask<Object> waitOn(Task<?> task) {
		// A FutureTask hands anything await throws to get() wrapped in an ExecutionException.
		FutureTask<Object> waiting = new FutureTask<>(() -> i.await(task));
		new Thread(waiting).start();
		return waiting;
	}

	private static Throwable failureOf(Task<?> task) throws InterruptedException {
		try {
			waitOn(task).get();
			// An AssertionError is not an ExecutionException, so it escapes the catch and fails
			// the test.
			throw new AssertionError("no failure");
		} catch (ExecutionException e) {
			return e.getCause();
		}
	}

	@Test
	public void returnsResultOfTaskCompletedOnAnotherThread() throws Exception {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		FutureTask<Object> waiting = waitOn(source.getTask());
		// Gives the waiting thread time to block before the result is set.
		Thread.sleep(200);
		new Thread(() -> source.setResult("done")).start();
		assertEquals("done", waiting.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void throwsForFailedCancelledAndMainThread() throws Exception {
		Exception failure = new Exception("failed");
		// Two layers: failureOf's cause is itself an ExecutionException, whose cause is the task's
		// exception.
		assertEquals(failure, ((ExecutionException) failureOf(Tasks.forException(failure))).getCause());
		assertEquals(CancellationException.class, failureOf(Tasks.forCanceled()).getClass());
		try {
			// Under Robolectric the test runs on the main thread, so awaiting here is expected to
			// throw.
			i.await(Tasks.forResult("done"));
			fail("ran on the main thread");
		} catch (IllegalStateException expected) {
		}
	}
}
