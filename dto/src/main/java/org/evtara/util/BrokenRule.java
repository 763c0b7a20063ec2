/*
 * Both public constructors feed the private one: an enum code becomes its name, and a message-only
 * rule gets an empty values array. toString shows only code and message, which is what a
 * ValidationException's message lists.
 */
package org.evtara.util;

import java.io.Serializable;

import org.evtara.enumeration.CoreErrorCode;

/**
 * One failed business rule: an error code, a message and the values it concerns.
 */
public class BrokenRule implements Serializable {

	private static final long serialVersionUID = 7L;

	private final String code;
	private final String message;
	private final Object[] values;

	public BrokenRule(String code, String message) {
		this(code, message, new Object[]{});
	}

	public BrokenRule(CoreErrorCode code, String message, Object[] values) {
		// FieldCanNotBeEmpty is stored as exactly that text.
		this(code.toString(), message, values);
	}

	private BrokenRule(String code, String message, Object[] values) {
		this.code = code;
		this.message = message;
		this.values = values;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
