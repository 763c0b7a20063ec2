/*
 * Checks the rules the DTOs carry: the updated flag raised by setters, how a rule orders its
 * resources and their sub-level relations, the placeholder map of an expression, variable matching
 * by key or internal name, and list item lookup by DSLR text and version. Each test builds plain
 * DTOs in memory and asserts directly; resource() is the helper shared by the ordering test.
 */
package org.evtara.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarGroupLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.enumeration.CdsListType;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.exceptions.NotFoundException;
import org.junit.Test;

public class DtoRulesTest {

	@Test
	public void aSetterMarksTheDtoUpdatedOnlyWhenTheValueChanges() {
		IceSeasonVersionRelDTO iceSeasonVersionRelDTO = new IceSeasonVersionRelDTO();
		// Null over the initial null is no change, so the flag stays clear.
		iceSeasonVersionRelDTO.setSeasonId(null);
		assertFalse(iceSeasonVersionRelDTO.isUpdated());
		iceSeasonVersionRelDTO.setSeasonId("s1");
		assertTrue(iceSeasonVersionRelDTO.isUpdated());
		// Repeating "s1" leaves the flag set: a later unchanged value does not clear it.
		iceSeasonVersionRelDTO.setSeasonId("s1");
		assertTrue(iceSeasonVersionRelDTO.isUpdated());

		CdsVersionDTO cdsVersionDTO = new CdsVersionDTO();
		cdsVersionDTO.setVersionId("v1");
		IceSeriesSeasonRelDTO iceSeriesSeasonRelDTO = new IceSeriesSeasonRelDTO();
		iceSeriesSeasonRelDTO.setIceSeasonDTO(null);
		iceSeriesSeasonRelDTO.setSeriesId(null);
		assertFalse(iceSeriesSeasonRelDTO.isUpdated());
		iceSeasonVersionRelDTO = new IceSeasonVersionRelDTO();
		iceSeasonVersionRelDTO.setCdsVersionDTO(cdsVersionDTO);
		// A fresh DTO is flagged as soon as a version object replaces null.
		assertTrue(iceSeasonVersionRelDTO.isUpdated());
	}

	private static RuleDslResourceDTO resource(DslScope dslScope, DslLevel dslLevel, int sortSequence) {
		DslResourceLkDTO dslResourceLkDTO = new DslResourceLkDTO();
		dslResourceLkDTO.setDslScope(dslScope);
		dslResourceLkDTO.setDslLevel(dslLevel);
		// 100 minus the sequence runs export order opposite to sort sequence, 6 giving 94 and 7
		// giving 93, so a sort by one is told apart from a sort by the other.
		dslResourceLkDTO.setExportOrder(100 - sortSequence);
		RuleDslResourceDTO ruleDslResourceDTO = new RuleDslResourceDTO();
		ruleDslResourceDTO.setDslResourceLkDTO(dslResourceLkDTO);
		ruleDslResourceDTO.setSortSequence(sortSequence);
		return ruleDslResourceDTO;
	}

	@Test
	public void resourcesComeByScopeAndLevelInSortSequenceAndSubLevelsInTheirOrder() {
		RuleDTO ruleDTO = new RuleDTO();
		RuleDslResourceDTO third = resource(DslScope.Condition, DslLevel.TopLevel, 3);
		RuleDslResourceDTO first = resource(DslScope.Condition, DslLevel.TopLevel, 1);
		ruleDTO.addOrUpdateChildDTO(third);
		ruleDTO.addOrUpdateChildDTO(resource(DslScope.Consequence, DslLevel.TopLevel, 2));
		ruleDTO.addOrUpdateChildDTO(resource(DslScope.Condition, DslLevel.SubLevel, 4));
		ruleDTO.addOrUpdateChildDTO(first);
		// Added out of order among a Consequence and a SubLevel resource; only top-level Condition
		// ones come back, by sequence 1 then 3.
		assertEquals(List.of(first, third), ruleDTO.getRuleDslResourceDTOs(DslScope.Condition));

		// a child with the key of one in the list takes its place
		first.setRuleDslResourceId("r1");
		RuleDslResourceDTO replacement = resource(DslScope.Condition, DslLevel.TopLevel, 5);
		replacement.setRuleDslResourceId("r1");
		ruleDTO.addOrUpdateChildDTO(replacement);
		// Still four children, and with sequence 5 the replacement now sorts after third.
		assertEquals(4, ruleDTO.getRuleDslResourceDTOs().size());
		assertSame(replacement, ruleDTO.getRuleDslResourceDTOs(DslScope.Condition).get(1));

		// Sequence 7 goes in before 6, so the stored order differs from the order by sequence.
		for (int sortSequence : new int[]{7, 6}) {
			RuleDslResourceRelDTO ruleDslResourceRelDTO = new RuleDslResourceRelDTO();
			ruleDslResourceRelDTO.setRuleDslResourceDTO(resource(DslScope.Condition, DslLevel.SubLevel, sortSequence));
			// The rule-level relation goes to third, and a lookup relation to the same lookup
			// resource goes to third's lookup resource, so both sorted views have data.
			third.addOrUpdateChildDTO(ruleDslResourceRelDTO);
			DslResourceRelLkDTO dslResourceRelLkDTO = new DslResourceRelLkDTO();
			dslResourceRelLkDTO.setDslResourceLkDTO(ruleDslResourceRelDTO.getRuleDslResourceDTO().getDslResourceLkDTO());
			third.getDslResourceLkDTO().addOrUpdateChildDTO(dslResourceRelLkDTO);
		}
		// Sorted by sequence, 6 leads.
		assertEquals(6, third.getRuleDslResourceRelDTOs(true).get(0).getRuleDslResourceDTO().getSortSequence());
		// Unsorted, insertion order keeps 7 first.
		assertEquals(7, third.getRuleDslResourceRelDTOs(false).get(0).getRuleDslResourceDTO().getSortSequence());
		// export order 93 before 94
		assertEquals(93, third.getDslResourceLkDTO().getDslResourceRelLkDTOs(true).get(0).getDslResourceLkDTO().getExportOrder());
	}

