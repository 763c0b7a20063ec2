/*
 * Which part a DSL resource serves: condition, consequence or keyword.
 */
package org.evtara.enumeration;

public enum DslScope {
	Condition, Consequence, Keyword
}
