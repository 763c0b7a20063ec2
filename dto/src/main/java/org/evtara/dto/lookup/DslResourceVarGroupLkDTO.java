/*
 * Names a group of variable names for a CDS version; DslResourceVarNameLkDTO.getVarKey puts this
 * name before an underscore and the member's name.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.GenerationSource;

public class DslResourceVarGroupLkDTO extends BaseDTO {

	private static final long serialVersionUID = 2665856380474498476L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String varGroupId;

	/**
	 * Read by getVarKey of every name in the group, so group "dose" gives keys such as
	 * "dose_next", which a Refer variable turns into "ref_dose_next".
	 */
	private String name;

	private CdsVersionDTO cdsVersionDTO;

	public String getVarGroupId() {
		return varGroupId;
	}

	public void setVarGroupId(String varGroupId) {
		this.setUpdated(isChanged(this.varGroupId, varGroupId));
		this.varGroupId = varGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.setUpdated(isChanged(this.name, name));
		this.name = name;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}
}
