/*
 * Tests of the encrypted channel of /mobiledata. The client sends its DES key RSA-encrypted in the
 * key parameter, and actions that are configured as secret exchange DES-encrypted data. The tests
 * also cover RSA's own main and the errors given for bad keys.
 */
package com.valvalio.mobile.it;

import static com.valvalio.mobile.it.Webapps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valvalio.mobile.tool.cipher.DES;
import com.valvalio.mobile.tool.cipher.RSA;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Key;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityIT {

	/**
	 * Used twice: RSA-encrypted as the key parameter, and as the DES key for local encryption and
	 * decryption.
	 */
	private static final String CLIENT_KEY = "client#1";

	private static String url;

	private static Key key;

	@BeforeClass
	public static void deploy() throws Exception {
		url = Webapps.deploy("app") + "/mobiledata";
		// The DES key is derived once from the same text the server receives, so both sides use
		// the same key.
		key = DES.getKey(CLIENT_KEY);
	}

	@Test
	public void rsaMainPrintsItsRoundTrip() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what RSA.main prints; the original stream is restored in finally even if main
		// throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RSA.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Only the end of the output is checked, so anything RSA.main prints before the final line
		// is ignored.
		assertTrue(printed.toString("UTF-8").endsWith("Test String sample" + System.lineSeparator()));
	}

	@Test
	public void resKeyIsAnsweredWithTheClientsDesKey() throws Exception {
		// The answer is DES-encrypted text, which must decrypt with the client's key to the
		// resource key JSON.
		String answer = post(url, "action", "getResKey", "key", RSA.encrypt(CLIENT_KEY));
		assertEquals("res#Key2016", JSON.parseObject(DES.decryptString(key, answer)).getString("KEY"));
	}

	@Test
	public void encryptedActionTakesAndAnswersDes() throws Exception {
		String answer = post(url, "action", "secretEcho", "key", RSA.encrypt(CLIENT_KEY), "data",
				DES.encryptString(key, "{\"NAME\":\"Bob\"}"));
		assertEquals("Bob", JSON.parseObject(DES.decryptString(key, answer)).getString("NAME"));
	}

	@Test
	public void plainActionAnswersPlain() throws Exception {
		// An action that is not marked secret answers plain JSON even when a client key is sent.
		String plain = post(url, "action", "echo", "key", RSA.encrypt(CLIENT_KEY), "data", "{\"NAME\":\"Eve\"}");
		assertEquals("Eve", JSON.parseObject(plain).getString("NAME"));
	}

	@Test
	public void badKeysAnswerPlainErrors() throws Exception {
		// A key parameter that is not RSA ciphertext gives a plain JSON error with code -1.
		String notRsa = post(url, "action", "secretEcho", "key", "bm90IFJTQQ==", "data", "{}");
		assertEquals("-1", JSON.parseObject(notRsa).getString("X_RESULTCODE"));
		// A key that decrypts to a text too short to be a DES key fails while the answer is being
		// encrypted. The reply is then plain text starting with that error prefix, not JSON.
		String shortDesKey = post(url, "action", "getResKey", "key", RSA.encrypt("short"));
		assertTrue(shortDesKey, shortDesKey.startsWith("返回信息加密异常："));
	}
}
