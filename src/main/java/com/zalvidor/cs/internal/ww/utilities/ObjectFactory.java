/*
 * Returns a new single-thread executor on each call, which the caller must shut down.
 */
package com.zalvidor.cs.internal.ww.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObjectFactory {
	public ExecutorService getExecutorService() {
		return Executors.newSingleThreadExecutor();
	}
}
