/*
 * One edge from a DSL resource to another: the owner keeps it in its relation list, while this
 * object names only the target resource.
 */
package org.evtara.dto.lookup;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

public class DslResourceRelLkDTO extends BaseDTO {

	private static final long serialVersionUID = 4243222138124291040L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String dslResourceRelId;

	/**
	 * The target; its exportOrder is the sort key when the owner's relations are read sorted, so
	 * it must be set before then.
	 */
	private DslResourceLkDTO dslResourceLkDTO;

	public String getDslResourceRelId() {
		return dslResourceRelId;
	}

	public void setDslResourceRelId(String dslResourceRelId) {
		this.setUpdated(isChanged(this.dslResourceRelId, dslResourceRelId));
		this.dslResourceRelId = dslResourceRelId;
	}

	public DslResourceLkDTO getDslResourceLkDTO() {
		return dslResourceLkDTO;
	}

	public void setDslResourceLkDTO(DslResourceLkDTO dslResourceLkDTO) {
		this.setUpdated(isChanged(this.dslResourceLkDTO, dslResourceLkDTO));
		this.dslResourceLkDTO = dslResourceLkDTO;
	}
}
