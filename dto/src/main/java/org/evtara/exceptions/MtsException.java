/*
 * Checked exception built only from a message and a cause.
 */
package org.evtara.exceptions;

public class MtsException extends Exception {

	private static final long serialVersionUID = 4L;

	public MtsException(String message, Throwable cause) {
		super(message, cause);
	}
}
