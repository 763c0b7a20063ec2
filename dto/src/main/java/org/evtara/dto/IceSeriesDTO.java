/*
 * Data object with no fields of its own; with no Id field its key is null, so an instance equals
 * only itself.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

public class IceSeriesDTO extends BaseDTO {

	private static final long serialVersionUID = 1387010195568088798L;
}
