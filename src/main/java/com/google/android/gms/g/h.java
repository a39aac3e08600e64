package com.google.android.gms.g;

import java.util.concurrent.Executor;

/** Executors for task listeners. */
public final class h {
	/** Runs a listener at once on the thread that completes the task. */
	public static final Executor b = Runnable::run;
}