	@Test
	public void theVariableLanguageMapHoldsTheTextBeforeEachVariableAndTheTrailingText() {
		DslResourceLkDTO dslResourceLkDTO = new DslResourceLkDTO();
		dslResourceLkDTO.setLanguageExpression("age {1} years and {2:\\d{1,3}} done");
		// Placeholder 2 carries a pattern with braces of its own, yet keys as "2".
		assertEquals(Map.of("1", "age ", "2", " years and ", "TrailingText", " done"), dslResourceLkDTO.getVariableLanguageMap());
		// Map.equals above ignores order, so the keys are copied to a list to check it.
		assertEquals(List.of("1", "2", "TrailingText"), List.copyOf(dslResourceLkDTO.getVariableLanguageMap().keySet()));
	}

	@Test
	public void aVariableMatchesItsKeyOrItsInternalName() {
		DslResourceVarLkDTO dropdown = new DslResourceVarLkDTO();
		dropdown.setVarKey(3);
		dropdown.setName("vaccine");
		dropdown.setDslVarType(DslVarType.Dropdown);
		assertTrue(dropdown.isVariableMatch("3"));
		// Case is ignored: "DD_Vaccine" matches "dd_vaccine".
		assertTrue(dropdown.isVariableMatch("DD_Vaccine"));
		// The bare name fails; the prefix is part of what is matched.
		assertFalse(dropdown.isVariableMatch("vaccine"));

		DslResourceVarGroupLkDTO dslResourceVarGroupLkDTO = new DslResourceVarGroupLkDTO();
		dslResourceVarGroupLkDTO.setName("dose");
		DslResourceVarNameLkDTO dslResourceVarNameLkDTO = new DslResourceVarNameLkDTO();
		dslResourceVarNameLkDTO.setName("next");
		dslResourceVarNameLkDTO.setDslResourceVarGroupLkDTO(dslResourceVarGroupLkDTO);
		DslResourceVarLkDTO refer = new DslResourceVarLkDTO();
		refer.setDslVarType(DslVarType.Refer);
		refer.setDslResourceVarNameLkDTO(dslResourceVarNameLkDTO);
		// Built from the linked group and name; this variable has no name of its own.
		assertEquals("ref_dose_next", refer.getInternalName());

		DslResourceVarLkDTO conditions = new DslResourceVarLkDTO();
		conditions.setDslVarType(DslVarType.Conditions);
		conditions.setName("cond_all");
		// Its key is unset, so this match comes from the name.
		assertTrue(conditions.isVariableMatch("cond_all"));
	}

	@Test
	public void aListItemIsFoundByItsDslrTextInAListThatServesTheVersion() throws Exception {
		CdsVersionDTO served = new CdsVersionDTO();
		served.setVersionId("v1");
		CdsListDTO cdsListDTO = new CdsListDTO();
		cdsListDTO.getCdsVersionDTOs().add(served);
		CdsListItemDTO concept = new CdsListItemDTO();
		concept.setDslrValue("HepB");
		concept.setItemType(CdsListType.CONCEPT);
		CdsListItemDTO number = new CdsListItemDTO();
		number.setDslrValue("5");
		cdsListDTO.getCdsListItemDTOs().add(concept);
		cdsListDTO.getCdsListItemDTOs().add(number);

		CdsVersionDTO sameVersion = new CdsVersionDTO();
		sameVersion.setVersionId("v1");
		// A different object with id v1 still counts as served; a concept item is found by its
		// value in double quotes.
		assertSame(concept, cdsListDTO.getCdsListItemDTOByValueVersion("\"HepB\"", sameVersion));
		// The untyped item matches its bare text.
		assertSame(number, cdsListDTO.getCdsListItemDTOByValueVersion("5", sameVersion));
		// Unquoted, the concept item is not found, and the answer is null rather than an
		// exception.
		assertNull(cdsListDTO.getCdsListItemDTOByValueVersion("HepB", sameVersion));
		CdsVersionDTO otherVersion = new CdsVersionDTO();
		otherVersion.setVersionId("v2");
		try {
			// An unserved version throws NotFoundException even though "HepB" is in the list.
			cdsListDTO.getCdsListItemDTOByValueVersion("\"HepB\"", otherVersion);
			fail("a list that does not serve the version");
		} catch (NotFoundException e) {
			assertTrue(e.getMessage().contains("does not serve"));
		}
	}
}
