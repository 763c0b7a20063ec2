/*
 * Top or sub level of a DSL resource, each with a one-letter code.
 */
package org.evtara.enumeration;

public enum DslLevel {
	TopLevel("T"), SubLevel("S");

	private final String code;

	DslLevel(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
