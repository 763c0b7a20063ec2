/*
 * Holds the value given to one DSL resource variable in a rule: free text, a chosen CDS list item,
 * or a reference to a parent value. getVariableLabel follows the parent chain to the first value
 * without a parent. getVariableValue prefers the list item's DSLR text over that label.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleDslResourceValueDTO extends BaseDTO {

	private static final long serialVersionUID = 6704115266222097961L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private Integer ruleDslResourceValueId;

	private DslResourceVarLkDTO dslResourceVarLkDTO;

	private CdsListItemDTO cdsListItemDTO;

	/**
	 * When a parent is set, getVariableLabel ignores this value's own text.
	 */
	private RuleDslResourceValueDTO parentRuleDslResourceValueDTO;

	private String value;

	public Integer getRuleDslResourceValueId() {
		return ruleDslResourceValueId;
	}

	public void setRuleDslResourceValueId(Integer ruleDslResourceValueId) {
		this.setUpdated(isChanged(this.ruleDslResourceValueId, ruleDslResourceValueId));
		this.ruleDslResourceValueId = ruleDslResourceValueId;
	}

	public DslResourceVarLkDTO getDslResourceVarLkDTO() {
		return dslResourceVarLkDTO;
	}

	public void setDslResourceVarLkDTO(DslResourceVarLkDTO dslResourceVarLkDTO) {
		this.setUpdated(isChanged(this.dslResourceVarLkDTO, dslResourceVarLkDTO));
		this.dslResourceVarLkDTO = dslResourceVarLkDTO;
	}

	public CdsListItemDTO getCdsListItemDTO() {
		return cdsListItemDTO;
	}

	public void setCdsListItemDTO(CdsListItemDTO cdsListItemDTO) {
		this.setUpdated(isChanged(this.cdsListItemDTO, cdsListItemDTO));
		this.cdsListItemDTO = cdsListItemDTO;
	}

	public RuleDslResourceValueDTO getParentRuleDslResourceValueDTO() {
		return parentRuleDslResourceValueDTO;
	}

	public void setParentRuleDslResourceValueDTO(RuleDslResourceValueDTO parentRuleDslResourceValueDTO) {
		this.setUpdated(isChanged(this.parentRuleDslResourceValueDTO, parentRuleDslResourceValueDTO));
		this.parentRuleDslResourceValueDTO = parentRuleDslResourceValueDTO;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.setUpdated(isChanged(this.value, value));
		this.value = value;
	}

	/**
	 * The text the value shows: a value that refers to a parent shows its parent's label.
	 */
	public String getVariableLabel() {
		// If the parent has value "x" and no parent of its own, the label is "x" whatever this
		// value's text is; with no parent, the value itself is returned, possibly null.
		return parentRuleDslResourceValueDTO != null ? parentRuleDslResourceValueDTO.getVariableLabel() : value;
	}

	/**
	 * The DSLR value of the chosen list item, else the label.
	 */
	public String getVariableValue() {
		// A list item always wins: with item DSLR text "age" the result is "age", and the parent
		// chain is not consulted.
		return cdsListItemDTO != null ? cdsListItemDTO.getDslrValue() : getVariableLabel();
	}
}
