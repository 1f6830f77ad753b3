/*
 * Checks configuration reading: MwjiConfig values from the test properties, and that three main
 * methods print nothing to standard error.
 */
package com.valvalio.mobile.config;

import static org.junit.Assert.assertEquals;

import com.valvalio.mobile.util.ClassManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void mwjiConfigReadsItsProperties() throws Exception {
		assertEquals("http://localhost:8080", MwjiConfig.getHttpAddr("default"));
		assertEquals("/mobiledata", MwjiConfig.getHttpSvc("default"));
		assertEquals("mobileService", MwjiConfig.getHessianSvc());
	}

	@Test
	public void configMainsRunWithoutErrors() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard error, which is restored in finally even if a main throws.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			MobileConfig.main(new String[0]);
			PageConfig.main(new String[0]);
			ClassManager.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// Any text that the mains write to standard error fails the test.
		assertEquals("", printed.toString("UTF-8"));
	}
}
