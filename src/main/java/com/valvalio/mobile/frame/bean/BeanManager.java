/*
 * Keeps one lazily created instance per class in a static map that every caller shares, built with
 * the class's no-argument constructor.
 */
package com.valvalio.mobile.frame.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean管理器，每个类只创建一个实例并保留
 */
public class BeanManager {

	private static final Map<Class<?>, Object> beans = new ConcurrentHashMap<Class<?>, Object>();

	public static Object createBean(Class<?> clazz) throws Exception {
		Object bean = beans.get(clazz);
		if (bean == null) {
			// One lock covers all classes, and the map is checked again under it, so two threads
			// asking at once still create only one bean.
			synchronized (BeanManager.class) {
				bean = beans.get(clazz);
				if (bean == null) {
					bean = clazz.newInstance();
					beans.put(clazz, bean);
				}
			}
		}
		return bean;
	}
}
