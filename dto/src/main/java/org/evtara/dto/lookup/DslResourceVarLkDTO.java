/*
 * Describes one variable of a DSL resource: a numeric key, a type, a name, an optional pattern and
 * list, and for Assign and Refer types a link to a grouped name. getInternalName builds the name
 * the variable is written under from the type's prefix, and isVariableMatch finds the variable by
 * that name or by its key.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsListDTO;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.GenerationSource;

public class DslResourceVarLkDTO extends BaseDTO {

	private static final long serialVersionUID = 7098762617471362847L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String dslResourceVarId;

	/**
	 * Compared as text in isVariableMatch; an unset key becomes the text "null" there.
	 */
	private Integer varKey;

	private String name;

	private DslVarType dslVarType;

	private String regEx;

	private CdsListDTO cdsListDTO;

	private DslResourceVarNameLkDTO dslResourceVarNameLkDTO;

	public String getDslResourceVarId() {
		return dslResourceVarId;
	}

	public void setDslResourceVarId(String dslResourceVarId) {
		this.setUpdated(isChanged(this.dslResourceVarId, dslResourceVarId));
		this.dslResourceVarId = dslResourceVarId;
	}

	public Integer getVarKey() {
		return varKey;
	}

	public void setVarKey(Integer varKey) {
		this.setUpdated(isChanged(this.varKey, varKey));
		this.varKey = varKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.setUpdated(isChanged(this.name, name));
		this.name = name;
	}

	public DslVarType getDslVarType() {
		return dslVarType;
	}

	public void setDslVarType(DslVarType dslVarType) {
		this.setUpdated(isChanged(this.dslVarType, dslVarType));
		this.dslVarType = dslVarType;
	}

	public String getRegEx() {
		return regEx;
	}

	public void setRegEx(String regEx) {
		this.setUpdated(isChanged(this.regEx, regEx));
		this.regEx = regEx;
	}

	public CdsListDTO getCdsListDTO() {
		return cdsListDTO;
	}

	public void setCdsListDTO(CdsListDTO cdsListDTO) {
		this.setUpdated(isChanged(this.cdsListDTO, cdsListDTO));
		this.cdsListDTO = cdsListDTO;
	}

	public DslResourceVarNameLkDTO getDslResourceVarNameLkDTO() {
		return dslResourceVarNameLkDTO;
	}

	public void setDslResourceVarNameLkDTO(DslResourceVarNameLkDTO dslResourceVarNameLkDTO) {
		this.setUpdated(isChanged(this.dslResourceVarNameLkDTO, dslResourceVarNameLkDTO));
		this.dslResourceVarNameLkDTO = dslResourceVarNameLkDTO;
	}

	/**
	 * The variable's name in a DSL: prefix and name; a Conditions variable keeps its full name, an
	 * Assign or Refer variable is prefix and group_name.
	 */
	public String getInternalName() {
		// The stored name already carries the prefix, as in "cond_all".
		if (dslVarType == DslVarType.Conditions) {
			return name;
		}
		if (dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer) {
			// The variable's own name is unused here; the linked name must be set, and group
			// "dose" with name "next" gives "ref_dose_next".
			return dslVarType.getPrefix() + dslResourceVarNameLkDTO.getVarKey();
		}
		// Any other type: prefix plus name, Dropdown "vaccine" giving "dd_vaccine"; the type must
		// be set for this line to read its prefix.
		return dslVarType.getPrefix() + name;
	}

	/**
	 * True for the variable's key or its internal name, ignoring case.
	 */
	public boolean isVariableMatch(String variable) {
		// With key 3 and that Dropdown, "3" and "DD_Vaccine" match but "vaccine" does not.
		return String.valueOf(varKey).equalsIgnoreCase(variable) || getInternalName().equalsIgnoreCase(variable);
	}
}
