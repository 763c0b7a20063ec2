/*
 * Holds one DSL resource lookup record: an expression with placeholders, its scope and level, an
 * export order, a link id, a CDS version and three child lists of flow group entries, relations to
 * other resources and variables. Each setter passes the stored and the new value to the inherited
 * isChanged and hands the answer to setUpdated before assigning. The list getters return the
 * stored lists themselves, while getDslResourceRelLkDTOs(boolean) and getRuleFlowGroupCodes build
 * new lists from them. Relations point at other DslResourceLkDTO objects, and the exportOrder of
 * those targets orders the sorted relation view.
 */
package org.evtara.dto.lookup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dsl.support.DslResourceUtils;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.GenerationSource;

public class DslResourceLkDTO extends BaseDTO {

	private static final long serialVersionUID = 1572597238169086909L;

	/**
	 * An Integer key, where DslResourceRelLkDTO, DslResourceVarLkDTO and the rule group DTOs use
	 * String keys.
	 */
	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private Integer dslResourceId;

	private String dslResourceName;

	private String description;

	private String languageExpression;

	private String ruleMapping;

	private DslScope dslScope;

	private DslLevel dslLevel;

	private String dslLinkId;

	private boolean evaluatesConditions;

	private boolean exportSubLevel;

	/**
	 * The sort key of the sorted relation view, smallest first; a resource never given an order
	 * sorts with 0.
	 */
	private int exportOrder;

	private CdsVersionDTO cdsVersionDTO;

	/**
	 * The three lists start empty, so a new DTO can be iterated and copied at once; passing null
	 * to a list setter would make getRuleFlowGroupCodes or the relation copy throw.
	 */
	private List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs = new ArrayList<DslResourceFlowGroupLkDTO>();

	private List<DslResourceRelLkDTO> dslResourceRelLkDTOs = new ArrayList<DslResourceRelLkDTO>();

	private List<DslResourceVarLkDTO> dslResourceVarLkDTOs = new ArrayList<DslResourceVarLkDTO>();

	public Integer getDslResourceId() {
		return dslResourceId;
	}

	public void setDslResourceId(Integer dslResourceId) {
		// The comparison must read the stored value before it is overwritten, so these two lines
		// cannot swap; every setter in this class keeps that order.
		this.setUpdated(isChanged(this.dslResourceId, dslResourceId));
		this.dslResourceId = dslResourceId;
	}

	public String getDslResourceName() {
		return dslResourceName;
	}

	public void setDslResourceName(String dslResourceName) {
		this.setUpdated(isChanged(this.dslResourceName, dslResourceName));
		this.dslResourceName = dslResourceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.setUpdated(isChanged(this.description, description));
		this.description = description;
	}

	public String getLanguageExpression() {
		return languageExpression;
	}

	public void setLanguageExpression(String languageExpression) {
		this.setUpdated(isChanged(this.languageExpression, languageExpression));
		this.languageExpression = languageExpression;
	}

	public String getRuleMapping() {
		return ruleMapping;
	}

	public void setRuleMapping(String ruleMapping) {
		this.setUpdated(isChanged(this.ruleMapping, ruleMapping));
		this.ruleMapping = ruleMapping;
	}

	public DslScope getDslScope() {
		return dslScope;
	}

	public void setDslScope(DslScope dslScope) {
		this.setUpdated(isChanged(this.dslScope, dslScope));
		this.dslScope = dslScope;
	}

	public DslLevel getDslLevel() {
		return dslLevel;
	}

	public void setDslLevel(DslLevel dslLevel) {
		this.setUpdated(isChanged(this.dslLevel, dslLevel));
		this.dslLevel = dslLevel;
	}

	public String getDslLinkId() {
		return dslLinkId;
	}

	public void setDslLinkId(String dslLinkId) {
		this.setUpdated(isChanged(this.dslLinkId, dslLinkId));
		this.dslLinkId = dslLinkId;
	}

	public boolean isEvaluatesConditions() {
		return evaluatesConditions;
	}

	public void setEvaluatesConditions(boolean evaluatesConditions) {
		this.setUpdated(isChanged(this.evaluatesConditions, evaluatesConditions));
		this.evaluatesConditions = evaluatesConditions;
	}

