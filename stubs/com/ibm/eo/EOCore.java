// Stand-in for the app's analytics core (its EO settings part): each setting comes from the
// library's settings file TeaCuts.properties on the classpath; a JVM system property of the same
// name overrides it.
package com.ibm.eo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class EOCore {
    private static final String SETTINGS_FILE = "TeaCuts.properties";
    private static Properties settings;

    private EOCore() {
    }

    public static boolean getConfigItemBoolean(final String key, final Object module) {
        return Boolean.parseBoolean(getConfigItem(key));
    }

    public static int getConfigItemInt(final String key, final Object module) {
        String value = getConfigItem(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static synchronized String getConfigItem(final String key) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = EOCore.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
            }
        }
        return System.getProperty(key, settings.getProperty(key));
    }
}
