/*
 * Bare BaseDTO subclass with no Id field, so its key is null and equality falls back to identity.
 */
package org.evtara.dto;

import org.evtara.base.BaseDTO;

public class CdsCodeSystemDTO extends BaseDTO {

	private static final long serialVersionUID = 1126847926404610461L;
}
