/*
 * An agenda group lookup record, built like the activation group one: code, name, CDS version and
 * a relation list that starts empty, each relation naming a flow group. Every setter passes the
 * stored and the new value to isChanged before assigning.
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
 * The same java:global JNDI root as RuleActivationGroupLkDTO.
 */
@JndiReference(root = "java:global/mts/mts-ejb-ice")
public class RuleAgendaGroupLkDTO extends BaseDTO {

	private static final long serialVersionUID = 7141990410826934883L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String agendaGroupId;

	private String agendaGroupCode;

	private String agendaGroupName;

	private CdsVersionDTO cdsVersionDTO;

	/**
	 * The getter hands out this list itself; only replacing it through the setter is checked for a
	 * change, adding items is not.
	 */
	private List<RuleAgendaGroupRelLkDTO> ruleAgendaGroupRelLkDTOs = new ArrayList<RuleAgendaGroupRelLkDTO>();

	public String getAgendaGroupId() {
		return agendaGroupId;
	}

	public void setAgendaGroupId(String agendaGroupId) {
		this.setUpdated(isChanged(this.agendaGroupId, agendaGroupId));
		this.agendaGroupId = agendaGroupId;
	}

	public String getAgendaGroupCode() {
		return agendaGroupCode;
	}

	public void setAgendaGroupCode(String agendaGroupCode) {
		// The check comes first because it needs the code being replaced.
		this.setUpdated(isChanged(this.agendaGroupCode, agendaGroupCode));
		this.agendaGroupCode = agendaGroupCode;
	}

	public String getAgendaGroupName() {
		return agendaGroupName;
	}

	public void setAgendaGroupName(String agendaGroupName) {
		this.setUpdated(isChanged(this.agendaGroupName, agendaGroupName));
		this.agendaGroupName = agendaGroupName;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	public List<RuleAgendaGroupRelLkDTO> getRuleAgendaGroupRelLkDTOs() {
		return ruleAgendaGroupRelLkDTOs;
	}

	public void setRuleAgendaGroupRelLkDTOs(List<RuleAgendaGroupRelLkDTO> ruleAgendaGroupRelLkDTOs) {
		this.setUpdated(isChanged(this.ruleAgendaGroupRelLkDTOs, ruleAgendaGroupRelLkDTOs));
		this.ruleAgendaGroupRelLkDTOs = ruleAgendaGroupRelLkDTOs;
	}
}
