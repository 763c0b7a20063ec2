/*
 * Gives DslResourceVarNameLkDTO lookup records BaseBO's in-memory add, update and find unchanged.
 */
package org.evtara.ejb.bo.lookup;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;

@Stateless
@LocalBean
public class DslResourceVarNameLkBO extends BaseBO<DslResourceVarNameLkDTO> {
}
