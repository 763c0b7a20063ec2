/*
 * Checked exception for authorization failure; no constructor sets a message.
 */
package org.evtara.exceptions;

public class AuthorizationException extends Exception {

	private static final long serialVersionUID = 2L;
}
