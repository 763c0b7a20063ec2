/*
 * Imports DSLR text into a fresh version for each test through the container's RuleBO, using a
 * small DSL imported first. It checks the stored rules through describe, a one-line-per-resource
 * text. The tests also cover export round trips, DRL output, validation failures, recompilation on
 * update, and DslrExpander run directly. importDslr must run before findRules, which reads the
 * version from the property bag it returns.
 */
package org.evtara.ejb.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.evtara.Beans;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceRelDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.RuleResourceDTO;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.lookup.DslResourceLkBO;
import org.evtara.enumeration.DroolsDialect;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.ProcessingStatus;
import org.evtara.enumeration.Status;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.group.ByGeneralProperties;
import org.evtara.util.DslrExpander;
import org.evtara.util.EJBUtils;
import org.drools.lang.dsl.DSLTokenizedMappingFile;
import org.junit.Test;

public class RuleBOTest {

    /**
     * Each entry has the Drools form [section][metadata]key=value, with every condition and
     * consequence in flow group G. A {name:regex} variable only captures text matching its regex.
     * The order matters to DslrExpander, which tries entries in this order.
     */
    static final String DSL = "[condition][ruleflowgroup,G]There is an age {as_patient_age}={as_patient_age} : Integer()\n"
        + "[condition][ruleflowgroup,G]- at least {num_years:\\d+}=intValue >= {num_years}\n"
        + "[condition][ruleflowgroup,G]There is a vaccine {dd_vaccine}=String(this == {dd_vaccine})\n"
        + "[condition][ruleflowgroup,G]There is a date {as_patient_date} after {dt_date}={as_patient_date} : java.util.Date(this > \"{dt_date}\")\n"
        + "[condition][ruleflowgroup,G&eval]Evaluate {cond_conditions}=eval({cond_conditions})\n"
        + "[condition][ruleflowgroup,G&evalChild]not {ref_any_text} at all=!({ref_any_text})\n"
        + "[condition][ruleflowgroup,G&evalChild]the age {ref_younger_age:\\S+} is under {num_under:\\d+}={ref_younger_age} < {num_under}\n"
        + "[condition][ruleflowgroup,G&evalChild]the age {ref_older_age:\\S+} is over {num_over:\\d+}={ref_older_age} > {num_over}\n"
        + "[consequence][ruleflowgroup,G]Log the age {ref_patient_age}=System.out.println(\"age \" + {ref_patient_age});\n"
        + "[consequence][ruleflowgroup,G]Remind on {dt_remind}=System.out.println(\"{dt_remind}\");\n"
        + "[consequence][ruleflowgroup,G]Wait {num_days} days=System.out.println({num_days});\n"
        + "[consequence][ruleflowgroup,G]Log {str_message}=System.out.println({str_message});\n"
        + "[keyword][]AND=&&\n"
        + "[keyword][]OR=||\n";

    /**
     * Rule A has every group attribute and a two-line comment above it that becomes its
     * description. Rule B has no agenda group, dialect or comment, and both rules share the
     * activation group "act".
     */
    static final String DSLR = "package rules\n\nexpander rules.dsl\n\n"
        + "// Children with HepB\n// since 2020\n"
        + "rule \"A\"\n    ruleflow-group \"G\"\n    salience 1100\n    activation-group \"act\"\n    agenda-group \"agenda\"\n    dialect \"java\"\n"
        + "when\n"
        + "    There is an age $a\n    - at least 5\n    There is a vaccine \"HepB\"\n    There is a date $d after 01-Jan-2020\n"
        + "    Evaluate the age $a is under 18 AND the age $a is over 2\n"
        + "then\n    Log \"Give the second dose\"\n    Log the age $a\n    Remind on 05-Jan-2015\nend\n\n"
        + "rule \"B\"\n    ruleflow-group \"G\"\n    salience 1000\n    activation-group \"act\"\n"
        + "when\n    There is an age $age\n    There is a vaccine \"MMR\"\n    Evaluate the age $age is over 17 OR the age $age is under 1\n"
        + "then\n    Wait 3 days\nend\n";

    private final RuleBO ruleBO;

