/*
 * Another empty marker interface, with no members at all.
 */
package org.evtara.group;

public interface ByGeneralProperties {
}
