/*
 * Reads action entries from server-data.xml into a per-name map of class, method, verify,
 * errorMethod and encrypt attributes, adds built-in getResKey and getVersion entries when the file
 * lacks them, and exposes each attribute by action name. The XML is parsed by a private getRoot
 * that resolves external entities from the classpath using the encoding set in MobileConfig.
 */
package com.valvalio.mobile.config;

import com.valvalio.common.config.XMLConfig;
import com.valvalio.mobile.util.MobileUtility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DataConfig extends AbstractConfig {

	private static final String DATA_CONFIG_FILE = "server-data.xml";

	private static final String DATA_PATH = "action";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_CLASS = "class";

	private static final String ATTR_METHOD = "method";

	private static final String ATTR_VERIFY = "verify";

	private static final String ATTR_ERROR_METHOD = "errorMethod";
	
	private static final String ATTR_ENCRYPT = "encrypt";

	private static DataConfig config;

	private DataConfig() throws Exception {
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		Element root = getRoot(DATA_CONFIG_FILE);
		List<Node> nodes = XMLConfig.getNodes(root, DATA_PATH);

		// Keyed by the name attribute; a repeated name keeps the last element's attributes.
		Map<String, Map<String, String>> datasMap = new HashMap<String, Map<String, String>>();
		for (Node node : nodes) {
			String name = ((Element) node).attributeValue(ATTR_NAME);

			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, ((Element) node).attributeValue(ATTR_CLASS));
			dataMap.put(ATTR_METHOD, ((Element) node)
					.attributeValue(ATTR_METHOD));
			dataMap.put(ATTR_VERIFY, ((Element) node)
					.attributeValue(ATTR_VERIFY));
			dataMap.put(ATTR_ERROR_METHOD, ((Element) node)
					.attributeValue(ATTR_ERROR_METHOD));
			dataMap
					.put(ATTR_ENCRYPT, ((Element) node)
							.attributeValue(ATTR_ENCRYPT));

			datasMap.put(name, dataMap);
		}

		// A default is added only when no element used this name; it has no errorMethod, so
		// getErrorMethod returns null for it, and the same holds for getVersion.
		if (datasMap.get("getResKey") == null) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.valvalio.mobile.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getResKey");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "true");
			datasMap.put("getResKey", dataMap);
		}

		if (datasMap.get("getVersion") == null) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put(ATTR_CLASS, "com.valvalio.mobile.frame.bean.IpuCommonBean");
			dataMap.put(ATTR_METHOD, "getVersion");
			dataMap.put(ATTR_VERIFY, "false");
			dataMap.put(ATTR_ENCRYPT, "false");
			datasMap.put("getVersion", dataMap);
		}

		return datasMap;
	}

	protected static DataConfig getInstance() throws Exception {
		if (config == null) {
			config = new DataConfig();
		}
		return config;
	}

	/**
	 * Static overload taking a String, so it does not clash with Object.getClass(); it returns
	 * null for an unknown name.
	 */
	public static String getClass(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_CLASS);
	}

	public static String getMethod(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_METHOD);
	}

	public static String getErrorMethod(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_ERROR_METHOD);
	}

	/**
	 * Verification is on unless the attribute is exactly "false", so a missing attribute or
	 * unknown name means true; encryption below is the reverse, on only for exactly "true".
	 */
	public static boolean isVerify(String name) throws Exception {
		String verify = getInstance().getAttrValue(name, ATTR_VERIFY);
		return !"false".equals(verify);
	}
	
	public static boolean isEncrypt(String name) throws Exception {
		String encrypt = getInstance().getAttrValue(name, ATTR_ENCRYPT);
		return "true".equals(encrypt);
	}

	private Element getRoot(String file) {
		InputStream in = null;
		try {
			in = DataConfig.class.getClassLoader().getResourceAsStream(file);
			if (in == null) {
				throw new FileNotFoundException();
			}
			// Non-validating reader, so no DTD is enforced, though referenced entities still go
			// through the resolver below.
			SAXReader reader = new SAXReader(false);

			// Reading this initializes MobileConfig before this file is parsed; its "encode" entry
			// sets the charset of resolved entities, defaulting to UTF-8.
			final String encode = MobileConfig.getValue("encode", "UTF-8");
			// entityResolver
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {

					// Drops the first ten characters of the system id and opens the rest as a
					// classpath resource; a shorter id throws StringIndexOutOfBoundsException.
					String entityPath = systemId.substring(10);
					InputStream is = DataConfig.class.getClassLoader()
						.getResourceAsStream(entityPath);

					InputSource source = new InputSource(is);
					source.setEncoding(encode);
					return source;
				}

			});

			Element root = reader.read(in).getRootElement();
			return root;
		} catch (Exception e) {
			MobileUtility.error(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
			}
		}
	}
}