    public RuleBOTest() throws Exception {
        // JUnit creates an instance per test method, and every instance shares the one container.
        ruleBO = Beans.lookup(RuleBO.class);
    }

    /**
     * A new version with the DSL imported, its DSLR files imported too.
     */
    private PropertyBagDTO importDslr(String... namesAndContents) throws Exception {
        // Every call creates its own version with flow group G, so tests do not see each other's
        // rules.
        CdsVersionDTO cdsVersionDTO = Beans.newVersion("G");
        RuleResourceDTO ruleResourceDTO = new RuleResourceDTO();
        // The date entry's value uses java.util.Date, and the export test expects this resource as
        // an import line.
        ruleResourceDTO.setClassName("java.util.Date");
        ruleResourceDTO.setCdsVersionDTO(cdsVersionDTO);
        Beans.lookup(RuleResourceBO.class).addMain(ruleResourceDTO, Add.class, Beans.SESSION, new PropertyBagDTO());
        // The DSL goes in through its own job before the DSLR job is imported.
        Beans.lookup(DslResourceLkBO.class).importData(Beans.SESSION, Beans.importJob(cdsVersionDTO, "rules.dsl", DSL));
        PropertyBagDTO propertyBagDTO = Beans.importJob(cdsVersionDTO, namesAndContents);
        ruleBO.importData(Beans.SESSION, propertyBagDTO);
        return propertyBagDTO;
    }

    private List<RuleDTO> findRules(PropertyBagDTO propertyBagDTO) throws Exception {
        RuleDTO searchCriteriaDTO = new RuleDTO();
        // Only rules of this call's version are returned.
        searchCriteriaDTO.getQueryMap().put("versionId", ((CdsVersionDTO) propertyBagDTO.get("cdsVersionDTO")).getVersionId());
        List<RuleDTO> ruleDTOs = ruleBO.findByQueryListMain(searchCriteriaDTO, ByGeneralProperties.class, new ArrayList<Class>(), Beans.SESSION, new PropertyBagDTO());
        // Sorted by name, so get(0) is A and get(1) is B in the shared DSLR.
        ruleDTOs.sort((ruleDTO, otherRuleDTO) -> ruleDTO.getRuleName().compareTo(otherRuleDTO.getRuleName()));
        return ruleDTOs;
    }

