/*
 * Builds adapter definitions by scanning every .xml file under an "adapter" directory at the
 * classpath root and storing each under its name element. getInstance creates the singleton, whose
 * empty map is registered by the base constructor, then walks the directory with FileRecursion,
 * which calls back fileDo for each accepted file. fileDo fills that same registered map, and the
 * static getters look up the per-name maps holding field lists, desc, switch and default.
 */
package com.valvalio.mobile.config;

import com.valvalio.common.config.XMLConfig;
import com.valvalio.common.util.Utility;
import com.valvalio.mobile.tool.file.FileRecursion;
import com.valvalio.mobile.tool.file.IFileOperation;
import com.valvalio.mobile.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class AdapterConfig extends AbstractConfig implements IFileOperation {

	protected static transient Logger log = Logger.getLogger(AbstractConfig.class);

	private static String baseClassPath = null;

	private static AdapterConfig config;

	static {
		// Loads adapters when the class is first initialized; a failure here is only logged.
		try {
			getInstance();
		} catch (Exception e) {
			log.error(e);
		}
	}

	protected AdapterConfig() throws Exception {
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		return new HashMap();
	}

	protected static AdapterConfig getInstance() throws Exception {
		if (config == null) {
			// Assigned before the recursion so fileDo, which reads config, finds the instance and
			// its registered map.
			config = new AdapterConfig();
			if (baseClassPath == null) {
				URL url = AdapterConfig.class.getClassLoader().getResource("");
				if (url == null) {
					baseClassPath = baseClassPath.replace("/", File.separator);
					url = AdapterConfig.class.getClassLoader().getResource(
							baseClassPath);
					if (url == null) {
						Utility.error("not found the specified root directory: "
								+ baseClassPath);
					}
				}
				File file = new File(url.toURI());
				if (file.exists() && file.isDirectory()) {
					// Stored as an absolute path so fileDo can strip it from each file path.
					baseClassPath = file.getAbsolutePath();
				} else {
					return null;
				}
			}
			String rootPath = FileUtil.connectFilePath(baseClassPath, "adapter");
			FileRecursion recursion = new FileRecursion(config);
			recursion.recursion(rootPath);
		}
		return config;
	}

	private static List<AdapterItem> getAdapter(String name, String path)
			throws Exception {
		AdapterConfig config = getInstance();

		// The flat lookup returns the whole per-name map built by fileDo, or null when no file
		// declared that name.
		Object adapter = getAttrValue(config, name);
		if (adapter != null && adapter instanceof Map) {
			return ((Map<String, List<AdapterItem>>) adapter).get(path);
		}
		return null;
	}

	private static String getValue(String name, String path) throws Exception {
		AdapterConfig config = getInstance();

		Object adapter = getAttrValue(config, name);
		if (adapter != null && adapter instanceof Map) {
			return ((Map<String, String>) adapter).get(path);
		}
		return null;
	}

	public static List<AdapterItem> getRequestAdapter(String name)
			throws Exception {
		return getAdapter(name, "request/field");
	}

	public static List<AdapterItem> getResponseAdapter(String name)
			throws Exception {
		return getAdapter(name, "response/field");
	}

	public static String getDesc(String name) throws Exception {
		String value = getValue(name, "desc");
		return value == null ? "" : value;
	}

	public static boolean isExist(String name) throws Exception {
		AdapterConfig config = getInstance();
		Object adapter = getAttrValue(config, name);
		return adapter != null;
	}

	/**
	 * An adapter is on when switch is absent, including when the name is unknown; any text other
	 * than exactly "true", such as "TRUE", turns it off.
	 */
	public static boolean isSwitch(String name) throws Exception {
		String value = getValue(name, "switch");
		if (value == null) {
			return true;
		}
		return "true".equals(value);
	}

	public static String getDefault(String name) throws Exception {
		String value = getValue(name, "default");
		return value == null ? "" : value;
	}

	public void fileDo(File file) throws Exception {
		Map<String, Object> adapterMap = new HashMap<String, Object>();

		// Strips the classpath root to get a relative path for XMLConfig; for example a root of
		// /app/classes and a file /app/classes/adapter/a.xml give /adapter/a.xml.
		Element root = XMLConfig.getRoot(file.getAbsolutePath().replace(
				baseClassPath, ""));
		Node nameNode = XMLConfig.getNode(root, "name");
		String name = nameNode.getText().trim();

		List<Node> reqNodes = XMLConfig.getNodes(root, "request/field");
		// A list key is stored only when at least one field exists, so getRequestAdapter returns
		// null, not an empty list, for a file without request fields.
		if (reqNodes != null && reqNodes.size() > 0) {
			List<AdapterItem> reqList = new ArrayList<AdapterItem>();
			for (Node node : reqNodes) {
				String input = ((Element) node).attributeValue("input");
				String output = ((Element) node).attributeValue("output");
				String type = ((Element) node).attributeValue("type");
				reqList.add(new AdapterItem(input, output, type));
			}
			adapterMap.put("request/field", reqList);
		}

		List<Node> respNodes = XMLConfig.getNodes(root, "response/field");
		if (respNodes != null && respNodes.size() > 0) {
			List<AdapterItem> respList = new ArrayList<AdapterItem>();
			for (Node node : respNodes) {
				String input = ((Element) node).attributeValue("input");
				String output = ((Element) node).attributeValue("output");
				String type = ((Element) node).attributeValue("type");
				respList.add(new AdapterItem(input, output, type));
			}
			adapterMap.put("response/field", respList);
		}

		Node node = XMLConfig.getNode(root, "desc");
		if (node != null) {
			adapterMap.put("desc", node.getText().trim());
		}

		node = XMLConfig.getNode(root, "switch");
		if (node != null) {
			adapterMap.put("switch", node.getText().trim());
		}

		node = XMLConfig.getNode(root, "default");
		if (node != null) {
			adapterMap.put("default", node.getText().trim());
		}

		String className = config.getClass().getSimpleName();
		Map configMap = configsMap.get(className);
		// Writes into the map registered by the base constructor; a later file with a duplicate
		// name replaces the earlier entry.
		configMap.put(name, adapterMap);
	}

	public void dirDo(File file) throws Exception {
	}

	/**
	 * Only names ending in ".xml" are passed to fileDo, while every directory is descended into.
	 */
	public boolean fileFliter(File dir, String name) {
		if (name.endsWith(".xml")) {
			return true;
		}
		return false;
	}

	public boolean dirFliter(File dir, String name) {
		return true;
	}

	public void beforeDirDo(File file) throws Exception {
	}

	/**
	 * One field mapping; the constructor fills a blank input or output from the other and defaults
	 * type to "string". For example input "", output "userId", type null gives
	 * userId@userId@string; if both are blank, neither is filled.
	 */
	public static class AdapterItem {
		private String input;

		private String output;

		private String type;

		public AdapterItem(String input, String output, String type) {
			this.input = (input == null || "".equals(input)) ? output : input;
			this.output = (output == null || "".equals(output)) ? input : output;
			this.type = (type == null || "".equals(type)) ? "string" : type;
		}

		public String getInput() {
			return input;
		}

		public String getOutput() {
			return output;
		}

		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			return input + "@" + output + "@" + type;
		}
	}
}
