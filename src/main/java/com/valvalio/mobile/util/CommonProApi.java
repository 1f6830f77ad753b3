/*
 * Loads one properties file from the classpath when constructed and hands out its entries as a
 * plain string map.
 */
package com.valvalio.mobile.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * classpath下properties文件的读取
 */
public class CommonProApi {

    private Properties properties = new Properties();

    public CommonProApi(String file) throws Exception {
        // The path is relative to the classpath root and has no leading slash.
        InputStream in = CommonProApi.class.getClassLoader().getResourceAsStream(file);
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public Map<String, String> getProMap() {
        // A new map is built on each call, so changes to it do not touch the loaded properties.
        Map<String, String> proMap = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            proMap.put(name, properties.getProperty(name));
        }
        return proMap;
    }
}
