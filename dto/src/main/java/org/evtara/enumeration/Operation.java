/*
 * Three operation kinds as plain constants, carrying no codes.
 */
package org.evtara.enumeration;

public enum Operation {
	ADD, UPDATE, FIND
}
