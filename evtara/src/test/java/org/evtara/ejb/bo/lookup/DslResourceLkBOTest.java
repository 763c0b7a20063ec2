/*
 * Tests the DSL resource lookup business object: it turns DSL text into stored lookup records for
 * a version, exports them as text that reimports to the same records, rejects malformed files with
 * the file name and line number, and checks fields on add and update. Each import test makes a
 * fresh version and import job through the Beans helpers, calls importData, and reads the stored
 * records back with a query on versionId. Because each test uses its own version, records and
 * cached variable names left by other tests are not counted.
 */
package org.evtara.ejb.bo.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtara.Beans;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.FileDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.enumeration.DTOState;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.ProcessingStatus;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.ByGeneralProperties;
import org.evtara.util.DTOUtils;
import org.evtara.util.EJBUtils;
import org.junit.Test;

public class DslResourceLkBOTest {

    /**
     * Fixture with eight entries, the keyword line included. The two leading comment lines become
     * the first entry's description. The two "&linked" entries share the "- aged" sub-level entry
     * that follows them. "&eval" and "&evalChild" pair Check with the vaccine entry. Set and Reset
     * share one variable name. The doubled backslash in the Java string leaves a single \d+ in the
     * DSL text.
     */
    static final String DSL = "// The patient's name\n"
        + "// as written\n"
        + "[condition][ruleflowgroup,G&linked]There is a patient {str_name}=$p : Patient(name == {str_name})\n"
        + "[condition][ruleflowgroup,G&linked]There is a person {str_name}=$p : Person(name == {str_name})\n"
        + "[condition][ruleflowgroup,G]- aged {num_age:\\d+}=age == {num_age}\n"
        + "[condition][ruleflowgroup,G&eval]Check {cond_conditions}=eval({cond_conditions})\n"
        + "[condition][ruleflowgroup,G&evalChild]the vaccine is {dd_vaccine}=$v == {dd_vaccine}\n"
        + "[consequence][ruleflowgroup,G]Set {as_dose_next}={as_dose_next} = 1;\n"
        + "[consequence][ruleflowgroup,G]Reset {as_dose_next}={as_dose_next} = 0;\n"
        + "[keyword][]AND=&&\n";

    private final DslResourceLkBO dslResourceLkBO;

    public DslResourceLkBOTest() throws Exception {
        // The business object is looked up once per test-class instance, and JUnit 4 creates a new
        // instance for each test method.
        dslResourceLkBO = Beans.lookup(DslResourceLkBO.class);
    }

    /**
     * The query filters by versionId only, so it returns every record of that version. If nothing
     * was imported, the list is empty.
     */
    private List<DslResourceLkDTO> find(CdsVersionDTO cdsVersionDTO) throws Exception {
        DslResourceLkDTO searchCriteriaDTO = new DslResourceLkDTO();
        searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
        return dslResourceLkBO.findByQueryListMain(searchCriteriaDTO, ByGeneralProperties.class, new ArrayList<Class>(), Beans.SESSION, new PropertyBagDTO());
    }

    /**
     * Returns the first record whose name matches. It throws AssertionError, so a missing entry
     * fails the test with its name instead of causing a null dereference later.
     */
    private DslResourceLkDTO find(List<DslResourceLkDTO> dslResourceLkDTOs, String dslResourceName) {
        for (DslResourceLkDTO dslResourceLkDTO : dslResourceLkDTOs) {
            if (dslResourceLkDTO.getDslResourceName().equals(dslResourceName)) {
                return dslResourceLkDTO;
            }
        }
        throw new AssertionError(dslResourceName + " not stored");
    }

