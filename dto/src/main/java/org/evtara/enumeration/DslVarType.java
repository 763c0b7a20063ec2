package org.evtara.enumeration;

/**
 * The type of a DSL variable, told by the prefix of its name: dd_vaccine is a Dropdown of the list
 * vaccine, as_group_name an Assign of name within group.
 */
public enum DslVarType {
	Dropdown("DD", "dd_"), Date("DT", "dt_"), String("STR", "str_"), Number("NUM", "num_"), Conditions("COND", "cond_"), Assign("AS", "as_"), Refer("REF", "ref_");

	private final java.lang.String code;
	private final java.lang.String prefix;

	DslVarType(java.lang.String code, java.lang.String prefix) {
		this.code = code;
		this.prefix = prefix;
	}

	public java.lang.String getCode() {
		return code;
	}

	public java.lang.String getPrefix() {
		return prefix;
	}

	/**
	 * The type whose prefix starts the variable name, ignoring case; null when none does.
	 */
	public static DslVarType getDslVarType(java.lang.String variable) {
		for (DslVarType dslVarType : values()) {
			if (variable.toLowerCase().startsWith(dslVarType.prefix)) {
				return dslVarType;
			}
		}
		return null;
	}
}
