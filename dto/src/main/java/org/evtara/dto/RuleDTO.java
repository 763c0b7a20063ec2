/*
 * Describes one rule: its name, description, salience, dialect, export order and status, the
 * version and rule file it belongs to, its flow, activation and agenda group lookups, and its DSL
 * resources. Setters follow BaseDTO's pattern of flagging a change before storing. The scoped
 * getRuleDslResourceDTOs picks the top-level resources of one scope and returns them in a new list
 * sorted by sort sequence, leaving the stored list untouched.
 */
package org.evtara.dto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.DroolsDialect;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.GenerationSource;
import org.evtara.enumeration.Status;

public class RuleDTO extends BaseDTO {

	private static final long serialVersionUID = 2245917995920697483L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String ruleId;

	private String ruleName;

	private String description;

	/**
	 * Nullable, unlike exportOrder, which starts at 0.
	 */
	private Integer salient;

	private DroolsDialect droolsDialect;

	private int exportOrder;

	private Status status;

	/**
	 * Compared with BaseDTO.equals on set, so another instance with the same versionId counts as
	 * unchanged.
	 */
	private CdsVersionDTO cdsVersionDTO;

	private RuleFileDTO ruleFileDTO;

	private RuleFlowGroupLkDTO ruleFlowGroupLkDTO;

	private RuleActivationGroupLkDTO ruleActivationGroupLkDTO;

	private RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO;

	/**
	 * Starts empty; the no-argument getter hands out this live list, so adding through it does not
	 * set the updated flag.
	 */
	private List<RuleDslResourceDTO> ruleDslResourceDTOs = new ArrayList<RuleDslResourceDTO>();

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.setUpdated(isChanged(this.ruleId, ruleId));
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.setUpdated(isChanged(this.ruleName, ruleName));
		this.ruleName = ruleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.setUpdated(isChanged(this.description, description));
		this.description = description;
	}

	public Integer getSalient() {
		return salient;
	}

	public void setSalient(Integer salient) {
		// Integer values are compared with equals, so replacing 5 with another 5 does not mark the
		// DTO updated.
		this.setUpdated(isChanged(this.salient, salient));
		this.salient = salient;
	}

	public DroolsDialect getDroolsDialect() {
		return droolsDialect;
	}

	public void setDroolsDialect(DroolsDialect droolsDialect) {
		this.setUpdated(isChanged(this.droolsDialect, droolsDialect));
		this.droolsDialect = droolsDialect;
	}

	public int getExportOrder() {
		return exportOrder;
	}

	public void setExportOrder(int exportOrder) {
		this.setUpdated(isChanged(this.exportOrder, exportOrder));
		// The int is boxed for isChanged, so an equal value leaves the updated flag as it was.
		this.exportOrder = exportOrder;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.setUpdated(isChanged(this.status, status));
		this.status = status;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		// Swapping in a different instance with the same key flags no update, although the field
		// is still replaced.
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	public RuleFileDTO getRuleFileDTO() {
		return ruleFileDTO;
	}

	public void setRuleFileDTO(RuleFileDTO ruleFileDTO) {
		this.setUpdated(isChanged(this.ruleFileDTO, ruleFileDTO));
		this.ruleFileDTO = ruleFileDTO;
	}

	public RuleFlowGroupLkDTO getRuleFlowGroupLkDTO() {
		return ruleFlowGroupLkDTO;
	}

	public void setRuleFlowGroupLkDTO(RuleFlowGroupLkDTO ruleFlowGroupLkDTO) {
		this.setUpdated(isChanged(this.ruleFlowGroupLkDTO, ruleFlowGroupLkDTO));
		this.ruleFlowGroupLkDTO = ruleFlowGroupLkDTO;
	}

	public RuleActivationGroupLkDTO getRuleActivationGroupLkDTO() {
		return ruleActivationGroupLkDTO;
	}

	public void setRuleActivationGroupLkDTO(RuleActivationGroupLkDTO ruleActivationGroupLkDTO) {
		this.setUpdated(isChanged(this.ruleActivationGroupLkDTO, ruleActivationGroupLkDTO));
		this.ruleActivationGroupLkDTO = ruleActivationGroupLkDTO;
	}

	public RuleAgendaGroupLkDTO getRuleAgendaGroupLkDTO() {
		return ruleAgendaGroupLkDTO;
	}

	public void setRuleAgendaGroupLkDTO(RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO) {
		this.setUpdated(isChanged(this.ruleAgendaGroupLkDTO, ruleAgendaGroupLkDTO));
		this.ruleAgendaGroupLkDTO = ruleAgendaGroupLkDTO;
	}

	public List<RuleDslResourceDTO> getRuleDslResourceDTOs() {
		return ruleDslResourceDTOs;
	}

	public void setRuleDslResourceDTOs(List<RuleDslResourceDTO> ruleDslResourceDTOs) {
		// List equality is element-wise by key, so a new list holding equal DTOs in the same order
		// counts as unchanged.
		this.setUpdated(isChanged(this.ruleDslResourceDTOs, ruleDslResourceDTOs));
		this.ruleDslResourceDTOs = ruleDslResourceDTOs;
	}

	/**
	 * The TopLevel resources of the scope, in sort sequence.
	 */
	public List<RuleDslResourceDTO> getRuleDslResourceDTOs(DslScope dslScope) {
		// A fresh list, so sorting never reorders ruleDslResourceDTOs.
		List<RuleDslResourceDTO> scopeRuleDslResourceDTOs = new ArrayList<RuleDslResourceDTO>();
		for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
			// Scope and level are read from the resource's DslResourceLkDTO, not from
			// RuleDslResourceDTO's own dslLevel field.
			if (ruleDslResourceDTO.getDslResourceLkDTO().getDslScope() == dslScope
					&& ruleDslResourceDTO.getDslResourceLkDTO().getDslLevel() == DslLevel.TopLevel) {
				scopeRuleDslResourceDTOs.add(ruleDslResourceDTO);
			}
		}
		// List.sort is stable, so resources with equal sequences keep their stored order:
		// sequences 3, 1, 3 come back as 1, 3, 3 with the two 3s unswapped.
		scopeRuleDslResourceDTOs.sort(Comparator.comparingInt(RuleDslResourceDTO::getSortSequence));
		return scopeRuleDslResourceDTOs;
	}
}
