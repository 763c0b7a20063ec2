/*
 * Holds a list alias, the versions the list serves and its items, and looks up an item by its DSLR
 * text for one version. Every setter reports a change to BaseDTO's sticky updated flag before
 * storing the value. The lookup first checks the version against cdsVersionDTOs, then scans
 * cdsListItemDTOs in order.
 */
package org.evtara.dto;

import java.util.ArrayList;
import java.util.List;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.CdsListType;
import org.evtara.enumeration.GenerationSource;
import org.evtara.exceptions.NotFoundException;

public class CdsListDTO extends BaseDTO {

	private static final long serialVersionUID = 5130118478018109776L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String cdsListId;

	private String listAlias;

	/**
	 * Membership is tested with BaseDTO.equals, so a version matches by its versionId, not by
	 * instance.
	 */
	private List<CdsVersionDTO> cdsVersionDTOs = new ArrayList<CdsVersionDTO>();

	private List<CdsListItemDTO> cdsListItemDTOs = new ArrayList<CdsListItemDTO>();

	public String getCdsListId() {
		return cdsListId;
	}

	public void setCdsListId(String cdsListId) {
		// The comparison must read the old value before the assignment; swapping the two lines
		// would compare the new value with itself and never mark a change.
		this.setUpdated(isChanged(this.cdsListId, cdsListId));
		this.cdsListId = cdsListId;
	}

	public String getListAlias() {
		return listAlias;
	}

	public void setListAlias(String listAlias) {
		this.setUpdated(isChanged(this.listAlias, listAlias));
		this.listAlias = listAlias;
	}

	public List<CdsVersionDTO> getCdsVersionDTOs() {
		return cdsVersionDTOs;
	}

	public void setCdsVersionDTOs(List<CdsVersionDTO> cdsVersionDTOs) {
		this.setUpdated(isChanged(this.cdsVersionDTOs, cdsVersionDTOs));
		this.cdsVersionDTOs = cdsVersionDTOs;
	}

	public List<CdsListItemDTO> getCdsListItemDTOs() {
		return cdsListItemDTOs;
	}

	public void setCdsListItemDTOs(List<CdsListItemDTO> cdsListItemDTOs) {
		this.setUpdated(isChanged(this.cdsListItemDTOs, cdsListItemDTOs));
		this.cdsListItemDTOs = cdsListItemDTOs;
	}

	/**
	 * The item whose DSLR text (a CONCEPT in double quotes, any other item bare) equals the value,
	 * or null when none does.
	 *
	 * @throws NotFoundException when this list does not serve the version
	 */
	public CdsListItemDTO getCdsListItemDTOByValueVersion(String value, CdsVersionDTO cdsVersionDTO) throws NotFoundException {
		if (!cdsVersionDTOs.contains(cdsVersionDTO)) {
			throw new NotFoundException("The list " + listAlias + " does not serve version " + cdsVersionDTO.getVersion());
		}
		for (CdsListItemDTO cdsListItemDTO : cdsListItemDTOs) {
			String dslrValue = cdsListItemDTO.getDslrValue();
			// A CONCEPT item with DSLR value abc matches only the value "abc" with its quotes;
			// other item types compare bare.
			if (cdsListItemDTO.getItemType() == CdsListType.CONCEPT) {
				dslrValue = '"' + dslrValue + '"';
			}
			if (dslrValue.equals(value)) {
				return cdsListItemDTO;
			}
		}
		return null;
	}
}
