/*
 * Ties an activation group to one flow group; the group lists these, and each has its own
 * generated String key.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleActivationGroupRelLkDTO extends BaseDTO {

	private static final long serialVersionUID = 3997929836277613434L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String activationGroupRelId;

	/**
	 * The flow group this relation adds to its activation group; nothing here stops two relations
	 * naming the same one.
	 */
	private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

	public String getActivationGroupRelId() {
		return activationGroupRelId;
	}

	public void setActivationGroupRelId(String activationGroupRelId) {
		this.setUpdated(isChanged(this.activationGroupRelId, activationGroupRelId));
		this.activationGroupRelId = activationGroupRelId;
	}

	public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
		return ruleFlowGroupLkDTO;
	}

	public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
		this.setUpdated(isChanged(this.ruleFlowGroupLkDTO, ruleFlowGroupLkDTO));
		this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
	}
}
