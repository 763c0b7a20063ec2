/*
 * An activation group lookup record: code, name, CDS version and a list of relations, each naming
 * one flow group, so the group gathers flow groups through its relations. Setters hand isChanged
 * the stored and new value before assigning, and the relation list starts empty.
 */
package org.evtara.dto.lookup;

import java.util.ArrayList;
import java.util.List;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.annotation.JndiReference;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.GenerationSource;

/**
 * A java:global name, the portable JNDI namespace of Java EE, given as the root for this type.
 */
@JndiReference(root = "java:global/mts/mts-ejb-ice")
public class RuleActivationGroupLkDTO extends BaseDTO {

	private static final long serialVersionUID = 2662910770574305398L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String activationGroupId;

	private String activationGroupCode;

	private String activationGroupName;

	private CdsVersionDTO cdsVersionDTO;

	/**
	 * The getter returns this same list, so relations added through it bypass the change check;
	 * the setter checks only a swap of the whole list.
	 */
	private List<RuleActivationGroupRelLkDTO> ruleActivationGroupRelLkDTOs = new ArrayList<RuleActivationGroupRelLkDTO>();

	public String getActivationGroupId() {
		return activationGroupId;
	}

	public void setActivationGroupId(String activationGroupId) {
		// Called before the assignment so the old id is what gets compared.
		this.setUpdated(isChanged(this.activationGroupId, activationGroupId));
		this.activationGroupId = activationGroupId;
	}

	public String getActivationGroupCode() {
		return activationGroupCode;
	}

	public void setActivationGroupCode(String activationGroupCode) {
		this.setUpdated(isChanged(this.activationGroupCode, activationGroupCode));
		this.activationGroupCode = activationGroupCode;
	}

	public String getActivationGroupName() {
		return activationGroupName;
	}

	public void setActivationGroupName(String activationGroupName) {
		this.setUpdated(isChanged(this.activationGroupName, activationGroupName));
		this.activationGroupName = activationGroupName;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	public List<RuleActivationGroupRelLkDTO> getRuleActivationGroupRelLkDTOs() {
		return ruleActivationGroupRelLkDTOs;
	}

	public void setRuleActivationGroupRelLkDTOs(List<RuleActivationGroupRelLkDTO> ruleActivationGroupRelLkDTOs) {
		this.setUpdated(isChanged(this.ruleActivationGroupRelLkDTOs, ruleActivationGroupRelLkDTOs));
		this.ruleActivationGroupRelLkDTOs = ruleActivationGroupRelLkDTOs;
	}
}
