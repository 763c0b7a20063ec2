/*
 * Checked exception with a message; list lookups throw it for unserved versions.
 */
package org.evtara.exceptions;

public class NotFoundException extends Exception {

	private static final long serialVersionUID = 5L;

	public NotFoundException(String message) {
		super(message);
	}
}
