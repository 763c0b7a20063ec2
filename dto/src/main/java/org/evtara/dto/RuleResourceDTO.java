/*
 * Stores a class name as plain text against a CdsVersionDTO under a generated key, with setters
 * that flag real changes in BaseDTO.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

/**
 * A class that the rules of a version import.
 */
public class RuleResourceDTO extends BaseDTO {

	private static final long serialVersionUID = 964186096263678574L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String ruleResourceId;

	/**
	 * Only a string; nothing here loads or checks the class.
	 */
	private String className;

	private CdsVersionDTO cdsVersionDTO;

	public String getRuleResourceId() {
		return ruleResourceId;
	}

	public void setRuleResourceId(String ruleResourceId) {
		this.setUpdated(isChanged(this.ruleResourceId, ruleResourceId));
		this.ruleResourceId = ruleResourceId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.setUpdated(isChanged(this.className, className));
		this.className = className;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		// Version equality is by versionId, so an equal-keyed replacement does not flag an update.
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}
}
