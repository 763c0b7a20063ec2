/*
 * Checked exception with neither message nor cause; only the default constructor.
 */
package org.evtara.exceptions;

public class ConstraintViolationException extends Exception {

	private static final long serialVersionUID = 3L;
}
