package com.huawei.us.common.resource;

/**
 * Reads the library's settings from Java system properties.
 */
public final class SystemConfigUtil {

    private SystemConfigUtil() {
    }

    /**
     * Returns the system property {@code name}, or {@code defaultValue} when it is not set.
     *
     * @param name the property name
     * @param defaultValue the value used when the property is not set
     * @return the property value or the default
     */
    public static String getStringValueByName(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
