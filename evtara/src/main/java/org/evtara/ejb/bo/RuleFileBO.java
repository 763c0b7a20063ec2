/*
 * Gives RuleFileDTO records BaseBO's in-memory add, update and find.
 */
package org.evtara.ejb.bo;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.RuleFileDTO;

@Stateless
@LocalBean
public class RuleFileBO extends BaseBO<RuleFileDTO> {
}
