/*
 * Empty marker interface; like Add, it declares nothing.
 */
package org.evtara.group;

public interface Update {
}
