/*
 * Two marks a DTO can carry: unset or deleted.
 */
package org.evtara.enumeration;

public enum DTOState {
	UNSET, DELETED
}
