package org.evtara.enumeration;

public enum DroolsDialect {
	Java("java"), MVEL("mvel");

	private final String code;

	DroolsDialect(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The dialect whose code is the given text, ignoring case; null for an unknown code.
	 */
	public static DroolsDialect codeOf(String code) {
		for (DroolsDialect droolsDialect : values()) {
			if (droolsDialect.code.equalsIgnoreCase(code)) {
				return droolsDialect;
			}
		}
		return null;
	}
}
