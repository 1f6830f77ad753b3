/*
 * Manual checks against groups configured in memcache.properties: main reads KEY0 and KEY1 from
 * group session_cache every two seconds without end, initCluster writes KEY0 to KEYn-1 to both
 * session_cache1 and session_cache2 through one MemCluster, testCluster reads them back, and
 * testSpending wraps that read in a SpendingTest measurement.
 */
package com.valvalio.mobile.cache;

import com.valvalio.mobile.cache.intf.IMemCache;

class TestMemCache {

	public static void main(String[] args) {
		int counter = 2;
		while (true) {
			testMemcache(counter);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static void testSpending() {
		new SpendingTest() {
			@Override
			protected int run() {
				int counter = 2;
				testCluster(counter);
				return counter;
			}
		}.exec();
	}

	static void testMemcache(int counter) {
		IMemCache cache = MemCacheFactory.getCache("session_cache");
		for (int i = 0; i < counter; i++) {
			System.out.println(cache.get("KEY" + i));
		}
	}

	static void initCluster(int counter) {
		IMemCache cache = MemCacheFactory.getCluster("session_cache1",
				"session_cache2");
		for (int i = 0; i < counter; i++) {
			cache.set("KEY" + i, i);
		}
	}

	static void testCluster(int counter) {
		IMemCache cache = MemCacheFactory.getCluster("session_cache1",
				"session_cache2");
		for (int i = 0; i < counter; i++) {
			System.out.println(cache.get("KEY" + i));
		}
	}
}
