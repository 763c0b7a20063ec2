/*
 * Answers each settings request by loading the class-path properties file anew, with nothing kept
 * between calls, and turns boolean text into a Boolean.
 */
package org.evtara.ejb.local;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.ejb.Stateless;

/**
 * Reads the settings from mts-ejb-ice.properties on the class path.
 */
@Stateless
public class PropertyMGR implements PropertyMGRLocal {

    @Override
    public Object get(String name) {
        Properties properties = new Properties();
        try (InputStream inputStream = PropertyMGR.class.getResourceAsStream("/mts-ejb-ice.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read mts-ejb-ice.properties", e);
        }
        String value = properties.getProperty(name);
        // Case is ignored, so TRUE and False become Booleans too. Any other text, such as yes,
        // stays a String, and a name that is not set gives null.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
