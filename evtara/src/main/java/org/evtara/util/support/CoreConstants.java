/*
 * Holds a shared line separator that is always a bare line feed, whatever the platform.
 */
package org.evtara.util.support;

public class CoreConstants {

    public static final String NEW_LINE = "\n";
}
