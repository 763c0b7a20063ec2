/*
 * Where a generated key comes from; the lookup DTOs use AUTO.
 */
package org.evtara.enumeration;

public enum GenerationSource {
	AUTO, FOREIGN_CONSTRAINT
}
