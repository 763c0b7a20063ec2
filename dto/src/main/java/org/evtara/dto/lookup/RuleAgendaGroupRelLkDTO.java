/*
 * Ties an agenda group to one flow group; the group keeps these in its relation list.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleAgendaGroupRelLkDTO extends BaseDTO {

	private static final long serialVersionUID = 2085918923296309552L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String agendaGroupRelId;

	/**
	 * The flow group named; the same flow group may also sit under activation groups through
	 * RuleActivationGroupRelLkDTO.
	 */
	private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

	public String getAgendaGroupRelId() {
		return agendaGroupRelId;
	}

	public void setAgendaGroupRelId(String agendaGroupRelId) {
		this.setUpdated(isChanged(this.agendaGroupRelId, agendaGroupRelId));
		this.agendaGroupRelId = agendaGroupRelId;
	}

	public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
		return ruleFlowGroupLkDTO;
	}

	public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
		this.setUpdated(isChanged(this.ruleFlowGroupLkDTO, ruleFlowGroupLkDTO));
		this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
	}
}
