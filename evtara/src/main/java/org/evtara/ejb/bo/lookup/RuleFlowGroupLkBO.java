/*
 * Gives RuleFlowGroupLkDTO lookup records BaseBO's in-memory add, update and find; DataExchange
 * stores one per configured flow group.
 */
package org.evtara.ejb.bo.lookup;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;

@Stateless
@LocalBean
public class RuleFlowGroupLkBO extends BaseBO<RuleFlowGroupLkDTO> {
}
