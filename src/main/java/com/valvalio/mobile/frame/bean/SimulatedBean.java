/*
 * Serves canned debug responses: a classpath properties file is read once when the class loads,
 * and each call returns the entry keyed by the current data action, built into a map or a list.
 */
package com.valvalio.mobile.frame.bean;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.servlet.ServletManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 模拟调试请求方法
 */
public class SimulatedBean {

	protected final static Logger log = Logger.getLogger(SimulatedBean.class);

	private static final Properties result = new Properties();

	private static final String path = "server-data-result.txt";

	static {
		try {
			InputStream inputStream = SimulatedBean.class.getClassLoader()
					.getResourceAsStream(path);
			String encode = MobileConfig.getValue("encode");
			// Reading through a Reader decodes the file with the configured "encode" charset; any
			// failure while opening or loading leaves the table empty, so every action gets the
			// default.
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					inputStream, encode));
			result.load(bf);
		} catch (Exception e) {
		}
	}

	/**
	 * 返回一个map
	 */
	public IData invoke(IData param) throws Exception {
		// Without a data action there is no lookup key, so null is returned; an action missing
		// from the file yields a map built from "{}".
		if (ServletManager.getDataAction() == null)
			return null;
		return new DataMap(result.getProperty(
				ServletManager.getDataAction(), "{}"));
	}

	/**
	 * 返回一个list
	 */
	public IDataset invokes(IData param) throws Exception {
		if (ServletManager.getDataAction() == null)
			return null;
		return new DatasetList(result.getProperty(
				ServletManager.getDataAction(), "[]"));
	}
}
