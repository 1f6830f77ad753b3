package com.valvalio.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one call on several threads released together, for first-use races.
 */
public final class Threads {

	private static final int THREADS = 8;

	/**
	 * The different objects that the threads got back, told apart by identity.
	 */
	public static Set<Object> distinctResults(Callable<?> call) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(THREADS);
		// The barrier size equals the pool size, so all threads wait until every one is ready and
		// then call together. A smaller pool would wait forever.
		CyclicBarrier barrier = new CyclicBarrier(THREADS);
		List<Future<?>> futures = new ArrayList<Future<?>>();
		for (int i = 0; i < THREADS; i++) {
			futures.add(pool.submit(() -> {
				barrier.await();
				return call.call();
			}));
		}
		// Compared by identity, so distinct but equal objects are still counted apart.
		Set<Object> results = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		try {
			for (Future<?> future : futures) {
				// get rethrows a thread's failure wrapped in ExecutionException.
				results.add(future.get());
			}
		} finally {
			pool.shutdown();
		}
		return results;
	}
}