    @Test
    public void importDataStoresTheEntriesOfEachDslFile() throws Exception {
        // The DSL names rule flow group G. The first broken-file case shows that a group the
        // version lacks is rejected.
        CdsVersionDTO cdsVersionDTO = Beans.newVersion("G");
        PropertyBagDTO propertyBagDTO = Beans.importJob(cdsVersionDTO, "a.dsl", DSL);
        dslResourceLkBO.importData(Beans.SESSION, propertyBagDTO);

        List<DslResourceLkDTO> dslResourceLkDTOs = find(cdsVersionDTO);
        // Eight records, one per entry line. The comment lines add none.
        assertEquals(8, dslResourceLkDTOs.size());
        DslResourceLkDTO patient = find(dslResourceLkDTOs, "There is a patient");
        DslResourceLkDTO person = find(dslResourceLkDTOs, "There is a person");
        DslResourceLkDTO aged = find(dslResourceLkDTOs, "- aged");
        // The comment lines keep their order, are joined with a newline, and lose their leading
        // slashes and space.
        assertEquals("The patient's name\nas written", patient.getDescription());
        // Variable placeholders become positional keys. For example, {str_name} is the first
        // variable, so it becomes {1} in both the expression and the mapping.
        assertEquals("There is a patient {1}", patient.getLanguageExpression());
        assertEquals("$p : Patient(name == {1})", patient.getRuleMapping());
        assertEquals(DslScope.Condition, patient.getDslScope());
        assertEquals(List.of("G"), patient.getRuleFlowGroupCodes());
        // the linked entries share one link id and the SubLevel entry that follows them
        assertTrue(patient.isDslLinked());
        assertEquals(patient.getDslLinkId(), person.getDslLinkId());
        assertFalse(patient.isExportSubLevel());
        assertTrue(person.isExportSubLevel());
        assertEquals(aged, patient.getDslResourceRelLkDTOs().get(0).getDslResourceLkDTO());
        assertEquals(aged, person.getDslResourceRelLkDTOs().get(0).getDslResourceLkDTO());
        assertEquals(DslLevel.SubLevel, aged.getDslLevel());
        // The pattern after the colon in {num_age:\d+} is stored apart from the internal name,
        // which keeps only num_age.
        DslResourceVarLkDTO age = aged.getDslResourceVarLkDTOs().get(0);
        assertEquals("\\d+", age.getRegEx());
        assertEquals("num_age", age.getInternalName());

        DslResourceLkDTO check = find(dslResourceLkDTOs, "Check");
        assertTrue(check.isEvaluatesConditions());
        // The vaccine entry is found only through Check's relation, which shows that evalChild
        // ties it to the eval entry before it.
        DslResourceLkDTO vaccine = check.getDslResourceRelLkDTOs().get(0).getDslResourceLkDTO();
        assertEquals(DslLevel.SubLevel, vaccine.getDslLevel());
        assertEquals(DslVarType.Dropdown, vaccine.getDslResourceVarLkDTOs().get(0).getDslVarType());
        // The alias is compared in lower case, so the case of the stored list alias does not
        // matter.
        assertEquals("vaccine", vaccine.getDslResourceVarLkDTOs().get(0).getCdsListDTO().getListAlias().toLowerCase());

        // the assign variable's group and name are stored once for both entries
        DslResourceVarLkDTO next = find(dslResourceLkDTOs, "Reset").getDslResourceVarLkDTOs().get(0);
        assertEquals("as_dose_next", next.getInternalName());
        assertEquals(next.getDslResourceVarNameLkDTO(), find(dslResourceLkDTOs, "Set").getDslResourceVarLkDTOs().get(0).getDslResourceVarNameLkDTO());
        // Counts the cached variable names of this version. Since the version is new, exactly one
        // name means Set and Reset reuse a single record.
        int names = 0;
        for (DslResourceVarNameLkDTO dslResourceVarNameLkDTO : EJBUtils.getCachedMap(DslResourceVarNameLkDTO.class).values()) {
            names += dslResourceVarNameLkDTO.getCdsVersionDTO().equals(cdsVersionDTO) ? 1 : 0;
        }
        assertEquals(1, names);
        assertEquals(DslScope.Keyword, find(dslResourceLkDTOs, "AND").getDslScope());
        // Import also marks the job's file as succeeded.
        assertEquals(ProcessingStatus.SUCCESS, Beans.jobFiles(propertyBagDTO).get(0).getProcessingStatus());
    }

