/*
 * Record status values; ACTIVE is the only one defined.
 */
package org.evtara.enumeration;

public enum Status {
	ACTIVE
}
