/*
 * HTTP tests of the /mobiledata interface of the shared app deployment, parsing each answer as
 * JSON. They cover server version data, bean actions, error codes, session checks, adapters,
 * simulated answers and database transactions.
 */
package com.valvalio.mobile.it;

import static com.valvalio.mobile.it.Webapps.post;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataInterfaceIT {

	/**
	 * Set once per class; deploy reuses an app deployment already started by another test class in
	 * the same JVM.
	 */
	private static String url;

	@BeforeClass
	public static void deploy() throws Exception {
		url = Webapps.deploy("app") + "/mobiledata";
	}

	/**
	 * Params are name, value pairs sent as a form POST; the answer must be a JSON object.
	 */
	private static JSONObject call(String... params) throws Exception {
		return JSON.parseObject(post(url, params));
	}

	@Test
	public void getVersionAnswersServerConfig() throws Exception {
		JSONObject version = call("action", "getVersion");
		// These four values come from the app deployment's server config; the test expects them as
		// strings, including the booleans.
		assertEquals("1.0", version.getString("resourceVersion"));
		assertEquals("1.0", version.getString("clientVersion"));
		assertEquals("false", version.getString("isForceUpdate"));
		assertEquals("false", version.getString("productMode"));
	}

	@Test
	public void configuredBeanReturnsItsJson() throws Exception {
		// The NAME sent comes back because TestBean.echo copies its input and adds from=bean.
		JSONObject result = call("action", "echo", "data", "{\"NAME\":\"Tom\"}");
		assertEquals("Tom", result.getString("NAME"));
		assertEquals("bean", result.getString("from"));
		assertEquals("res#Key2016", call("action", "getResKey").getString("KEY"));
	}

	@Test
	public void errorsGiveTheirCodeAndBottomMessage() throws Exception {
		// Without CODE, TestBean.fail throws an IllegalStateException around an
		// IllegalArgumentException. The answer carries code -1 and the innermost message, not
		// "wrapper".
		JSONObject plain = call("action", "fail", "data", "{\"MSG\":\"root cause\"}");
		assertEquals("-1", plain.getString("X_RESULTCODE"));
		assertEquals("root cause", plain.getString("X_RESULTINFO"));
		// With CODE present the bean calls MobileUtility.error with MSG and CODE, and both come
		// back as they were sent.
		JSONObject coded = call("action", "fail", "data", "{\"MSG\":\"coded\",\"CODE\":\"-7\"}");
		assertEquals("-7", coded.getString("X_RESULTCODE"));
		assertEquals("coded", coded.getString("X_RESULTINFO"));
	}

	@Test
	public void verifiedActionNeedsTheSessionThatLoginOpened() throws Exception {
		// Code -100 is expected both with no session id and with an unknown one.
		assertEquals("-100", call("action", "whoami").getString("X_RESULTCODE"));
		assertEquals("-100", call("action", "whoami", "data", "{\"SESSION_ID\":\"none\"}").getString("X_RESULTCODE"));
		// Logging in as alice opens a session, and whoami answers her USER only when given this
		// id.
		String sessionId = call("action", "login", "data", "{\"USER\":\"alice\"}").getString("SESSION_ID");
		assertEquals("alice", call("action", "whoami", "data", "{\"SESSION_ID\":\"" + sessionId + "\"}").getString("USER"));
	}

	@Test
	public void adapterSwitchedOffReturnsItsDefault() throws Exception {
		// switchedOff answers with an upper-case FROM from an adapter, while switchedOn reaches
		// the bean and its lower-case from.
		assertEquals("adapter", call("action", "switchedOff").getString("FROM"));
		assertEquals("bean", call("action", "switchedOn").getString("from"));
	}

	@Test
	public void simulatedActionsReturnTheirKeptText() throws Exception {
		assertEquals("kept", call("action", "simulated").getString("NAME"));
		// This answer is a JSON array, so it is compared as raw text rather than parsed as an
		// object.
		assertEquals("[{\"NAME\":\"first\"},{\"NAME\":\"second\"}]", post(url, "action", "simulatedList"));
	}

	@Test
	public void writesAreCommittedOnReturnAndRolledBackOnError() throws Exception {
		call("action", "dbWrite", "data", "{\"NAME\":\"kept\"}");
		// Exactly one row is expected, so the table must not already hold a "kept" row when the
		// test starts.
		assertEquals(1, call("action", "dbCount", "data", "{\"NAME\":\"kept\"}").getIntValue("COUNT"));
		// The FAIL flag makes dbWrite throw after its insert, and a count of zero for "lost" shows
		// that insert was rolled back.
		assertEquals("write failed", call("action", "dbWrite", "data", "{\"NAME\":\"lost\",\"FAIL\":1}").getString("X_RESULTINFO"));
		assertEquals(0, call("action", "dbCount", "data", "{\"NAME\":\"lost\"}").getIntValue("COUNT"));
	}
}
