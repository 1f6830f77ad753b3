/*
 * Loads each subclass's settings once into a static registry keyed by the subclass's simple class
 * name, and reads them back by key. The base constructor triggers loadConfig through initConfig;
 * the flat getAttrValue variants read single values, while the name/attr variants read one nested
 * map per entry.
 */
package com.valvalio.mobile.config;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConfig {

	protected static final Map<String, Map<String, ?>> configsMap = new HashMap();

	/**
	 * Runs the subclass's loadConfig before the subclass constructor body and field initializers,
	 * so fields set inside loadConfig must have no initializer.
	 */
	protected AbstractConfig() throws Exception {
		initConfig();
	}

	protected void initConfig() throws Exception {
		configsMap.put(this.getClass().getSimpleName(), loadConfig());
	}

	protected abstract Map<String, ?> loadConfig() throws Exception;

	protected static Object getAttrValue(AbstractConfig config, String attr) {
		String className = config.getClass().getSimpleName();

		Map<String, ?> configMap = configsMap.get(className);
		if (configMap == null) {
			return null;
		}
		return configMap.get(attr);
	}

	protected String getAttrValue(String attr) {
		Object result = getAttrValue(this, attr);
		return result == null ? null : result.toString();
	}

	protected static String getAttrValue(AbstractConfig config, String name,
			String attr) {
		String className = config.getClass().getSimpleName();

		Map<String, Map<String, ?>> configMap = (Map<String, Map<String, ?>>) configsMap
				.get(className);
		if (configMap == null) {
			return null;
		}

		Map<String, String> datas = (Map<String, String>) configMap.get(name);
		if (datas == null) {
			return null;
		}

		return datas.get(attr);
	}

	protected String getAttrValue(String name, String attr) {
		return getAttrValue(this, name, attr);
	}
}
