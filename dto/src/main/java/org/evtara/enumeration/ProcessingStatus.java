/*
 * Progress of a piece of work: running, succeeded or failed.
 */
package org.evtara.enumeration;

public enum ProcessingStatus {
	PROCESSING, SUCCESS, FAILED
}