	public boolean isExportSubLevel() {
		return exportSubLevel;
	}

	public void setExportSubLevel(boolean exportSubLevel) {
		this.setUpdated(isChanged(this.exportSubLevel, exportSubLevel));
		this.exportSubLevel = exportSubLevel;
	}

	public int getExportOrder() {
		return exportOrder;
	}

	public void setExportOrder(int exportOrder) {
		this.setUpdated(isChanged(this.exportOrder, exportOrder));
		this.exportOrder = exportOrder;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	public List<DslResourceFlowGroupLkDTO> getDslResourceFlowGroupLkDTOs() {
		return dslResourceFlowGroupLkDTOs;
	}

	public void setDslResourceFlowGroupLkDTOs(List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs) {
		// Only a replaced list goes through isChanged; items added to the list the getter returns
		// are not checked here.
		this.setUpdated(isChanged(this.dslResourceFlowGroupLkDTOs, dslResourceFlowGroupLkDTOs));
		this.dslResourceFlowGroupLkDTOs = dslResourceFlowGroupLkDTOs;
	}

	public List<DslResourceRelLkDTO> getDslResourceRelLkDTOs() {
		return dslResourceRelLkDTOs;
	}

	public void setDslResourceRelLkDTOs(List<DslResourceRelLkDTO> dslResourceRelLkDTOs) {
		this.setUpdated(isChanged(this.dslResourceRelLkDTOs, dslResourceRelLkDTOs));
		this.dslResourceRelLkDTOs = dslResourceRelLkDTOs;
	}

	public List<DslResourceVarLkDTO> getDslResourceVarLkDTOs() {
		return dslResourceVarLkDTOs;
	}

	public void setDslResourceVarLkDTOs(List<DslResourceVarLkDTO> dslResourceVarLkDTOs) {
		this.setUpdated(isChanged(this.dslResourceVarLkDTOs, dslResourceVarLkDTOs));
		this.dslResourceVarLkDTOs = dslResourceVarLkDTOs;
	}

	/**
	 * The relations to SubLevel resources; sorted, in the export order of those resources.
	 */
	public List<DslResourceRelLkDTO> getDslResourceRelLkDTOs(boolean sorted) {
		// A copy, so sorting never reorders the stored list, and with sorted false the caller gets
		// the stored order in a list of its own.
		List<DslResourceRelLkDTO> sortedDslResourceRelLkDTOs = new ArrayList<DslResourceRelLkDTO>(dslResourceRelLkDTOs);
		if (sorted) {
			// Each relation must have its target set, since the target's export order is read;
			// List.sort is stable, so equal orders keep stored order, and orders 94, 93 come out
			// 93, 94.
			sortedDslResourceRelLkDTOs.sort(Comparator.comparingInt(rel -> rel.getDslResourceLkDTO().getExportOrder()));
		}
		return sortedDslResourceRelLkDTOs;
	}

	public List<String> getRuleFlowGroupCodes() {
		List<String> ruleFlowGroupCodes = new ArrayList<String>();
		// One code per entry in list order, duplicates kept; an empty list gives an empty result,
		// and each entry needs its flow group set.
		for (DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO : dslResourceFlowGroupLkDTOs) {
			ruleFlowGroupCodes.add(dslResourceFlowGroupLkDTO.getRuleFlowGroupLkDTO().getFlowGroupCode());
		}
		return ruleFlowGroupCodes;
	}

	/**
	 * Linked resources share a link id and their SubLevel resources.
	 */
	public boolean isDslLinked() {
		// Spaces alone still count as a link id, since isEmpty is checked rather than blankness.
		return dslLinkId != null && !dslLinkId.isEmpty();
	}

	/**
	 * Variable key -> the expression text before it, in expression order, then "TrailingText".
	 */
	public Map<String, String> getVariableLanguageMap() {
		// For "age {1} years and {2:\d{1,3}} done" this gives 1 to "age ", 2 to " years and " and
		// TrailingText to " done": the pattern after the colon, nested braces and all, is dropped.
		return DslResourceUtils.getExpressionMap(languageExpression, true);
	}
}
