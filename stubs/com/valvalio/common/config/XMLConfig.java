package com.valvalio.common.config;

import com.valvalio.common.util.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the maker's XML configuration reader, which no registry serves: parses a classpath
 * resource with dom4j and follows slash paths of child element names.
 */
public class XMLConfig {

	public static Element getRoot(String file) throws Exception {
		String name = file.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		InputStream in = XMLConfig.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			Utility.error("not found the config file: " + file);
		}
		try {
			return new SAXReader().read(in).getRootElement();
		} finally {
			in.close();
		}
	}

	/**
	 * The first element on the path, or null.
	 */
	public static Node getNode(Element root, String path) {
		List<Node> nodes = getNodes(root, path);
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	/**
	 * Every element on the path, in document order; an empty list when none matches.
	 */
	public static List<Node> getNodes(Element root, String path) {
		List<Element> current = new ArrayList<Element>();
		if (root != null) {
			current.add(root);
		}
		for (String name : path.split("/")) {
			List<Element> next = new ArrayList<Element>();
			for (Element element : current) {
				next.addAll(element.elements(name));
			}
			current = next;
		}
		return new ArrayList<Node>(current);
	}
}
