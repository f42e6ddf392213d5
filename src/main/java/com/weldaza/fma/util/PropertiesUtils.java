package com.weldaza.fma.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the application's settings from fma.properties on the class path. The file is read once,
 * when this class is first used; it must not consult LogConstants, whose initialisation calls it.
 */
public class PropertiesUtils {

    private static final String PROPERTIES_RESOURCE = "/fma.properties";

    private static final Properties PROPERTIES = load();

    private static Properties load() {
        Properties properties = new Properties();
        InputStream in = PropertiesUtils.class.getResourceAsStream(PROPERTIES_RESOURCE);
        if (in == null) {
            throw new IllegalStateException(PROPERTIES_RESOURCE + " is not on the class path");
        }
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + PROPERTIES_RESOURCE, e);
        }
        return properties;
    }

    /**
     * The trimmed value of key, or null when the key is absent.
     */
    public static String getStringProperty(String key) {
        String value = PROPERTIES.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * True only when the value of key is "true" (in any case); absent means false.
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getStringProperty(key));
    }
}
