/*
 * Checks that threads asking at once for a new named cache all get one instance.
 */
package com.valvalio.mobile.cache;

import static org.junit.Assert.assertEquals;

import com.valvalio.mobile.Threads;

import org.junit.Test;

public class CacheFactoryTest {

	@Test
	public void threadsAskingForANewCacheAtOnceGetTheSameOne() throws Exception {
		for (int i = 0; i < 20; i++) {
			// A fresh name each round, so every round races on a cache that does not exist yet.
			String name = "race" + i;
			assertEquals(name, 1, Threads.distinctResults(() -> CacheFactory.getCache(name)).size());
		}
	}
}
