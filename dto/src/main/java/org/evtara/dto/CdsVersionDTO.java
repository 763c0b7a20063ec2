/*
 * A version record: a generated versionId, which BaseDTO uses as its key, and the version text,
 * each setter flagging real changes.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class CdsVersionDTO extends BaseDTO {

	private static final long serialVersionUID = 1045351111358374057L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String versionId;

	private String version;

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.setUpdated(isChanged(this.versionId, versionId));
		this.versionId = versionId;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Used in CdsListDTO's not-found message; equality ignores it.
	 */
	public void setVersion(String version) {
		this.setUpdated(isChanged(this.version, version));
		this.version = version;
	}
}
