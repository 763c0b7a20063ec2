/*
 * Links one series, held by its id, to one season object, as a serializable record of table
 * ice_series_season_rel in database CDS. Every setter follows one pattern: compare the held and
 * incoming values, pass the result to setUpdated, then store the new value.
 */
package org.evtara.dto;

import javax.validation.constraints.NotNull;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.annotation.JndiReference;
import org.evtara.annotation.Permission;
import org.evtara.annotation.ReferenceDTO;
import org.evtara.annotation.Table;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;

@Table(databaseId = "CDS", name = "ice_series_season_rel", createIfMissing = true, version = 1)
@JndiReference(root = "java:global/mts/mts-ejb-ice")
@Permission(name = "ICE Series Season Relationship")
public class IceSeriesSeasonRelDTO extends BaseDTO {

	private static final long serialVersionUID = 9029984038588073003L;

	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String seriesSeasonRelId;

	/**
	 * Required series id, whose generation source is a foreign constraint on IceSeriesDTO.
	 */
	@GeneratedValue(source = GenerationSource.FOREIGN_CONSTRAINT, sourceClass = IceSeriesDTO.class)
	@NotNull
	private String seriesId;

	/**
	 * Holds the full season object, not its id; the annotation disallows a missing reference.
	 */
	@ReferenceDTO(isNotFoundAllowed = false)
	private IceSeasonDTO iceSeasonDTO;

	public String getSeriesSeasonRelId() {
		return seriesSeasonRelId;
	}

	public void setSeriesSeasonRelId(String seriesSeasonRelId) {
		this.setUpdated(isChanged(this.seriesSeasonRelId, seriesSeasonRelId));
		this.seriesSeasonRelId = seriesSeasonRelId;
	}

	public IceSeasonDTO getIceSeasonDTO() {
		return iceSeasonDTO;
	}

	public void setIceSeasonDTO(IceSeasonDTO iceSeasonDTO) {
		// Compares against the held season before replacing it; swapping these two lines would
		// compare the value with itself.
		this.setUpdated(isChanged(this.iceSeasonDTO, iceSeasonDTO));
		this.iceSeasonDTO = iceSeasonDTO;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.setUpdated(isChanged(this.seriesId, seriesId));
		this.seriesId = seriesId;
	}

	public interface BySeriesId {
	}
}
