/*
 * Service bean with two calls: one returns the servlet security handle's resource key under "KEY",
 * the other reports version and mode settings read from MobileConfig.
 */
package com.valvalio.mobile.frame.bean;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.servlet.ServletManager;

/**
 * 通用
 */
public class IpuCommonBean extends AbstractBean {

	/**
	 * 获取获资源包key
	 */
	public IData getResKey(IData param) throws Exception {

		// 取资源包key
		IData key = new DataMap();

		key.put("KEY", ServletManager.getSecurityHandle().getResKey());

		return key;

	}

	/**
	 * 获取服务端与客户端版本
	 */
	public IData getVersion(IData param) throws Exception {

		// Every value is a string from configuration; with nothing configured the map holds
		// resourceVersion "1.0", clientVersion "1.0", isForceUpdate "true" and productMode
		// "false".
		IData version = new DataMap();

		// 资源包版本
		String resourceVersion = MobileConfig.getValue("resourceVersion", "1.0");
		version.put("resourceVersion", resourceVersion);

		// 客户端版本
		String clientVersion = MobileConfig.getValue("clientVersion", "1.0");
		version.put("clientVersion", clientVersion);

		// 是否改客户端更新 true是 false否
		String isForceUpdate = MobileConfig.getValue("isForceUpdate", "true");
		version.put("isForceUpdate", isForceUpdate);

		// 产品模式：true正式、false调试
		String productMode = MobileConfig.getValue("productMode", "false");
		version.put("productMode", productMode);

		return version;

	}
}
