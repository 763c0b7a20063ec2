/*
 * Binds one DSL resource lookup to a rule, with its own level, prefix, suffix and sort sequence,
 * links to other rule DSL resources, and the values filled into the resource's variables. RuleDTO
 * orders these by sortSequence. The sorted getRuleDslResourceRelDTOs orders the links by the sort
 * sequence of the resources they point to. Setters flag changes in BaseDTO before storing.
 */
package org.evtara.dto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.GenerationSource;

public class RuleDslResourceDTO extends BaseDTO {

	private static final long serialVersionUID = 5652642720119322321L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String ruleDslResourceId;

	/**
	 * Supplies the scope and level that RuleDTO filters on.
	 */
	private DslResourceLkDTO dslResourceLkDTO;

	/**
	 * Separate from the lookup's level; the filter in RuleDTO does not read this field.
	 */
	private DslLevel dslLevel;

	private String prefix;

	private String suffix;

	/**
	 * A plain int defaulting to 0, so an unset resource sorts before any resource with a positive
	 * sequence.
	 */
	private int sortSequence;

	private List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = new ArrayList<RuleDslResourceRelDTO>();

	/**
	 * Starts empty; adding through the getter does not touch the updated flag.
	 */
	private List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = new ArrayList<RuleDslResourceValueDTO>();

	public String getRuleDslResourceId() {
		return ruleDslResourceId;
	}

	public void setRuleDslResourceId(String ruleDslResourceId) {
		this.setUpdated(isChanged(this.ruleDslResourceId, ruleDslResourceId));
		this.ruleDslResourceId = ruleDslResourceId;
	}

	public DslResourceLkDTO getDslResourceLkDTO() {
		return dslResourceLkDTO;
	}

	public void setDslResourceLkDTO(DslResourceLkDTO dslResourceLkDTO) {
		this.setUpdated(isChanged(this.dslResourceLkDTO, dslResourceLkDTO));
		this.dslResourceLkDTO = dslResourceLkDTO;
	}

	public DslLevel getDslLevel() {
		return dslLevel;
	}

	public void setDslLevel(DslLevel dslLevel) {
		this.setUpdated(isChanged(this.dslLevel, dslLevel));
		this.dslLevel = dslLevel;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.setUpdated(isChanged(this.prefix, prefix));
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.setUpdated(isChanged(this.suffix, suffix));
		this.suffix = suffix;
	}

	public int getSortSequence() {
		return sortSequence;
	}

	public void setSortSequence(int sortSequence) {
		this.setUpdated(isChanged(this.sortSequence, sortSequence));
		this.sortSequence = sortSequence;
	}

	public List<RuleDslResourceRelDTO> getRuleDslResourceRelDTOs() {
		return ruleDslResourceRelDTOs;
	}

	public void setRuleDslResourceRelDTOs(List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs) {
		this.setUpdated(isChanged(this.ruleDslResourceRelDTOs, ruleDslResourceRelDTOs));
		this.ruleDslResourceRelDTOs = ruleDslResourceRelDTOs;
	}

	public List<RuleDslResourceValueDTO> getRuleDslResourceValueDTOs() {
		return ruleDslResourceValueDTOs;
	}

	public void setRuleDslResourceValueDTOs(List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs) {
		this.setUpdated(isChanged(this.ruleDslResourceValueDTOs, ruleDslResourceValueDTOs));
		this.ruleDslResourceValueDTOs = ruleDslResourceValueDTOs;
	}

	/**
	 * The relations to SubLevel resources; sorted, in the sort sequence of those resources.
	 */
	public List<RuleDslResourceRelDTO> getRuleDslResourceRelDTOs(boolean sorted) {
		// Copying first keeps the stored list's order intact whether or not sorting follows; with
		// sorted false, the copy keeps the stored order.
		List<RuleDslResourceRelDTO> sortedRuleDslResourceRelDTOs = new ArrayList<RuleDslResourceRelDTO>(ruleDslResourceRelDTOs);
		if (sorted) {
			// Ascending by the target's sequence: links to resources with sequences 4 and 2 come
			// back as the 2 link, then the 4 link; ties keep stored order.
			sortedRuleDslResourceRelDTOs.sort(Comparator.comparingInt(rel -> rel.getRuleDslResourceDTO().getSortSequence()));
		}
		return sortedRuleDslResourceRelDTOs;
	}
}
