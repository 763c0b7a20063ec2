/*
 * Error codes for failures in parsing or expanding DSL and DSLR.
 */
package org.evtara.enumeration;

public enum RuleErrorCode {
	DslParserError, DslSyntaxError, DslrExpanderError, DslrSyntaxError
}
