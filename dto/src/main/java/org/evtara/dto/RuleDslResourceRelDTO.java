/*
 * Links to one RuleDslResourceDTO under a generated key; RuleDslResourceDTO sorts its links by the
 * sort sequence of the linked resource.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleDslResourceRelDTO extends BaseDTO {

	private static final long serialVersionUID = 5276572018665656243L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String ruleDslResourceRelId;

	/**
	 * Must be set before a sorted read of the owner's links, since that read takes this resource's
	 * sort sequence.
	 */
	private RuleDslResourceDTO ruleDslResourceDTO;

	public String getRuleDslResourceRelId() {
		return ruleDslResourceRelId;
	}

	public void setRuleDslResourceRelId(String ruleDslResourceRelId) {
		this.setUpdated(isChanged(this.ruleDslResourceRelId, ruleDslResourceRelId));
		this.ruleDslResourceRelId = ruleDslResourceRelId;
	}

	public RuleDslResourceDTO getRuleDslResourceDTO() {
		return ruleDslResourceDTO;
	}

	public void setRuleDslResourceDTO(RuleDslResourceDTO ruleDslResourceDTO) {
		// Equal-keyed replacements do not flag an update.
		this.setUpdated(isChanged(this.ruleDslResourceDTO, ruleDslResourceDTO));
		this.ruleDslResourceDTO = ruleDslResourceDTO;
	}
}
