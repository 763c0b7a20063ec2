/*
 * Static helper that sets a DTO's state by calling its setter.
 */
package org.evtara.util;

import org.evtara.base.BaseDTO;
import org.evtara.enumeration.DTOState;

public class DTOUtils {

    public static void setDTOState(BaseDTO baseDTO, DTOState dtoState) {
        baseDTO.setDTOState(dtoState);
    }
}
