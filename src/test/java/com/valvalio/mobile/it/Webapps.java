package com.valvalio.mobile.it;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deployments of the exploded war (target/mobile) for the tests: each is a copy with the test's
 * classes and resources added to WEB-INF/classes and some server-config values replaced, served
 * by one Jetty at /name.
 */
public final class Webapps {

	private static Server server;

	private static ContextHandlerCollection contexts;

	private static final Set<String> deployed = new HashSet<String>();

	/**
	 * Base URL of the deployment, building and starting it on first use; config holds pairs of
	 * server-config names and values.
	 */
	public static synchronized String deploy(String name, String... config) throws Exception {
		return serve(name, deployed.contains(name) ? null : build(name, config));
	}

	/**
	 * Base URL of a deployment built beforehand, serving dir on first use.
	 */
	public static synchronized String serve(String name, Path dir) throws Exception {
		if (server == null) {
			server = new Server(0);
			contexts = new ContextHandlerCollection();
			server.setHandler(contexts);
			server.start();
		}
		if (deployed.add(name)) {
			WebAppContext context = new WebAppContext(dir.toString(), "/" + name);
			context.setThrowUnavailableOnStartupException(true);
			contexts.addHandler(context);
			context.start();
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + name;
	}

	/**
	 * Builds target/it/name and returns its absolute path.
	 */
	public static Path build(String name, String... config) throws IOException {
		Path dir = Paths.get("target", "it", name).toAbsolutePath();
		if (Files.exists(dir)) {
			try (Stream<Path> paths = Files.walk(dir)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		copy(Paths.get("target", "mobile"), dir);
		copy(Paths.get("target", "test-classes"), dir.resolve("WEB-INF/classes"));
		Path serverConfig = dir.resolve("WEB-INF/classes/server-config.xml");
		String xml = new String(Files.readAllBytes(serverConfig), StandardCharsets.UTF_8);
		for (int i = 0; i < config.length; i += 2) {
			xml = xml.replaceAll("name=\"" + config[i] + "\" value=\"[^\"]*\"", "name=\"" + config[i] + "\" value=\"" + config[i + 1] + "\"");
		}
		Files.write(serverConfig, xml.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path source : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Form parameters as name, value pairs.
	 */
	public static String post(String url, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(conn);
	}

	public static String get(String url, String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The class path of a deployment's command-line tools: its classes and libraries, and the
	 * servlet API that the container would give.
	 */
	public static String classPath(Path dir) throws Exception {
		String sep = System.getProperty("path.separator");
		return dir.resolve("WEB-INF/classes") + sep + dir.resolve("WEB-INF/lib") + java.io.File.separator + "*" + sep
				+ Paths.get(ServletRequest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	/**
	 * Runs a class's main in a new JVM and returns what it printed; the process is killed after
	 * the given seconds.
	 */
	public static String run(String classPath, int seconds, String mainClass, String... args) throws Exception {
		String[] command = new String[4 + args.length];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		command[1] = "-cp";
		command[2] = classPath;
		command[3] = mainClass;
		System.arraycopy(args, 0, command, 4, args.length);
		Path output = Files.createTempFile("main", ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
		if (!process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
		return new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
	}
}