    @Test
    public void anExportedDslImportsToTheSameResources() throws Exception {
        CdsVersionDTO cdsVersionDTO = Beans.newVersion("G");
        dslResourceLkBO.importData(Beans.SESSION, Beans.importJob(cdsVersionDTO, "a.dsl", DSL));
        // The export returns a map from file path to file bytes. The DSL file's key includes the
        // version's version value.
        Map<String, byte[]> files = dslResourceLkBO.exportData(cdsVersionDTO, Beans.SESSION, new PropertyBagDTO());
        String dsl = new String(files.get("dsl/org.nyc.cir^ICE^" + cdsVersionDTO.getVersion() + "^dslFileName.dsl"));
        // Linked and evalChild entries are written with an extra id option after their flags, so
        // the relations can be rebuilt when the text is read back.
        assertTrue(dsl, dsl.contains("[condition][ruleflowgroup,G&linked&id,"));
        assertTrue(dsl, dsl.contains("- aged {num_age:\\d+}=age == {num_age}"));
        assertTrue(dsl, dsl.contains("[condition][ruleflowgroup,G&evalChild&id,"));

        // A second version gets the exported text, so its records can be compared with the first
        // version's.
        CdsVersionDTO otherVersionDTO = Beans.newVersion("G");
        dslResourceLkBO.importData(Beans.SESSION, Beans.importJob(otherVersionDTO, "b.dsl", dsl));
        List<DslResourceLkDTO> expected = find(cdsVersionDTO);
        List<DslResourceLkDTO> actual = find(otherVersionDTO);
        assertEquals(expected.size(), actual.size());
        // Pairs records by position, which relies on both queries returning records in the same
        // order.
        for (int index = 0; index < expected.size(); index++) {
            assertEquals(describe(expected.get(index)), describe(actual.get(index)));
        }
    }

