/*
 * Lookup record that ties a generated key to a RuleFlowGroupLkDTO, with setters that mark BaseDTO
 * updated only when a value really changes.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class DslResourceFlowGroupLkDTO extends BaseDTO {

	private static final long serialVersionUID = 3969387381345962230L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String dslResourceFlowGroupId;

	private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

	public String getDslResourceFlowGroupId() {
		return dslResourceFlowGroupId;
	}

	public void setDslResourceFlowGroupId(String dslResourceFlowGroupId) {
		this.setUpdated(isChanged(this.dslResourceFlowGroupId, dslResourceFlowGroupId));
		this.dslResourceFlowGroupId = dslResourceFlowGroupId;
	}

	public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
		return ruleFlowGroupLkDTO;
	}

	public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
		// isChanged uses the flow group's own equals, so whether an equal replacement flags an
		// update depends on that class.
		this.setUpdated(isChanged(this.ruleFlowGroupLkDTO, ruleFlowGroupLkDTO));
		this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
	}
}
