/*
 * Checked exception with only the default constructor, so its message is null.
 */
package org.evtara.exceptions;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;
}
