/*
 * GET tests of the /mobile page interface, which renders templates through several engines. Each
 * request deploys its named webapp on first use and may replace server-config values. Config pairs
 * only take effect when that name is first built, because deploy skips the build afterwards.
 */
package com.valvalio.mobile.it;

import static com.valvalio.mobile.it.Webapps.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalio.mobile.Threads;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class PageInterfaceIT {

	/**
	 * Sends no cookie.
	 */
	private static String page(String deployment, String query, String... config) throws Exception {
		return get(Webapps.deploy(deployment, config) + "/mobile" + query, null);
	}

	private static String data(String json) throws Exception {
		// JSON data goes in the query string, so it is URL-encoded as UTF-8.
		return URLEncoder.encode(json, "UTF-8");
	}

	@Test
	public void indexRendersItsDataAndGlobals() throws Exception {
		String html = page("app", "");
		assertTrue(html, html.contains("<title>index</title>"));
		assertTrue(html, html.contains("clientVersion: 1.0"));
		assertTrue(html, html.contains("isApp: false"));
		assertTrue(html, html.contains("isUseTag: false"));
	}

	@Test
	public void pageRendersPartialDataCookiesAndContext() throws Exception {
		String url = Webapps.deploy("app") + "/mobile?action=echoPage&data=" + data("{\"name\":\"Tom\"}");
		// The city cookie uses %u escapes and must come back as the exact characters in the
		// expected string, plus the "!". Name comes from the data, not from the cookie.
		assertEquals("name=Tom;city=\u5317\u4eac!;from=bean;part=Tom", get(url, "city=%u5317%u4EAC%21; name=cookie"));
		// With isContext=true, no cookie is sent and from stays empty.
		assertEquals("name=Ann;city=;from=;part=Ann",
				page("app", "?action=echoPage&isContext=true&data=" + data("{\"name\":\"Ann\"}")));
		// With isEncode=true the data is encoded twice. The page must undo the extra layer, so the
		// space in "A B" survives.
		assertEquals("name=A B;city=;from=bean;part=A B",
				page("app", "?action=echoPage&isEncode=true&data=" + data(data("{\"name\":\"A B\"}"))));
	}

	@Test
	public void velocityRenders() throws Exception {
		assertEquals("velocity name=Vel from=bean",
				page("velocity", "?action=vmPage&data=" + data("{\"name\":\"Vel\"}"), "engine", "velocity"));
	}

	@Test
	public void missingTemplateAndUnknownEngineGoToPageError() throws Exception {
		String missing = page("app", "?action=missing");
		assertTrue(missing, missing.contains("none.html (No such file or directory)"));
		// A deployment whose engine value is jsp answers only the unsupported-engine message with
		// the engine's name.
		assertEquals("不支持的模板引擎:jsp", page("jsp", "", "engine", "jsp"));
	}

	@Test
	public void beetlRenders() throws Exception {
		assertEquals("beetl name=Bee from=bean", page("beetl", "?action=btlPage&data=" + data("{\"name\":\"Bee\"}"), "engine", "beetl"));
	}

	@Test
	public void luaTagsPassThePageThrough() throws Exception {
		// The lua deployment is first built here with isUseTag true, so later page("lua", ...)
		// calls reuse that build.
		String html = page("lua", "", "isUseTag", "true");
		assertTrue(html, html.contains("isUseTag: true"));
		assertEquals("0123", page("lua", "?action=namePage&isContext=true&data=" + data("{\"name\":\"0123\"}")));
		// Ten rounds of concurrent requests; every distinct page that Threads returns must still
		// carry the tag setting.
		for (int i = 0; i < 10; i++) {
			for (Object concurrent : Threads.distinctResults(() -> page("lua", ""))) {
				assertTrue((String) concurrent, ((String) concurrent).contains("isUseTag: true"));
			}
		}
		// The relative path assumes the tests run from the project root, where build puts
		// target/it.
		assertTrue(Files.exists(Paths.get("target/it/lua/WEB-INF/lib/lua64/index.lua")));
	}
}
