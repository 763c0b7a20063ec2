/*
 * Data object with no fields of its own; with no Id field its key is null, so an instance equals
 * only itself.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

public class PelneZoConceptDTO extends BaseDTO {

	private static final long serialVersionUID = 6939596180442651345L;
}
