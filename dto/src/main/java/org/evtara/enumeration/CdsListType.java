/*
 * Item kinds; a CONCEPT item is looked up by its quoted text.
 */
package org.evtara.enumeration;

public enum CdsListType {
	CONCEPT
}
