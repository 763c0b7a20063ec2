/*
 * A flow group lookup record with key, code, name and CDS version; agenda and activation group
 * relations point at it. Setters check for a change before assigning.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleFlowGroupLkDTO extends BaseDTO {

	private static final long serialVersionUID = 6568581141273039753L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String flowGroupId;

	/**
	 * Relations hold the whole object, so this code is read from here rather than copied into
	 * them.
	 */
	private String flowGroupCode;

	private String flowGroupName;

	private CdsVersionDTO cdsVersionDTO;

	public String getFlowGroupId() {
		return flowGroupId;
	}

	public void setFlowGroupId(String flowGroupId) {
		this.setUpdated(isChanged(this.flowGroupId, flowGroupId));
		this.flowGroupId = flowGroupId;
	}

	public String getFlowGroupCode() {
		return flowGroupCode;
	}

	public void setFlowGroupCode(String flowGroupCode) {
		this.setUpdated(isChanged(this.flowGroupCode, flowGroupCode));
		this.flowGroupCode = flowGroupCode;
	}

	public String getFlowGroupName() {
		return flowGroupName;
	}

	public void setFlowGroupName(String flowGroupName) {
		this.setUpdated(isChanged(this.flowGroupName, flowGroupName));
		this.flowGroupName = flowGroupName;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}
}
