/*
 * Reads the config elements of server-config.xml as name/value pairs into the shared registry and
 * keeps a second map of the entries marked visible="true".
 */
package com.valvalio.mobile.config;

import com.valvalio.common.config.XMLConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

public class MobileConfig extends AbstractConfig {

	private static final String MOBILE_CONFIG_FILE = "server-config.xml";

	private static final String CONFIG_PATH = "config";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_VALUE = "value";

	private static final String ATTR_VISIBLE = "visible";

	private static MobileConfig config;

	/**
	 * Filled inside loadConfig during the base constructor; it has no initializer, so the value
	 * survives the subclass field initialization.
	 */
	private Map<String, String> visibleMap;

	private MobileConfig() throws Exception {
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		Element root = XMLConfig.getRoot(MOBILE_CONFIG_FILE);

		// Local map that shadows the static registry of the same name; once returned, it becomes
		// this class's entry.
		Map<String, String> configsMap = new HashMap<String, String>();

		List<Node> nodes = XMLConfig.getNodes(root, CONFIG_PATH);

		visibleMap = new HashMap<String, String>();

		for (Node node : nodes) {
			String name = ((Element) node).attributeValue(ATTR_NAME);
			String value = ((Element) node).attributeValue(ATTR_VALUE);
			String visible = ((Element) node).attributeValue(ATTR_VISIBLE);
			configsMap.put(name, value);

			// Only exactly "true" adds the entry; for example visible="yes" keeps it out of
			// getVisible but still in getConfig.
			if ("true".equals(visible)) {
				visibleMap.put(name, value);
			}
		}

		return configsMap;
	}

	protected static MobileConfig getInstance() throws Exception {
		if (config == null) {
			config = new MobileConfig();
		}
		return config;
	}

	public static String getValue(String name, String _default)
			throws Exception {
		String value = getValue(name);
		return value == null ? _default : value;
	}

	public static String getValue(String name) throws Exception {
		return getInstance().getAttrValue(name);
	}

	/**
	 * Returns the registered map itself rather than a copy, so changes made through it affect
	 * later getValue calls.
	 */
	public static Map<String, ?> getConfig() throws Exception {
		getInstance();
		return configsMap.get(MobileConfig.class.getSimpleName());
	}

	public static Map<String, ?> getVisible() throws Exception {
		return getInstance().visibleMap;
	}

	public static void main(String[] args) {
		try {
			System.out.println(MobileConfig.getValue("macroPath"));
			System.out.println(MobileConfig.getValue("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
