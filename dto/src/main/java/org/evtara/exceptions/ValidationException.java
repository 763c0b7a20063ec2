package org.evtara.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.evtara.util.BrokenRule;

/**
 * Carries the broken rules of a failed validation; its message names each of them.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 6L;

	private final List<BrokenRule> brokenRules;

	public ValidationException(BrokenRule brokenRule) {
		this(Collections.singletonList(brokenRule));
	}

	public ValidationException(List<BrokenRule> brokenRules) {
		super(brokenRules.toString());
		this.brokenRules = new ArrayList<BrokenRule>(brokenRules);
	}

	public List<BrokenRule> getBrokenRules() {
		return brokenRules;
	}
}
