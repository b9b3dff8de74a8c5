/*
 * Reads key/value pairs from a Reader with java.util.Properties into a private map and serves
 * ResourceBundle lookups from that map. properties() hands out the same map object, not a copy,
 * for callers that need every entry at once.
 */
package com.brabenor.csf.common.support;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 从Reader读取的属性资源包，可通过properties()取得全部键值
 */
public class PropertyResourceBundle extends ResourceBundle {

    private final Map<String, Object> lookup = new HashMap<>();

    /**
     * The reader is read to the end but not closed; the caller closes its stream.
     */
    public PropertyResourceBundle(Reader reader) throws IOException {
        Properties properties = new Properties();
        properties.load(reader);
        for (String key : properties.stringPropertyNames()) {
            lookup.put(key, properties.getProperty(key));
        }
    }

    /**
     * 资源包的全部键值（不含父资源包）
     */
    public Map<String, Object> properties() {
        return lookup;
    }

    @Override
    protected Object handleGetObject(String key) {
        // Returns null for a missing key; ResourceBundle.getObject then tries the parent bundle
        // and throws MissingResourceException if none has the key.
        return lookup.get(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(lookup.keySet());
    }
}