    /**
     * One line a resource: its name, prefix, suffix and values, its SubLevel resources indented.
     */
    private static String describe(RuleDTO ruleDTO) {
        // A missing activation or agenda group prints as null.
        String description = ruleDTO.getRuleName() + " " + ruleDTO.getSalient() + " " + ruleDTO.getStatus() + " "
            + ruleDTO.getRuleFlowGroupLkDTO().getFlowGroupCode() + " "
            + (ruleDTO.getRuleActivationGroupLkDTO() == null ? null : ruleDTO.getRuleActivationGroupLkDTO().getActivationGroupCode()) + " "
            + (ruleDTO.getRuleAgendaGroupLkDTO() == null ? null : ruleDTO.getRuleAgendaGroupLkDTO().getAgendaGroupCode()) + " "
            + ruleDTO.getDescription() + "\n";
        // Conditions come before consequences, and each resource's SubLevel children follow it,
        // indented two spaces.
        for (DslScope dslScope : new DslScope[]{DslScope.Condition, DslScope.Consequence}) {
            for (RuleDslResourceDTO ruleDslResourceDTO : ruleDTO.getRuleDslResourceDTOs(dslScope)) {
                description += describe(ruleDslResourceDTO);
                for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceDTO.getRuleDslResourceRelDTOs(true)) {
                    description += "  " + describe(ruleDslResourceRelDTO.getRuleDslResourceDTO());
                }
            }
        }
        return description;
    }

    private static String describe(RuleDslResourceDTO ruleDslResourceDTO) {
        // A TreeMap sorts by internal name, so the printed order is stable, as in {num_under=18,
        // ref_younger_age=$age}.
        Map<String, String> values = new TreeMap<String, String>();
        for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceDTO.getRuleDslResourceValueDTOs()) {
            values.put(ruleDslResourceValueDTO.getDslResourceVarLkDTO().getInternalName(), ruleDslResourceValueDTO.getVariableValue());
        }
        return ruleDslResourceDTO.getDslResourceLkDTO().getDslResourceName() + " [" + ruleDslResourceDTO.getPrefix() + "|" + ruleDslResourceDTO.getSuffix() + "] "
            + values + "\n";
    }

    @Test
    public void importDataStoresOneRuleForEachRuleBlock() throws Exception {
        PropertyBagDTO propertyBagDTO = importDslr("a.dslr", DSLR);
        List<RuleDTO> ruleDTOs = findRules(propertyBagDTO);
        // Expected stored form: $a and $d become $age and $date, and dates change from 01-Jan-2020
        // to 01/01/2020. The eval text is stored as COND, with its two parts as children whose
        // prefix and suffix keep the joining " AND". The quotes around the Log message are
        // dropped.
        assertEquals("A 1100 ACTIVE G act agenda Children with HepB\nsince 2020\n"
            + "There is an age [null|null] {as_patient_age=$age}\n"
            + "  - at least [null|null] {num_years=5}\n"
            + "There is a vaccine [null|null] {dd_vaccine=HepB}\n"
            + "There is a date after [null|null] {as_patient_date=$date, dt_date=01/01/2020}\n"
            + "Evaluate [null|null] {cond_conditions=COND}\n"
            + "  the age is under [null| AND] {num_under=18, ref_younger_age=$age}\n"
            + "  the age is over [ |null] {num_over=2, ref_older_age=$age}\n"
            + "Log [null|null] {str_message=Give the second dose}\n"
            + "Log the age [null|null] {ref_patient_age=$age}\n"
            + "Remind on [null|null] {dt_remind=01/05/2015}\n", describe(ruleDTOs.get(0)));
        assertEquals(DroolsDialect.Java, ruleDTOs.get(0).getDroolsDialect());
        // B has no agenda group or comment, so both print null.
        assertEquals("B 1000 ACTIVE G act null null\n"
            + "There is an age [null|null] {as_patient_age=$age}\n"
            + "There is a vaccine [null|null] {dd_vaccine=MMR}\n"
            + "Evaluate [null|null] {cond_conditions=COND}\n"
            + "  the age is over [null| OR] {num_over=17, ref_older_age=$age}\n"
            + "  the age is under [ |null] {num_under=1, ref_younger_age=$age}\n"
            + "Wait days [null|null] {num_days=3}\n", describe(ruleDTOs.get(1)));
        assertEquals("a.dslr", ruleDTOs.get(0).getRuleFileDTO().getFileName());

        // the activation group is created once, linked to the flow group, and used by both rules
        RuleActivationGroupLkDTO ruleActivationGroupLkDTO = ruleDTOs.get(0).getRuleActivationGroupLkDTO();
        assertEquals(ruleActivationGroupLkDTO, ruleDTOs.get(1).getRuleActivationGroupLkDTO());
        assertEquals("G", ruleActivationGroupLkDTO.getRuleActivationGroupRelLkDTOs().get(0).getRuleFlowGroupLkDTO().getFlowGroupCode());
        int activationGroups = 0;
        // Counts the cached activation groups of this version; two rules naming "act" must still
        // give one.
        for (RuleActivationGroupLkDTO storedDTO : EJBUtils.getCachedMap(RuleActivationGroupLkDTO.class).values()) {
            activationGroups += storedDTO.getCdsVersionDTO().equals(propertyBagDTO.get("cdsVersionDTO")) ? 1 : 0;
        }
        assertEquals(1, activationGroups);
        // The job's first file is expected to end in SUCCESS.
        assertEquals(ProcessingStatus.SUCCESS, Beans.jobFiles(propertyBagDTO).get(0).getProcessingStatus());
    }

    @Test
    public void aSubLevelLineNestedInAnotherLinesValueIsStoredOnce() throws Exception {
        // The "not ... at all" value contains text that would also match the "under" entry; it
        // must be stored once, as one child holding the raw text.
        PropertyBagDTO propertyBagDTO = importDslr("n.dslr", "expander rules.dsl\nrule \"N\"\n    ruleflow-group \"G\"\n    salience 1000\nwhen\n    There is an age $a\n"
            + "    Evaluate the age $a is over 2 AND not the age $a is under 5 at all\nthen\n    Wait 1 days\nend\n");
        assertEquals("N 1000 ACTIVE G null null null\n"
            + "There is an age [null|null] {as_patient_age=$age}\n"
            + "Evaluate [null|null] {cond_conditions=COND}\n"
            + "  the age is over [null| AND] {num_over=2, ref_older_age=$age}\n"
            + "  not at all [ |null] {ref_any_text=the age $age is under 5}\n"
            + "Wait days [null|null] {num_days=1}\n", describe(findRules(propertyBagDTO).get(0)));
    }

    @Test
    public void aRuleWithoutSalienceOrWithAReferenceToNoAssignIsKeptAsWritten() throws Exception {
        // With no salience the value is null. "$x" is never assigned, so it is kept as written,
        // quotes included.
        PropertyBagDTO propertyBagDTO = importDslr("u.dslr", "expander rules.dsl\nrule \"U\"\n    ruleflow-group \"G\"\nwhen\n    There is an age $a\n"
            + "then\n    Log the age \"$x\"\nend\n");
        assertEquals("U null ACTIVE G null null null\n"
            + "There is an age [null|null] {as_patient_age=$age}\n"
            + "Log the age [null|null] {ref_patient_age=\"$x\"}\n", describe(findRules(propertyBagDTO).get(0)));
    }

    @Test
    public void aBrokenRuleFailsTheImportWithItsBrokenRule() throws Exception {
        String header = "expander rules.dsl\nrule \"R\"\n    ruleflow-group \"G\"\n    salience 1000\n";
        String body = "when\n    There is an age $a\nthen\n    Wait 1 days\nend\n";
        // Each case pairs DSLR text with a fragment of the expected message. The cases are: an
        // unknown flow group, an activation group without a flow group, an item missing from the
        // list, the impossible date 31-Feb-2015, a non-integer day count, empty when and then
        // blocks, a file with no rule, and an unbound $b that Drools rejects.
        String[][] cases = {
            {header.replace("\"G\"", "\"X\"") + body, "Dslr RuleFlowGroup X in Rule: R referenced in r.dslr does not exist"},
            {"expander rules.dsl\nrule \"R\"\n    activation-group \"act\"\n    agenda-group \"agenda\"\n" + body,
                "Dslr ActivationGroup act in Rule: R referenced in r.dslr exist without reference to a RuleFlowGroup"},
            {header + body.replace("There is an age $a", "There is a vaccine \"Polio\""), "List Item code \"Polio\" not found in cdsListDTO"},
            {header + body.replace("Wait 1 days", "Remind on 31-Feb-2015"), "Unable to format Date using value 31-Feb-2015"},
            {header + body.replace("Wait 1 days", "Wait 1.5 days"), "Unable to format Number using value: 1.5"},
            {header + "when\nthen\nend\n", "DslrExpander did not return any DslEntries"},
            {"package rules\n", "not a single rule imported"},
            {header + body.replace("Wait 1 days", "Wait $b days"), "Drools compilation failed"},
        };
        for (String[] brokenCase : cases) {
            try {
                importDslr("r.dslr", brokenCase[0]);
                // The AssertionError from fail is not caught by the ValidationException catch.
                fail(brokenCase[0]);
            } catch (ValidationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(brokenCase[1]));
            }
        }
    }

    @Test
    public void anExportedDslrImportsToTheSameRules() throws Exception {
        PropertyBagDTO propertyBagDTO = importDslr("a.dslr", DSLR);
        CdsVersionDTO cdsVersionDTO = (CdsVersionDTO) propertyBagDTO.get("cdsVersionDTO");
        Map<String, byte[]> files = ruleBO.exportData(cdsVersionDTO, Beans.SESSION, new PropertyBagDTO());
        // A new version with no rules exports an empty map.
        assertEquals(Map.of(), ruleBO.exportData(Beans.newVersion(), Beans.SESSION, new PropertyBagDTO()));
        assertEquals(List.of("rules/a.dslr"), List.copyOf(files.keySet()));
        String dslr = new String(files.get("rules/a.dslr"));
        // The export writes a package and expander name built from the version, an import of the
        // Date resource, and the comment lines above rule A.
        assertTrue(dslr, dslr.contains("package org.nyc.cir.ICE_v" + cdsVersionDTO.getVersion() + "\n\nimport java.util.Date\n\n"
            + "expander org.nyc.cir^ICE^" + cdsVersionDTO.getVersion() + "^dslFileName.dsl\n\n// Children with HepB\n// since 2020\nrule \"A\"\n"));
        // The eval text is rebuilt from its children with the stored " OR " suffix.
        assertTrue(dslr, dslr.contains("    Evaluate the age $age is over 17  OR    the age $age is under 1\n"));

        // Reimporting the exported text into another new version must give identical descriptions.
        PropertyBagDTO otherPropertyBagDTO = importDslr("a.dslr", dslr);
        List<RuleDTO> ruleDTOs = findRules(propertyBagDTO);
        List<RuleDTO> otherRuleDTOs = findRules(otherPropertyBagDTO);
        assertEquals(describe(ruleDTOs.get(0)), describe(otherRuleDTOs.get(0)));
        assertEquals(describe(ruleDTOs.get(1)), describe(otherRuleDTOs.get(1)));

        RuleDTO searchCriteriaDTO = new RuleDTO();
        // Querying by B's ruleId exports only rule B.
        searchCriteriaDTO.getQueryMap().put("ruleId", ruleDTOs.get(1).getRuleId());
        String oneRule = new String(ruleBO.exportDslr(searchCriteriaDTO, ByGeneralProperties.class, Beans.SESSION));
        assertTrue(oneRule, oneRule.contains("rule \"B\"") && !oneRule.contains("rule \"A\""));
    }

    @Test
    public void exportDrlGivesTheDrlThatDroolsMakesOfTheRule() throws Exception {
        PropertyBagDTO propertyBagDTO = importDslr("a.dslr", DSLR);
        CdsVersionDTO cdsVersionDTO = (CdsVersionDTO) propertyBagDTO.get("cdsVersionDTO");
        RuleDTO searchCriteriaDTO = new RuleDTO();
        searchCriteriaDTO.getQueryMap().put("ruleId", findRules(propertyBagDTO).get(0).getRuleId());
        searchCriteriaDTO.setCdsVersionDTO(cdsVersionDTO);
        String drl = new String(ruleBO.exportDrl(searchCriteriaDTO, ByGeneralProperties.class, Beans.SESSION));
        // Checks the expanded condition lines of rule A, with variables renamed and the keyword
        // rewritten to &&.
        assertTrue(drl, drl.contains("when \n    $age : Integer(intValue >= 5)\n    String(this == \"HepB\")\n"
            + "    $date : java.util.Date(this > \"01-Jan-2020\")\n    eval($age < 18  &&    $age > 2)\n"));
        assertTrue(drl, drl.contains("    System.out.println(\"Give the second dose\");\n    System.out.println(\"age \" + $age);\n"
            + "    System.out.println(\"05-Jan-2015\");\n"));
        // The DRL keeps no expander line.
        assertFalse(drl, drl.contains("expander"));
    }

    @Test
    public void expanderListsTheEntriesUsedInTextOrderWithTheVariablesOfTheLine() throws Exception {
        DSLTokenizedMappingFile dslTokenizedMappingFile = new DSLTokenizedMappingFile();
        // Drools' tokenizer parses the DSL, and the expander runs directly without the container.
        dslTokenizedMappingFile.parseAndLoad(new java.io.StringReader(DSL));
        DslrExpander dslrExpander = new DslrExpander();
        dslrExpander.addDSLMapping(dslTokenizedMappingFile.getMapping());
        dslrExpander.expand("rule \"B\"\nwhen\n    Evaluate the age $age is over 17 OR the age $age is under 1\nthen\n    Wait 3 days\nend\n");
        assertFalse(dslrExpander.hasErrors());
        List<String> entriesUsed = new ArrayList<String>();
        for (var entryUsed : dslrExpander.getEntriesUsed()) {
            // Flattens each singleton map into "key variables" lines, with the variables sorted by
            // name.
            entryUsed.forEach((entry, variables) -> variables.forEach(map -> entriesUsed.add(entry.getMappingKey() + " " + new TreeMap<String, String>(map))));
        }
        String conditions = "{cond_conditions=the age $age is over 17 || the age $age is under 1}";
        String over = "the age {ref_older_age:\\S+} is over {num_over:\\d+} ";
        String under = "the age {ref_younger_age:\\S+} is under {num_under:\\d+} ";
        // the entries are tried in DSL order, so the second condition of the line is matched first
        assertEquals(List.of("Evaluate {cond_conditions} " + conditions, over + conditions, over + "{num_under=1, ref_younger_age=$age}",
            over + "{num_over=17, ref_older_age=$age}", under + conditions, under + "{num_under=1, ref_younger_age=$age}",
            "Wait {num_days} days {num_days=3}"), entriesUsed);
    }

    @Test
    public void addAndUpdateRejectEveryMissingOrWrongField() throws Exception {
        RuleDTO ruleDTO = new RuleDTO();
        // 999 is below the minimum salience of 1000, and 513 characters is one more than the 512
        // allowed.
        ruleDTO.setSalient(999);
        ruleDTO.setDescription("x".repeat(513));
        Beans.assertBrokenRules(ruleBO, ruleDTO, "RuleName is required.", "Rule Description field exceeds the maximum length of 512.", "Status is required.",
            "Version is required.", "Rule Flow Group is required.", "Salient must be greater or equal to 1000.");
        ruleDTO.setRuleName("x".repeat(513));
        ruleDTO.setDescription(null);
        ruleDTO.setSalient(1000);
        ruleDTO.setStatus(Status.ACTIVE);
        ruleDTO.setCdsVersionDTO(Beans.newVersion());
        // A flow group DTO with no stored row still counts as missing.
        ruleDTO.setRuleFlowGroupLkDTO(new RuleFlowGroupLkDTO());
        Beans.assertBrokenRules(ruleBO, ruleDTO, "Rule Name field exceeds the maximum length of 512.", "Rule Flow Group is required.");
    }

    @Test
    public void anUpdatedRuleIsCompiledAndADroolsErrorRejectsIt() throws Exception {
        PropertyBagDTO propertyBagDTO = importDslr("a.dslr", DSLR);
        RuleDTO ruleDTO = findRules(propertyBagDTO).get(1);
        // B's one consequence, Wait, has num_days as its first value.
        RuleDslResourceValueDTO days = ruleDTO.getRuleDslResourceDTOs(DslScope.Consequence).get(0).getRuleDslResourceValueDTOs().get(0);
        days.setValue("4");
        // A valid number is accepted, because the update compiles the rule again.
        ruleBO.updateMainNew(ruleDTO, Add.class, Beans.SESSION, new PropertyBagDTO());
        days.setValue("undefinedVariable");
        try {
            ruleBO.updateMainNew(ruleDTO, Add.class, Beans.SESSION, new PropertyBagDTO());
            fail("compiled");
        } catch (ValidationException e) {
            // The Drools message must name the unbound identifier.
            assertTrue(e.getMessage(), e.getMessage().contains("Drools compilation failed") && e.getMessage().contains("undefinedVariable"));
        }
    }

    @Test
    public void aFoundReferHasTheAssignValueOfItsRuleAsParent() throws Exception {
        RuleDTO ruleDTO = findRules(importDslr("a.dslr", DSLR)).get(0);
        // The first value of the first condition assigns $age. The first value of the second
        // consequence, Log the age, refers to it.
        RuleDslResourceValueDTO assign = ruleDTO.getRuleDslResourceDTOs(DslScope.Condition).get(0).getRuleDslResourceValueDTOs().get(0);
        RuleDslResourceValueDTO refer = ruleDTO.getRuleDslResourceDTOs(DslScope.Consequence).get(1).getRuleDslResourceValueDTOs().get(0);
        // The reference holds no value of its own; it points at the assigning value and shows its
        // label.
        assertNull(refer.getValue());
        assertEquals(assign.getRuleDslResourceValueId(), refer.getParentRuleDslResourceValueDTO().getRuleDslResourceValueId());
        assertEquals("$age", refer.getVariableLabel());
    }
}
