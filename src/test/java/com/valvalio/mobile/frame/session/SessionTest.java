/*
 * Session tests: verify's expiry check around the default 1800-second timeout, and that logins on
 * one thread keep separate sessions that are later read back by id.
 */
package com.valvalio.mobile.frame.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.frame.context.impl.AbstractContextManager;
import com.valvalio.mobile.frame.context.impl.DefaultContextManager;
import com.valvalio.mobile.frame.session.impl.AbstractSessionManager;
import com.valvalio.mobile.frame.session.impl.DefaultSession;
import com.valvalio.mobile.frame.session.impl.DefaultSessionManager;
import com.valvalio.mobile.servlet.ServletManager;
import com.valvalio.mobile.util.MobileServerException;

import org.junit.Test;

public class SessionTest {

	@Test
	public void verifyRefusesAnExpiredSessionAndRefreshesALiveOne() throws Exception {
		// verify reads the action from ServletManager, and whoami must be configured to need
		// verification for the expiry check to run.
		ServletManager.setDataAction("whoami");
		ICache cache = AbstractSessionManager.getSessionCache();
		long now = System.currentTimeMillis();
		DefaultSession expired = new DefaultSession();
		// One second past the default 1800-second timeout, so verify must refuse this session. The
		// live session is one second inside the timeout.
		expired.setLatestTime(now - 1801 * 1000L);
		cache.put("expired", expired);
		DefaultSession live = new DefaultSession();
		live.setLatestTime(now - 1799 * 1000L);
		cache.put("live", live);

		ISessionManager manager = new DefaultSessionManager();
		try {
			manager.verify("expired", new DataMap());
			fail();
		} catch (MobileServerException e) {
			// The refusal carries the session error code, -100.
			assertEquals("-100", e.getCode());
		}
		manager.verify("live", new DataMap());
		assertEquals("live", manager.getSessionId());
		assertTrue(((ISession) cache.get("live")).getLatestTime() >= now);
	}

	@Test
	public void eachCallOnAThreadReadsItsOwnSession() throws Exception {
		AbstractContextManager.initManageClass(DefaultContextManager.class.getName());
		// Both managers are set by class name before the first request, and initManageClass keeps
		// only the first name it sees.
		AbstractSessionManager.initManageClass(DefaultSessionManager.class.getName());
		IData alice = (IData) ServletManager.getBizData("login", new DataMap("{\"USER\":\"alice\"}"));
		ServletManager.getBizData("login", new DataMap("{\"USER\":\"bob\"}"));
		// Bob logged in last on this thread, so getting alice back proves the session is found by
		// the id passed, not by the last login.
		IData whoami = (IData) ServletManager.getBizData("whoami", new DataMap("{\"SESSION_ID\":\"" + alice.get("SESSION_ID") + "\"}"));
		assertEquals("alice", whoami.get("USER"));
	}
}
