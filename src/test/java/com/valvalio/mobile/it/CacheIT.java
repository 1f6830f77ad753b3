/*
 * Integration tests for the memcached-backed parts of the program, run against live memcached
 * nodes. They check that a session opened by a deployed webapp can be read back through a new
 * client. They also cover the failure when the session group is not configured, a two-node
 * cluster, the XML-configured cache wrapper and a command-line tool run in its own JVM.
 */
package com.valvalio.mobile.it;

import static com.valvalio.mobile.it.Webapps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valvalio.mobile.cache.MemCacheFactory;
import com.valvalio.mobile.cache.impl.MCacheXML;
import com.valvalio.mobile.cache.impl.MemCache;
import com.valvalio.mobile.cache.intf.IMemCache;
import com.valvalio.mobile.frame.session.ISession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Needs memcached on 127.0.0.1:11211 and 127.0.0.1:11212 (.ci/run starts them).
 */
public class CacheIT {

	@Test
	public void memModeSessionsAreReadBackByAFreshClient() throws Exception {
		// The deployment named mem is built with the server-config value cache set to mem, so
		// sessions go to memcached rather than staying in the webapp.
		String url = Webapps.deploy("mem", "cache", "mem") + "/mobiledata";
		// Login answers JSON holding the new session id, and later calls present that id inside
		// their data.
		String sessionId = JSON.parseObject(post(url, "action", "login", "data", "{\"USER\":\"bob\"}")).getString("SESSION_ID");
		String session = "{\"SESSION_ID\":\"" + sessionId + "\"}";
		assertEquals("bob", JSON.parseObject(post(url, "action", "whoami", "data", session)).getString("USER"));
		// This client is built here rather than taken from the webapp, so the read below must go
		// through memcached itself. It is pointed at the first node only.
		MemCache fresh = new MemCache("fresh", 1, 1, 2, 60000, 30, new String[] { "127.0.0.1:11211" }, 0);
		// The session is stored under its bare id as an ISession, and the USER put at login is
		// read from its context data.
		assertEquals("bob", ((ISession) fresh.get(sessionId)).getContextData().get("USER"));
	}

	@Test
	public void memModeWithoutTheSessionGroupNamesIt() throws Exception {
		// The webapp is built first so that memcache.properties can be overwritten before Jetty
		// starts it. Serving goes through serve, not deploy, because deploy would rebuild the
		// directory and lose the file.
		Path dir = Webapps.build("nogroup", "cache", "mem");
		Files.write(dir.resolve("WEB-INF/classes/memcache.properties"), "memcache.other.cluster=127.0.0.1:11211\n".getBytes());
		String url = Webapps.serve("nogroup", dir) + "/mobiledata";
		String login = post(url, "action", "login", "data", "{\"USER\":\"bob\"}");
		// With only an unrelated cluster configured, login fails, and its result text names the
		// missing SSN_CACHE group; the whole response is the assertion message.
		assertTrue(login, JSON.parseObject(login).getString("X_RESULTINFO").contains("SSN_CACHE"));
	}

	@Test
	public void clusterWritesEveryNodeAndReadsRoundThem() throws Exception {
		// A cluster of the two groups set up for 11211 and 11212; each node is also opened on its
		// own below to see where writes land.
		IMemCache cluster = MemCacheFactory.getCluster("session_cache1", "session_cache2");
		IMemCache node1 = MemCacheFactory.getCache("session_cache1");
		IMemCache node2 = MemCacheFactory.getCache("session_cache2");
		assertTrue(cluster.set("clustered", "both"));
		assertEquals("both", node1.get("clustered"));
		assertEquals("both", node2.get("clustered"));
		// Deleting from node1 and writing only to node2 leaves the key on one node alone.
		node1.delete("secondOnly");
		node2.set("secondOnly", "node2");
		// The read is made twice and must find node2's value both times, whichever node the
		// cluster tries first.
		assertEquals("node2", cluster.get("secondOnly"));
		assertEquals("node2", cluster.get("secondOnly"));
	}

	@Test
	public void xmlConfiguredCachePutsGetsRemovesAndClears() throws Exception {
		// The wrapped client comes from the stub factory, which looks up the xml_cache group in
		// memcache.xml.
		MCacheXML cache = new MCacheXML(com.valvalio.cache.memcache.MemCacheFactory.getCache("xml_cache"));
		cache.put("a", "1");
		cache.put("b", "2");
		assertEquals("1", cache.get("a"));
		assertTrue(cache.remove("a"));
		assertNull(cache.get("a"));
		cache.clear();
		assertNull(cache.get("b"));
		// Once clear has run, removing a key that is already gone returns false.
		assertFalse(cache.remove("b"));
	}

	@Test
	public void testMemCacheMainReadsItsKeys() throws Exception {
		IMemCache cache = MemCacheFactory.getCache("session_cache");
		cache.set("KEY0", "zero");
		cache.set("KEY1", "one");
		// memtool is a plain build of the webapp used only for its class path; nothing is served.
		String classPath = Webapps.classPath(Webapps.build("memtool"));
		// The tool runs in a new JVM that is stopped after 5 seconds. Its output must show the two
		// values set above, in order, one per line.
		assertTrue(Webapps.run(classPath, 5, "com.valvalio.mobile.cache.TestMemCache").contains("zero\none\n"));
	}
}
