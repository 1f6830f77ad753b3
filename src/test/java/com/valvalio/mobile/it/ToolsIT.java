/*
 * Runs the file encryption tool and then the version tool on a fresh build with fileEncrypt true.
 * It checks that the encrypted template decrypts back to its source and that the version file
 * lists the MD5 of the encrypted copy.
 */
package com.valvalio.mobile.it;

import static org.junit.Assert.assertEquals;

import com.valvalio.mobile.tool.cipher.DES;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Properties;

import org.junit.Test;

public class ToolsIT {

	@Test
	public void encryptedCopiesDecryptAndVersionsListTheirMd5() throws Exception {
		// The directory name holds a space, so the tools must handle such paths.
		Path dir = Webapps.build("tools dir", "fileEncrypt", "true");
		String classPath = Webapps.classPath(dir);
		// Encryption runs first because the version tool must list the encrypted copy, which only
		// exists afterwards; each run is stopped after 60 seconds.
		Webapps.run(classPath, 60, "com.valvalio.mobile.tool.FileEncryptTool", "none", "false");
		Webapps.run(classPath, 60, "com.valvalio.mobile.tool.VersionTool", "none", "false");

		Path copy = dir.resolve("encrypt/template/index.html");
		String source = new String(Files.readAllBytes(dir.resolve("template/index.html")), StandardCharsets.UTF_8);
		String encrypted = new String(Files.readAllBytes(copy), StandardCharsets.UTF_8);
		// The copy must decrypt with a DES key made from res#Key2016, the same resource key that
		// getResKey answers.
		assertEquals(source, DES.decryptString(DES.getKey("res#Key2016"), encrypted));

		Properties versions = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("res.version.properties").toFile())) {
			versions.load(in);
		}
		// BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
		// digits, keeping leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(copy))));
		// The version file keys each entry by its path relative to the deployment, with forward
		// slashes.
		assertEquals(md5, versions.getProperty("encrypt/template/index.html"));
	}
}
