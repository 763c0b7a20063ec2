/*
 * A variable name inside a group, for a CDS version; getVarKey joins the group's name and this
 * name into the key that Assign and Refer variables write after their prefix.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.GenerationSource;

public class DslResourceVarNameLkDTO extends BaseDTO {

	private static final long serialVersionUID = 8117880294935156107L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String varNameId;

	private String name;

	/**
	 * Must be set before getVarKey runs, which reads the group's name through it.
	 */
	private DslResourceVarGroupLkDTO dslResourceVarGroupLkDTO;

	private CdsVersionDTO cdsVersionDTO;

	public String getVarNameId() {
		return varNameId;
	}

	public void setVarNameId(String varNameId) {
		this.setUpdated(isChanged(this.varNameId, varNameId));
		this.varNameId = varNameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.setUpdated(isChanged(this.name, name));
		this.name = name;
	}

	public DslResourceVarGroupLkDTO getDslResourceVarGroupLkDTO() {
		return dslResourceVarGroupLkDTO;
	}

	public void setDslResourceVarGroupLkDTO(DslResourceVarGroupLkDTO dslResourceVarGroupLkDTO) {
		this.setUpdated(isChanged(this.dslResourceVarGroupLkDTO, dslResourceVarGroupLkDTO));
		this.dslResourceVarGroupLkDTO = dslResourceVarGroupLkDTO;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	/**
	 * group_name, the key the name is looked up by.
	 */
	public String getVarKey() {
		// Group "dose" and name "next" give "dose_next"; an unset name joins as the text "null".
		return dslResourceVarGroupLkDTO.getName() + "_" + name;
	}
}
