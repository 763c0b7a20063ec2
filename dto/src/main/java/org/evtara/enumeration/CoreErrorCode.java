/*
 * Error codes for field and value checks; BrokenRule stores their names.
 */
package org.evtara.enumeration;

public enum CoreErrorCode {
	FieldCanNotBeEmpty, FieldExceedsMaximumLength, FieldMustBeGreaterOrEqual, NotSupported, ValueError, ValueFound, ValueNotFound
}
