/*
 * Measures a subclass's run(): after pre() and a requested garbage collection it prints used,
 * total and free memory in kilobytes and the free share of the heap, calls run(), prints the same
 * figures again, then the elapsed wall time in seconds.
 */
package com.valvalio.mobile.cache;

import java.text.NumberFormat;

abstract public class SpendingTest {
	private static NumberFormat nf = NumberFormat.getPercentInstance();

	/**
	 * Extra divisor applied after the kilobyte conversion; at 1 the figures stay in kilobytes.
	 */
	private static int size = 1;

	public void exec() {
		pre();
		System.gc();
		Runtime runtime = Runtime.getRuntime();
		long start = System.currentTimeMillis();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		println("运行前内存使用情况:(k) " + "耗用:" + (total - free) / 1024 / size + "\t总计:"
				+ total / 1024 / size + "\t空闲:" + free / 1024 / size + "\t"
				+ nf.format((double) free / total));

		run();

		total = runtime.totalMemory();
		free = runtime.freeMemory();
		long end = System.currentTimeMillis();
		println("运行后内存使用情况:(k) " + "耗用:" + (total - free) / 1024 / size + "\t总计:"
				+ total / 1024 / size + "\t空闲:" + free / 1024 / size + "\t"
				+ nf.format((double) free / total));
		println("时间耗费情况(秒):" + ((end - start) / 1000.0));
	}

	static void println(String s) {
		System.out.println(s);
	}

	protected void pre() {
	}

	abstract protected int run();

}