    /**
     * Flattens a record's fields, its variables and, recursively, its sub-level records into one
     * string. A difference anywhere in the nested structure therefore shows up in a single
     * assertEquals.
     */
    private static String describe(DslResourceLkDTO dslResourceLkDTO) {
        String description = dslResourceLkDTO.getDslResourceName() + "|" + dslResourceLkDTO.getLanguageExpression()
            + "|" + dslResourceLkDTO.getRuleMapping() + "|" + dslResourceLkDTO.getDslScope() + "|" + dslResourceLkDTO.getDslLevel() + "|"
            + dslResourceLkDTO.isEvaluatesConditions() + "|" + dslResourceLkDTO.isDslLinked() + "|" + dslResourceLkDTO.isExportSubLevel() + "|"
            + dslResourceLkDTO.getRuleFlowGroupCodes();
        for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceLkDTO.getDslResourceVarLkDTOs()) {
            description += "|" + dslResourceVarLkDTO.getVarKey() + dslResourceVarLkDTO.getInternalName() + dslResourceVarLkDTO.getRegEx();
        }
        for (var dslResourceRelLkDTO : dslResourceLkDTO.getDslResourceRelLkDTOs(true)) {
            description += "|sub " + describe(dslResourceRelLkDTO.getDslResourceLkDTO());
        }
        return description;
    }

    @Test
    public void aBrokenDslFileFailsWithItsFileAndLine() throws Exception {
        String[][] cases = {
            {"[condition][ruleflowgroup,X]There is a patient=Patient()", "Rule Flow Group X does not exist in broken.dsl at line: 2"},
            {"[condition][ruleflowgroup,G]- aged {num_age}=age == {num_age}", "broken.dsl at line: 2 Error: SubLevel DSL's are listed before any TopLevel"},
            {"[condition][ruleflowgroup,G]There is a patient=Patient()\n[condition][ruleflowgroup,G&linked]- aged {num_age}=age == {num_age}",
                "broken.dsl at line: 3 Error: SubLevel Dsl's can not be linked"},
            {"[condition][ruleflowgroup,G]There is a patient {str_name=Patient()", "Invalid Dsl Syntax in broken.dsl at line: 2"},
        };
        for (String[] brokenCase : cases) {
            PropertyBagDTO propertyBagDTO = Beans.importJob(Beans.newVersion("G"), "broken.dsl", "// a comment\n" + brokenCase[0]);
            // fail throws AssertionError, not ValidationException, so a file that imports without
            // error is not swallowed by the catch.
            try {
                dslResourceLkBO.importData(Beans.SESSION, propertyBagDTO);
                fail(brokenCase[0]);
            } catch (ValidationException e) {
                // Only containment is checked, so extra text around the expected message is
                // allowed.
                assertTrue(e.getMessage(), e.getMessage().contains(brokenCase[1]));
            }
            // The file is still recorded as FAILED after the exception has propagated out of
            // importData.
            FileDTO fileDTO = Beans.jobFiles(propertyBagDTO).get(0);
            assertEquals(ProcessingStatus.FAILED, fileDTO.getProcessingStatus());
        }
    }

    @Test
    public void addAndUpdateRejectEveryMissingOrTooLongField() throws Exception {
        DslResourceLkDTO dslResourceLkDTO = new DslResourceLkDTO();
        // An empty record breaks the seven required-field rules listed here.
        Beans.assertBrokenRules(dslResourceLkBO, dslResourceLkDTO, "Dsl Resource Name is required.", "Language Expression is required.", "Rule Mapping is required.",
            "Version is required.", "Rule Flow Group is required.", "Scope is required.", "Level is required.");

        // 513 characters is one more than the 512 limit named in each message.
        String tooLong = "x".repeat(513);
        dslResourceLkDTO.setDslResourceName(tooLong);
        dslResourceLkDTO.setDescription(tooLong);
        dslResourceLkDTO.setLanguageExpression(tooLong);
        dslResourceLkDTO.setRuleMapping(tooLong);
        dslResourceLkDTO.setDslScope(DslScope.Keyword);
        dslResourceLkDTO.setDslLevel(DslLevel.TopLevel);
        dslResourceLkDTO.setCdsVersionDTO(Beans.newVersion());
        Beans.assertBrokenRules(dslResourceLkBO, dslResourceLkDTO, "Dsl Resource Name field exceeds the maximum length of 512.",
            "Dsl Resource Description field exceeds the maximum length of 512.", "Language Expression field exceeds the maximum length of 512.",
            "Rule Mapping field exceeds the maximum length of 512.");

        dslResourceLkDTO.setDslResourceName("There is a patient");
        // A null description passes, while empty strings count as missing for expression and
        // mapping.
        dslResourceLkDTO.setDescription(null);
        dslResourceLkDTO.setRuleMapping("");
        dslResourceLkDTO.setLanguageExpression("");
        Beans.assertBrokenRules(dslResourceLkBO, dslResourceLkDTO, "Language Expression is required.", "Rule Mapping is required.");
    }

    @Test
    public void addAndUpdateRejectVariablesThatDoNotMatchTheExpressionOrMapping() throws Exception {
        DslResourceLkDTO dslResourceLkDTO = new DslResourceLkDTO();
        dslResourceLkDTO.setDslResourceName("age");
        dslResourceLkDTO.setDslScope(DslScope.Keyword);
        dslResourceLkDTO.setDslLevel(DslLevel.TopLevel);
        dslResourceLkDTO.setCdsVersionDTO(Beans.newVersion());
        // The expression uses keys 1, 2 and 5, one of them written with inner spaces. The messages
        // show each key normalized to "{ n }". The mapping uses keys 1 and 3.
        dslResourceLkDTO.setLanguageExpression("age {1} and { 2 } or {5}");
        dslResourceLkDTO.setRuleMapping("age == {1} && {3}");
        // Variables 1, 2 and 4 are added. Key 1 matches the expression and the mapping, so it
        // produces no error.
        for (int varKey : new int[]{1, 2, 4}) {
            DslResourceVarLkDTO dslResourceVarLkDTO = new DslResourceVarLkDTO();
            dslResourceVarLkDTO.setVarKey(varKey);
            dslResourceLkDTO.getDslResourceVarLkDTOs().add(dslResourceVarLkDTO);
        }
        // Index 1 holds key 2. A deleted variable still named in the expression gives its own
        // error.
        DTOUtils.setDTOState(dslResourceLkDTO.getDslResourceVarLkDTOs().get(1), DTOState.DELETED);
        Beans.assertBrokenRules(dslResourceLkBO, dslResourceLkDTO,
            "The Variable Key: 2 has been deleted from the Variable List but still exist in the Language Expression: \"age { 1 } and { 2 } or { 5 }\"",
            "The Variable Key: 4 exists in the Variable List and does not exist in the Language Expression: \"age { 1 } and { 2 } or { 5 }\"",
            "The Variable Key: 5 exists in the Language Expression: \"age { 1 } and { 2 } or { 5 }\" and does not exist in the Variable List",
            "The Variable Key: 3 for Language Expression: age { 1 } and { 2 } or { 5 } exists in the Rule Mapping: 'age == { 1 } && { 3 }' and does not exist in the Variable List");
    }
}
