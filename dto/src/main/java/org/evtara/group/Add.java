/*
 * Empty marker interface; it declares nothing to implement.
 */
package org.evtara.group;

public interface Add {
}
