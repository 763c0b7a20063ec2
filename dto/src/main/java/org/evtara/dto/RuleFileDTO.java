/*
 * Names one rule file by file and folder name and ties it to a CdsVersionDTO, keyed by a generated
 * ruleFileId; RuleDTO points to it. Setters flag changes in BaseDTO before storing.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class RuleFileDTO extends BaseDTO {

	private static final long serialVersionUID = 393143515607798169L;

	/**
	 * Key for BaseDTO equality; until it is set, two rule files are equal only if they are the
	 * same instance.
	 */
	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String ruleFileId;

	private String fileName;

	private String folderName;

	/**
	 * Compared by versionId when set, so an equal-keyed instance counts as unchanged.
	 */
	private CdsVersionDTO cdsVersionDTO;

	public String getRuleFileId() {
		return ruleFileId;
	}

	public void setRuleFileId(String ruleFileId) {
		this.setUpdated(isChanged(this.ruleFileId, ruleFileId));
		this.ruleFileId = ruleFileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.setUpdated(isChanged(this.fileName, fileName));
		this.fileName = fileName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.setUpdated(isChanged(this.folderName, folderName));
		this.folderName = folderName;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}
}
