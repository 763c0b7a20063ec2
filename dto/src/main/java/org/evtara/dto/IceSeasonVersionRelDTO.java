/*
 * Links one season, held by its id, to one version object, as a serializable record of table
 * ice_season_version_rel in database CDS. Each setter compares the held value with the incoming
 * one and passes the result to setUpdated before storing the new value, so the update flag is
 * worked out from the old value.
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

@Table(databaseId = "CDS", name = "ice_season_version_rel", createIfMissing = true, version = 1)
@JndiReference(root = "java:global/mts/mts-ejb-ice")
@Permission(name = "ICE Season Version Relationship")
public class IceSeasonVersionRelDTO extends BaseDTO {

	private static final long serialVersionUID = 7377700222980867643L;

	/**
	 * Key of the record, with generation source AUTO.
	 */
	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String seasonVersionRelId;

	/**
	 * Required season id, whose generation source is a foreign constraint on IceSeasonDTO.
	 */
	@GeneratedValue(source = GenerationSource.FOREIGN_CONSTRAINT, sourceClass = IceSeasonDTO.class)
	@NotNull
	private String seasonId;

	/**
	 * Holds the whole referenced object rather than an id; the annotation disallows a missing
	 * reference.
	 */
	@ReferenceDTO(isNotFoundAllowed = false)
	private CdsVersionDTO cdsVersionDTO;

	public String getSeasonVersionRelId() {
		return seasonVersionRelId;
	}

	public void setSeasonVersionRelId(String seasonVersionRelId) {
		// The comparison must run before the assignment, since afterward both sides would be the
		// same value.
		this.setUpdated(isChanged(this.seasonVersionRelId, seasonVersionRelId));
		this.seasonVersionRelId = seasonVersionRelId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(String seasonId) {
		this.setUpdated(isChanged(this.seasonId, seasonId));
		this.seasonId = seasonId;
	}

	public CdsVersionDTO getCdsVersionDTO() {
		return cdsVersionDTO;
	}

	public void setCdsVersionDTO(CdsVersionDTO cdsVersionDTO) {
		this.setUpdated(isChanged(this.cdsVersionDTO, cdsVersionDTO));
		this.cdsVersionDTO = cdsVersionDTO;
	}

	public interface BySeasonId {
	}
}
