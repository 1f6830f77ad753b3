/*
 * Reads action elements from server-page.xml into a per-name map holding the template and data
 * attributes, loaded once on the first getInstance and read by getTemplate and getData.
 */
package com.valvalio.mobile.config;

import com.valvalio.common.config.XMLConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

public class PageConfig extends AbstractConfig {

	private static final String PAGE_CONFIG_FILE = "server-page.xml";

	private static final String PAGE_PATH = "action";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_TEMPLATE = "template";

	private static final String ATTR_DATA = "data";

	private static PageConfig config;

	private PageConfig() throws Exception {
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		Element root = XMLConfig.getRoot(PAGE_CONFIG_FILE);
		List<Node> nodes = XMLConfig.getNodes(root, PAGE_PATH);

		Map<String, Map<String, String>> actionsMap = new HashMap<String, Map<String, String>>();
		// Each name maps to its own template/data pair; a repeated name keeps the last element,
		// and an element without a name is stored under a null key.
		for (Node node : nodes) {
			String name = ((Element) node).attributeValue(ATTR_NAME);
			String template = ((Element) node).attributeValue(ATTR_TEMPLATE);
			String data = ((Element) node).attributeValue(ATTR_DATA);

			Map<String, String> actionMap = new HashMap<String, String>();
			actionMap.put(ATTR_TEMPLATE, template);
			actionMap.put(ATTR_DATA, data);

			actionsMap.put(name, actionMap);
		}
		return actionsMap;
	}

	protected static PageConfig getInstance() throws Exception {
		if (config == null) {
			config = new PageConfig();
		}
		return config;
	}

	/**
	 * Returns null when the name is unknown or the element lacked a template attribute; getData
	 * behaves the same way.
	 */
	public static String getTemplate(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_TEMPLATE);
	}

	public static String getData(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_DATA);
	}

	/**
	 * Manual check that prints the template and data of the VtTest action.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(PageConfig.getTemplate("VtTest"));
			System.out.println(PageConfig.getData("VtTest"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
