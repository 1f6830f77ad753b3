package com.valvalio.mobile.config;

import com.valvalio.mobile.util.CommonProApi;

import java.util.Map;

/**
 * Mwji.properties配置文件解析
 * 
 */
public class MwjiConfig extends AbstractConfig {

	/**
	 * Properties resolved from the classpath through CommonProApi; keys are composed by the
	 * getters below.
	 */
	private static final String MWJI_CONFIG_FILE = "mwji.properties";

	private static MwjiConfig config;

	private MwjiConfig() throws Exception {
	}

	protected static MwjiConfig getInstance() throws Exception {
		if (config == null) {
			config = new MwjiConfig();
		}
		return config;
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		return new CommonProApi(MWJI_CONFIG_FILE).getProMap();
	}

	/**
	 * 获取http接口的地址
	 * 
	 * @param syscode
	 *            系统标识
	 * @return 配置项 syscode.http.addr 的值
	 * @throws Exception
	 */
	public static String getHttpAddr(String syscode) throws Exception {
		// For example, syscode "crm" reads key "crm.http.addr"; a missing key gives null.
		return getInstance().getAttrValue(syscode + ".http.addr");
	}

	/**
	 * 获取http接口的路径
	 * 
	 * @param syscode
	 *            系统标识
	 * @return 配置项 syscode.http.svc 的值
	 * @throws Exception
	 */
	public static String getHttpSvc(String syscode) throws Exception {
		return getInstance().getAttrValue(syscode + ".http.svc");
	}

	/**
	 * 获取hessian接口的地址
	 * 
	 * @return 配置项 hessian.addr 的值
	 * @throws Exception
	 */
	public static String getHessianAddr() throws Exception {
		return getInstance().getAttrValue("hessian.addr");
	}

	/**
	 * 获取hessian接口的服务
	 * 
	 * @return 配置项 hessian.svc 的值
	 * @throws Exception
	 */
	public static String getHessianSvc() throws Exception {
		return getInstance().getAttrValue("hessian.svc");
	}
}
