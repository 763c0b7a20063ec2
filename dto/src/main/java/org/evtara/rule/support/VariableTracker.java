package org.evtara.rule.support;

import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;

/**
 * The resource and value that took a variable name within one rule.
 */
public class VariableTracker {

	private final RuleDslResourceDTO ruleDslResourceDTO;
	private final RuleDslResourceValueDTO ruleDslResourceValueDTO;

	public VariableTracker(RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO) {
		this.ruleDslResourceDTO = ruleDslResourceDTO;
		this.ruleDslResourceValueDTO = ruleDslResourceValueDTO;
	}
}
