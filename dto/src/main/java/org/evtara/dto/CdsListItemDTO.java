/*
 * One entry of a CDS list: its generated key, the DSLR text, and the CdsListType that decides
 * whether CdsListDTO quotes that text when matching. Setters flag a change in BaseDTO before
 * storing.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.CdsListType;
import org.evtara.enumeration.GenerationSource;

public class CdsListItemDTO extends BaseDTO {

	private static final long serialVersionUID = 6931454145019129197L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String cdsListItemKey;

	/**
	 * CdsListDTO compares this with String.equals, so case and spacing must match exactly.
	 */
	private String dslrValue;

	private CdsListType itemType;

	public String getCdsListItemKey() {
		return cdsListItemKey;
	}

	public void setCdsListItemKey(String cdsListItemKey) {
		this.setUpdated(isChanged(this.cdsListItemKey, cdsListItemKey));
		this.cdsListItemKey = cdsListItemKey;
	}

	public String getDslrValue() {
		return dslrValue;
	}

	public void setDslrValue(String dslrValue) {
		this.setUpdated(isChanged(this.dslrValue, dslrValue));
		this.dslrValue = dslrValue;
	}

	public CdsListType getItemType() {
		return itemType;
	}

	public void setItemType(CdsListType itemType) {
		this.setUpdated(isChanged(this.itemType, itemType));
		this.itemType = itemType;
	}
}
