package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's thread-local registry, which no registry serves: one ThreadLocal per
 * name, and removes() clears them all for the calling thread.
 */
public class ThreadLocalManager {

	private static final Map<String, ThreadLocal<?>> threadLocals = new ConcurrentHashMap<String, ThreadLocal<?>>();

	@SuppressWarnings("unchecked")
	public static <T> ThreadLocal<T> getThreadLocal(String name, Class<T> type) {
		return (ThreadLocal<T>) threadLocals.computeIfAbsent(name, key -> new ThreadLocal<T>());
	}

	public static void removes() {
		for (ThreadLocal<?> threadLocal : threadLocals.values()) {
			threadLocal.remove();
		}
	}
}
