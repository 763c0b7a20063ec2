/*
 * Turns rule DTOs into Drools DSLR text and takes apart parsed DSL mapping entries. getDslrHeader
 * writes the commented description and the rule attribute lines. getDslrByDslScope writes the body
 * for one scope by calling getDslrLine for each top-level resource and each of its children,
 * passing the caller's variableTracker map down unchanged so RuleUtils.getDslVariableName sees one
 * map for the whole scope. The getXxxLkDTOMap methods narrow cached lookup maps to one CDS
 * version, while getRuleProperty and isDslrPredicate read finished rule text back.
 * getDslrPrefixAndSuffixMap and isNestedDSL both start from getMappingKeyWithValues, which fills a
 * mapping key's placeholders through getMappingKeyWithValue.
 */
package org.evtara.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceRelDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarGroupLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.enumeration.CdsListType;
import org.evtara.enumeration.DroolsDialect;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.VariableTracker;
import org.evtara.util.support.CoreConstants;
import org.drools.lang.dsl.DSLMappingEntry;

/**
 * Holds only static methods and static fields, so nothing depends on an instance; the two public
 * fields are not final, so any caller can change them for every later call.
 */
public class DslrUtils {

    private static final LogUtils logger = LogUtils.getLogger(DslrUtils.class);
    public static String dtEvaluationTime = "dt_EvaluationTime";
    /**
     * Prepended once before each top-level line and, for resources that do not evaluate
     * conditions, before each child line; getDslrByDslScope also relies on this leading whitespace
     * when deciding whether to put a space between joined conditions.
     */
    public static String indent = "    ";

    /**
     * Prefixes every line of the text with "// " and ends each with CoreConstants.NEW_LINE, so the
     * result always ends with a line break and can sit directly above the rule line; null input
     * throws NullPointerException from split.
     */
    public static String getCommentedString(String stringToComment) {
        String stringToReturn = "";
        // String.split treats NEW_LINE as a regular expression and drops trailing empty strings,
        // so trailing separators produce no extra comment lines; an empty input yields one empty
        // element and so a bare "// " line.
        String[] lines = stringToComment.split(CoreConstants.NEW_LINE);
        if (lines == null || lines.length == 0) {
            // Reached when the text consists only of separators, because split then returns an
            // empty array; the original text is kept after a single "// " marker.
            stringToReturn = "// " + stringToComment + CoreConstants.NEW_LINE;
        } else {
            for (int i = 0; i < lines.length; i++) {
                stringToReturn += "// " + lines[i] + CoreConstants.NEW_LINE;
            }
        }
        return stringToReturn;
    }

    /**
     * Emits header lines in a fixed order: commented description, rule name, dialect,
     * ruleflow-group, salience, activation-group, agenda-group, each written only when its value
     * is present. For a rule named R with salience 10 and nothing else set, the result is the line
     * rule "R" followed by the line salience 10. No when or then part is written here;
     * getDslrByDslScope supplies the body. The finally block only logs the exit, so exceptions
     * such as one from a null ruleDTO propagate.
     */
    public static String getDslrHeader(
            RuleDTO ruleDTO) {
        final String METHODNAME = "getDslrHeader ";
        logger.logBegin(METHODNAME);

        String dslrHeader = "";
        try {
            String description = ruleDTO.getDescription();
            if (!StringUtils.isEmpty(description)) {
                dslrHeader = getCommentedString(description);
            }

            // The name goes between double quotes exactly as given, with no escaping of quotes
            // inside it.
            dslrHeader += "rule \"" + ruleDTO.getRuleName() + '"' + CoreConstants.NEW_LINE;

            // A null dialect or Java writes no dialect line, so only other dialects appear, each
            // by its code.
            if (ruleDTO.getDroolsDialect() != null
                    && ruleDTO.getDroolsDialect() != DroolsDialect.Java) {
                dslrHeader += "dialect \"" + ruleDTO.getDroolsDialect().getCode() + '"'
                        + CoreConstants.NEW_LINE;
            }

            RuleFlowGroupLkDTO ruleFlowGroupLkDTO = ruleDTO.getRuleFlowGroupLkDTO();
            if (ruleFlowGroupLkDTO != null
                    && ruleFlowGroupLkDTO.getFlowGroupCode() != null) {
                dslrHeader += "ruleflow-group \"" + ruleFlowGroupLkDTO.getFlowGroupCode() + '"'
                        + CoreConstants.NEW_LINE;
            }

            // Salience is written unquoted, the form that getRuleProperty with string=false reads
            // back as its leading digits.
            Integer salient = ruleDTO.getSalient();
            if (salient != null) {
                dslrHeader += "salience " + salient + CoreConstants.NEW_LINE;
            }

            RuleActivationGroupLkDTO ruleActivationGroupLkDTO = ruleDTO.getRuleActivationGroupLkDTO();
            if (ruleActivationGroupLkDTO != null
                    && ruleActivationGroupLkDTO.getActivationGroupCode() != null) {
                dslrHeader += "activation-group \"" + ruleActivationGroupLkDTO.getActivationGroupCode() + '"'
                        + CoreConstants.NEW_LINE;
            }

            RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO = ruleDTO.getRuleAgendaGroupLkDTO();
            if (ruleAgendaGroupLkDTO != null
                    && ruleAgendaGroupLkDTO.getAgendaGroupCode() != null) {
                dslrHeader += "agenda-group \"" + ruleAgendaGroupLkDTO.getAgendaGroupCode() + '"'
                        + CoreConstants.NEW_LINE;
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
        return dslrHeader;
    }

    /**
     * Produces the text for one scope of the rule. Each top-level resource from
     * ruleDTO.getRuleDslResourceDTOs(dslScope) becomes an indented line from getDslrLine, followed
     * by its child resources. Children of a resource whose lookup evaluates conditions are
     * appended to the parent's line, separated by spaces, and the line ends after the last child.
     * Children of any other resource each get their own indented line. An empty resource list
     * returns an empty string.
     */
    public static String getDslrByDslScope(
            RuleDTO ruleDTO,
            DslScope dslScope,
            Map<String, VariableTracker> variableTracker) throws MtsException {
        final String METHODNAME = "getDslrByDslScope ";
        logger.logBegin(METHODNAME);

        String whenOrThens = "";
        try {
            List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleDTO.getRuleDslResourceDTOs(dslScope);
            int counter;
            int size;
            for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
                // outer loop: each top level dsl resource

                whenOrThens += indent + getDslrLine(ruleDslResourceDTO, variableTracker);

                // Picks the layout for this resource's children: false puts each child on its own
                // line, true joins all children onto the parent's line.
                boolean evaluatesConditions = ruleDslResourceDTO.getDslResourceLkDTO().isEvaluatesConditions();
                // The text from getDslrLine has no line break of its own, so it is ended here when
                // children go on separate lines. For a condition-evaluating parent the break is
                // written only after its last child, so such a parent with no children gets no
                // line break at all.
                if (!evaluatesConditions) {
                    // each child goes on its own line
                    whenOrThens += CoreConstants.NEW_LINE;
                }

                List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = ruleDslResourceDTO.getRuleDslResourceRelDTOs(true);
                counter = 0;
                size = ruleDslResourceRelDTOs.size();
                for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
                    // inner loop: each child dsl resource

                    counter++;
                    if (!evaluatesConditions) {
                        whenOrThens += indent;
                    } else {
                        logger.debug(METHODNAME + "counter=" + counter + " size=" + size);
                        // Because counter never exceeds size inside this loop, the test admits
                        // every child except the first. The first child is appended directly after
                        // the parent text, which ends with a space only when the parent has a
                        // suffix, since getDslrLine adds space, suffix, space.
                        if (counter != 1
                                && counter <= size) {
                            logger.debug(METHODNAME + "whenOrThens.length()=" + whenOrThens.length()
                                    + " whenOrThens.trim().length()=" + whenOrThens.trim().length());
                            // The accumulated text differs from its trimmed form whenever it has
                            // leading or trailing whitespace. With the default four-space indent
                            // at its start this always holds, so children 2 to n each get one
                            // space. Example: parent P with suffix S and children A and B gives "
                            // P S A B" and then a line break.
                            if (whenOrThens.length() != whenOrThens.trim().length()) {
                                whenOrThens += " ";
                            }
                            logger.debug(METHODNAME + "whenOrThens.length()=" + whenOrThens.length());
                        }
                    }

                    whenOrThens += getDslrLine(ruleDslResourceRelDTO.getRuleDslResourceDTO(), variableTracker);

                    if (evaluatesConditions) {
                        // With evaluatesConditions true the line break comes only when counter
                        // reaches size, that is after the last child.
                        if (counter == size) {
                            // conditions share a single line; end it after the last one
                            whenOrThens += CoreConstants.NEW_LINE;
                        }
                    } else {
                        // one line per child
                        whenOrThens += CoreConstants.NEW_LINE;
                    }
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }

        return whenOrThens;
    }

    /**
     * Renders one resource as DSLR text. Without values it uses the lookup's language expression,
     * trimmed, with square brackets and slashes removed through RuleUtils. With values it walks
     * the lookup's map from variable name to language text. For every value whose variable lookup
     * matches a map key, it appends that language text, a space and the value formatted by
     * variable type. An entry that no value matches adds nothing, and an entry matched by two
     * values appears twice. The resource's prefix and suffix then wrap the result.
     */
    private static String getDslrLine(
            RuleDslResourceDTO ruleDslResourceDTO,
            Map<String, VariableTracker> variableTracker) throws MtsException {
        final String METHODNAME = "getDslrLine ";
        logger.logBegin(METHODNAME);

        String dslrLine = "";
        try {
            // now build the rule line code in its entirety
            if (ruleDslResourceDTO.getRuleDslResourceValueDTOs().isEmpty()) {
                // if there are no values, assume that there is no variable (it is just a line without any variables)
                dslrLine = RuleUtils.stripSlash(RuleUtils.stripSquareBrackets(StringUtils.trimLeadingTrailingSpaces(ruleDslResourceDTO.getDslResourceLkDTO().getLanguageExpression())));
            } else {
                // get a map representing the language expression that has been parsed into its variable format
                // note: there could/will be 2 or more entries in the map if more than one variable can be found
                Map<String, String> variableLanguageMap = ruleDslResourceDTO.getDslResourceLkDTO().getVariableLanguageMap();
                DslResourceVarLkDTO dslResourceVarLkDTO;
                String languageExpression;
                String variableName;
                String value;
                List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs;
                // Counts matches across the whole line rather than per map entry, and is used only
                // to decide whether a separating space goes before the next fragment.
                int counter = 0;
                for (Map.Entry<String, String> entry : variableLanguageMap.entrySet()) {
                    languageExpression = StringUtils.trimLeadingTrailingSpaces(entry.getValue());
                    variableName = entry.getKey();
                    logger.debug(METHODNAME, "variableName/languageExpression=", variableName, "/", languageExpression);
                    ruleDslResourceValueDTOs = ruleDslResourceDTO.getRuleDslResourceValueDTOs();
                    // try to get the value for the variable from the list of dsl selected variables
                    for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
                        dslResourceVarLkDTO = ruleDslResourceValueDTO.getDslResourceVarLkDTO();
                        if (dslResourceVarLkDTO.isVariableMatch(variableName)) {
                            counter++;
                            // by default value is the label selected by the user
                            value = ruleDslResourceValueDTO.getVariableLabel();

                            if (logger.isDebugEnabled()) {
                                logger.debug(METHODNAME + "before value=" + value);
                            }
                            // Each branch replaces the label according to the variable type; a
                            // type not handled here keeps the label exactly as the user selected
                            // it.
                            if (dslResourceVarLkDTO.getDslVarType() == DslVarType.Dropdown) {
                                // this type points to a cds list item dto code
                                CdsListItemDTO cdsListItemDTO = ruleDslResourceValueDTO.getCdsListItemDTO();
                                CdsListType itemType = cdsListItemDTO.getItemType();
                                // Example: a CONCEPT item whose DSLR value is C is written as "C"
                                // in double quotes, while any other item type is written bare.
                                if (itemType == CdsListType.CONCEPT) {
                                    value = '"' + ruleDslResourceValueDTO.getCdsListItemDTO().getDslrValue() + '"';
                                } else {
                                    value = ruleDslResourceValueDTO.getCdsListItemDTO().getDslrValue();
                                }
                            } else if (dslResourceVarLkDTO.getDslVarType() == DslVarType.Conditions) {
                                // conditions contribute no value of their own
                                value = "";
                            } else if (dslResourceVarLkDTO.getDslVarType() == DslVarType.String) {
                                // all string variables are to be enclosed in double quotes (")
                                value = '"' + value + '"';
                            } else if (dslResourceVarLkDTO.getDslVarType() == DslVarType.Date) {
                                // The label is read as month/day/four-digit-year and rewritten as
                                // a two-digit day, abbreviated month name and year joined by
                                // hyphens.
                                value = DateUtils.getFormattedDate(DateUtils.parseDateFromString(value, "MM/dd/yyyy"), "dd-MMM-yyyy");
                            } else if (dslResourceVarLkDTO.getDslVarType() == DslVarType.Assign) {
                                // registers the variable with the variable tracker; the label is kept as the value
                                RuleUtils.getDslVariableName(variableTracker, dslResourceVarLkDTO, ruleDslResourceDTO, ruleDslResourceValueDTO, false);
                            }

                            // Every fragment after the first is separated from the one before it
                            // by a single space.
                            if (counter > 1) {
                                dslrLine += " ";
                            }

                            // The value is trimmed, so a Conditions variable adds only its
                            // language text plus a trailing space. Example: language text "Age is"
                            // with a String label 5 gives Age is "5".
                            dslrLine += languageExpression + " " + value.trim();

                            if (logger.isDebugEnabled()) {
                                logger.debug(METHODNAME + "counter=" + counter);
                                logger.debug(METHODNAME + "after value=" + value + "/" + value.length() + " value.trim()" + value.trim() + "/" + value.trim().length());
                                logger.debug(METHODNAME + "languageExpression=" + languageExpression + "/" + languageExpression.length());
                                logger.debug(METHODNAME + "dslrLine=" + dslrLine);
                            }
                        }
                    }
                }

                // The "TrailingText" entry of the variable map is appended after all variable
                // fragments, with no separating space.
                String trailingText = variableLanguageMap.get("TrailingText");
                if (!StringUtils.isEmpty(trailingText)) {
                    dslrLine += trailingText;
                }
            }

            // The prefix is joined to the line with one space before it. The suffix is added as
            // space, suffix, space, and that trailing space is what separates the first child from
            // its parent in getDslrByDslScope.
            String prefix = ruleDslResourceDTO.getPrefix();
            if (!StringUtils.isEmpty(prefix)) {
                dslrLine = prefix + " " + dslrLine;
            }
            String suffix = ruleDslResourceDTO.getSuffix();
            if (!StringUtils.isEmpty(suffix)) {
                dslrLine += " " + suffix + " ";
            }
        } finally {
            logger.logEnd(METHODNAME);
        }

        return dslrLine;
    }

    /**
     * Narrows the cached DslResourceLkDTO map from EJBUtils to entries whose CdsVersionDTO equals
     * the argument, keyed by each entry's primary key. A new HashMap is built on every call, so
     * adding to or removing from it leaves the cached map alone, though its values are the same
     * objects the cached map returned. A cached entry with a null CdsVersionDTO throws
     * NullPointerException.
     */
    public static Map<Object, DslResourceLkDTO> getDslrResourceLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getDslrResourceLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<Object, DslResourceLkDTO> dslResourceLkDTOMap = new HashMap<Object, DslResourceLkDTO>();
        try {
            Map<Object, DslResourceLkDTO> dslResourceLkDTOCacheMap = EJBUtils.getCachedMap(DslResourceLkDTO.class);
            for (Map.Entry<Object, DslResourceLkDTO> dslResourceLkDTOEntry : dslResourceLkDTOCacheMap.entrySet()) {
                if (dslResourceLkDTOEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    dslResourceLkDTOMap.put(dslResourceLkDTOEntry.getValue().getPrimaryKey(), dslResourceLkDTOEntry.getValue());
                }
            }

        } finally {
            logger.debug(METHODNAME + "dslResourceLkDTOMap.size()=" + dslResourceLkDTOMap.size());
            logger.logEnd(METHODNAME);
        }
        return dslResourceLkDTOMap;
    }

    /**
     * Uses the same version filter as getDslrResourceLkDTOMap, keyed by flow group code. If two
     * cached groups of the version share a code, the one iterated last replaces the other, and the
     * cache's iteration order decides which one that is.
     */
    public static Map<String, RuleFlowGroupLkDTO> getRuleFlowGroupLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getRuleFlowGroupLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap = new HashMap<String, RuleFlowGroupLkDTO>();
        logger.debug(METHODNAME + "ruleFlowGroupLkDTOMap.size()=" + ruleFlowGroupLkDTOMap.size());
        try {
            Map<Object, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOCache = EJBUtils.getCachedMap(RuleFlowGroupLkDTO.class);
            for (Map.Entry<Object, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOEntry : ruleFlowGroupLkDTOCache.entrySet()) {
                if (ruleFlowGroupLkDTOEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    ruleFlowGroupLkDTOMap.put(ruleFlowGroupLkDTOEntry.getValue().getFlowGroupCode(), ruleFlowGroupLkDTOEntry.getValue());
                }
            }

        } finally {
            logger.debug(METHODNAME + "ruleFlowGroupLkDTOMap.size()=" + ruleFlowGroupLkDTOMap.size());
            logger.logEnd(METHODNAME);
        }
        return ruleFlowGroupLkDTOMap;
    }

    /**
     * Uses the same version filter, keyed by the var key, with the same rule that the last entry
     * wins for duplicate keys.
     */
    public static Map<String, DslResourceVarNameLkDTO> getDslResourceVarNameLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getDslResourceVarNameLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<String, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOMap = new HashMap<String, DslResourceVarNameLkDTO>();
        logger.debug(METHODNAME + "dslResourceVarNameLkDTOMap.size()=" + dslResourceVarNameLkDTOMap.size());
        try {
            Map<Object, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOCache = EJBUtils.getCachedMap(DslResourceVarNameLkDTO.class);
            for (Map.Entry<Object, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOCacheEntry : dslResourceVarNameLkDTOCache.entrySet()) {
                if (dslResourceVarNameLkDTOCacheEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    dslResourceVarNameLkDTOMap.put(dslResourceVarNameLkDTOCacheEntry.getValue().getVarKey(), dslResourceVarNameLkDTOCacheEntry.getValue());
                }
            }

        } finally {
            logger.debug(METHODNAME + "dslResourceVarNameLkDTOMap.size()=" + dslResourceVarNameLkDTOMap.size());
            logger.logEnd(METHODNAME);
        }
        return dslResourceVarNameLkDTOMap;
    }

    /**
     * Uses the same version filter, keyed by the variable group's name; duplicate names keep the
     * last entry iterated.
     */
    public static Map<String, DslResourceVarGroupLkDTO> getDslResourceVarGroupLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getDslResourceVarGroupLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<String, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOMap = new HashMap<String, DslResourceVarGroupLkDTO>();
        logger.debug(METHODNAME + "dslResourceVarGroupLkDTOMap.size()=" + dslResourceVarGroupLkDTOMap.size());
        try {
            Map<Object, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOCache = EJBUtils.getCachedMap(DslResourceVarGroupLkDTO.class);
            for (Map.Entry<Object, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOCacheEntry : dslResourceVarGroupLkDTOCache.entrySet()) {
                if (dslResourceVarGroupLkDTOCacheEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    dslResourceVarGroupLkDTOMap.put(dslResourceVarGroupLkDTOCacheEntry.getValue().getName(), dslResourceVarGroupLkDTOCacheEntry.getValue());
                }
            }

        } finally {
            logger.debug(METHODNAME + "dslResourceVarGroupLkDTOMap.size()=" + dslResourceVarGroupLkDTOMap.size());
            logger.logEnd(METHODNAME);
        }
        return dslResourceVarGroupLkDTOMap;
    }

    /**
     * Uses the same version filter, keyed by activation group code; duplicate codes keep the last
     * entry iterated.
     */
    public static Map<String, RuleActivationGroupLkDTO> getRuleActivationGroupLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getRuleActivationGroupLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<String, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOMap = new HashMap<String, RuleActivationGroupLkDTO>();
        try {
            Map<Object, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOCache = EJBUtils.getCachedMap(RuleActivationGroupLkDTO.class);
            for (Map.Entry<Object, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOEntry : ruleActivationGroupLkDTOCache.entrySet()) {
                if (ruleActivationGroupLkDTOEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    ruleActivationGroupLkDTOMap.put(ruleActivationGroupLkDTOEntry.getValue().getActivationGroupCode(), ruleActivationGroupLkDTOEntry.getValue());
                }
            }

        } finally {
            logger.debug(METHODNAME + "ruleActivationGroupLkDTOMap.size()=" + ruleActivationGroupLkDTOMap.size());
            logger.logEnd(METHODNAME);
        }
        return ruleActivationGroupLkDTOMap;
    }

    /**
     * Uses the same version filter, keyed by agenda group code; duplicate codes keep the last
     * entry iterated.
     */
    public static Map<String, RuleAgendaGroupLkDTO> getRuleAgendaGroupLkDTOMap(
            CdsVersionDTO cdsVersionDTO) throws MtsException, NotFoundException {
        final String METHODNAME = "getRuleAgendaGroupLkDTOMap ";
        logger.logBegin(METHODNAME);

        Map<String, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOMap = new HashMap<String, RuleAgendaGroupLkDTO>();
        try {
            Map<Object, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOCache = EJBUtils.getCachedMap(RuleAgendaGroupLkDTO.class);
            for (Map.Entry<Object, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOEntry : ruleAgendaGroupLkDTOCache.entrySet()) {
                if (ruleAgendaGroupLkDTOEntry.getValue().getCdsVersionDTO().equals(cdsVersionDTO)) {
                    ruleAgendaGroupLkDTOMap.put(ruleAgendaGroupLkDTOEntry.getValue().getAgendaGroupCode(), ruleAgendaGroupLkDTOEntry.getValue());
                }
            }

        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "ruleAgendaGroupLkDTOMap.size()=" + ruleAgendaGroupLkDTOMap.size());
            }
            logger.logEnd(METHODNAME);
        }
        return ruleAgendaGroupLkDTOMap;
    }

    /**
     * Reads the property as a quoted string value; see the three-argument form.
     */
    public static String getRuleProperty(String rule, String ruleProperty) {
        return getRuleProperty(rule, ruleProperty, true);
    }

    /**
     * Finds the first case-insensitive occurrence of ruleProperty anywhere in the rule text and
     * takes the rest of that line as the value, or returns null when the name never occurs. The
     * match is a plain substring search, so an earlier occurrence inside the description comment
     * or the rule name is found first. With string true, double and then single quotes are
     * stripped and the value trimmed; with string false, only the leading run of digits is kept.
     */
    public static String getRuleProperty(String rule, String ruleProperty, boolean string) {
        String ruleWorkspace = rule.toLowerCase();
        String propertyValue = null;
        int rulePropertyPos = ruleWorkspace.indexOf(ruleProperty.toLowerCase());
        if (rulePropertyPos >= 0) {
            propertyValue = rule.substring(rulePropertyPos + ruleProperty.length());
            int newLinePos = propertyValue.indexOf(CoreConstants.NEW_LINE);
            if (newLinePos >= 0) {
                propertyValue = propertyValue.substring(0, newLinePos);
            }
            // Example: for the line ruleflow-group "G" and property ruleflow-group, the remainder
            // ' "G"' yields G.
            if (string) {
                // strip surrounding double and single quotes
                propertyValue = StringUtils.stripNTrim(propertyValue, "\"");
                propertyValue = StringUtils.stripNTrim(propertyValue, "'");
            } else {
                // keep only the leading digits
                propertyValue = StringUtils.trimLeadingTrailingSpaces(propertyValue);
                // Example: the line salience 10 leaves " 10", trimmed to "10". A value of -5, or
                // an empty remainder, yields an empty string because the first character is not a
                // digit.
                int length = propertyValue.length();
                String numericProperty = "";
                char character;
                for (int counter = 0; counter < length; counter++) {
                    character = propertyValue.charAt(counter);
                    if (!Character.isDigit(character)) {
                        break;
                    }
                    numericProperty += character;
                }
                propertyValue = numericProperty;
            }
        }
        return propertyValue;
    }

    /**
     * Tests for the predicate without requiring it to stand alone; see the three-argument form.
     */
    public static boolean isDslrPredicate(String ruleLine, String predicate) {
        return isDslrPredicate(ruleLine, predicate, false);
    }

    /**
     * True only when the predicate appears, ignoring case, at the very start of the line, so a
     * line with leading spaces never matches. With standalone true the line must also be exactly
     * as long as the predicate, so "then" matches "THEN" but not "then x". Null arguments throw
     * NullPointerException.
     */
    public static boolean isDslrPredicate(String ruleLine, String predicate, boolean standalone) {
        final String METHODNAME = "isDslrPredicate ";
        logger.logBegin(METHODNAME);
        boolean predicateFound = false;
        try {
            // indexOf returns the first occurrence, so a line such as "x then" gives position 2
            // and false even though it contains the predicate.
            int predicatePos = ruleLine.toLowerCase().indexOf(predicate.toLowerCase());
            logger.debug(METHODNAME + "predicate=" + predicate + " predicatePos=" + predicatePos);
            if (predicatePos == 0) {
                predicateFound = true;
                if (standalone) {
                    logger.debug(METHODNAME + "ruleLine.length()=" + ruleLine.length() + " predicate.length()=" + predicate.length());
                    predicateFound = ruleLine.length() == predicate.length();
                }
            }
        } finally {
            logger.debug(METHODNAME + "predicateFound=" + predicateFound);
            logger.logEnd(METHODNAME);
        }
        return predicateFound;
    }

    /**
     * The default pattern is a character class holding only & and |, so any run of these
     * characters splits the text, including a single & or |.
     */
    public static Map<String, String> getDslrPrefixAndSuffixMap(Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry, String prefixSuffixKey) throws ValidationException {
        return getDslrPrefixAndSuffixMap(dslMapEntry, prefixSuffixKey, "[\\&\\&\\|\\|]+");
    }

    /**
     * Finds the text around the entry's own mapping key inside the first non-empty value stored
     * under prefixSuffixKey, and the logical operator that follows it. The key, with its
     * placeholders filled from the same entry, is swapped for the marker [MATCH], and the text is
     * split on operators. The piece holding the marker supplies the prefix before it and the
     * suffix after it, with the following operator appended as AND or OR. The map gets "prefix"
     * and "suffix" only when they are non-empty, and since matching runs on lowercased text both
     * come back in lower case.
     */
    public static Map<String, String> getDslrPrefixAndSuffixMap(Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry, String prefixSuffixKey, String split) throws ValidationException {
        final String METHODNAME = "getDslrPrefixAndSuffixMap ";
        Map<String, String> prefixSuffixMap = new LinkedHashMap<String, String>();
        List<Map<String, String>> amalgamatedVariables = dslMapEntry.getValue();
        String prefixSuffixValue = "";
        for (Map<String, String> amalgamatedVariable : amalgamatedVariables) {
            // A map without prefixSuffixKey makes get return null and trim throw
            // NullPointerException. The loop stops at the first non-empty value; when none is
            // non-empty, the last blank value is used, or "" for an empty list.
            prefixSuffixValue = amalgamatedVariable.get(prefixSuffixKey).trim().replaceAll(" +", " ");
            if (!StringUtils.isEmpty(prefixSuffixValue)) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "prefixSuffixValue=" + prefixSuffixValue);
                }
                break;
            }
        }
        String matchText = "[MATCH]";
        String mappingKey = getMappingKeyWithValues(dslMapEntry, false).toLowerCase();
        // The marker is inserted in upper case into lowercased text, so it cannot be confused with
        // surrounding words; replace substitutes every occurrence of the key.
        String matchedValue = prefixSuffixValue.toLowerCase().replace(mappingKey, matchText);
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "matchedValue=" + matchedValue);
        }
        String[] values = matchedValue.split(split);
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "values.length=" + values.length);
        }

        // Starts from the whole text and removes each split piece in turn. What remains is only
        // the operators, with a comma after every operator that follows a piece other than the
        // last.
        String andOrTracker = matchedValue;
        // next loop creates a list of && || separators between each match value; if there is more than one then join by comma
        int counter = 0;
        int size = values.length;
        String delimiter = ",";
        // Example: "a && ( K ) || b", with K the filled key, becomes "a && ( [MATCH] ) || b" and
        // splits into "a ", " ( [MATCH] ) " and " b". Removing the pieces leaves "&&,||", so
        // andOrList is {"&&", "||"}, and entry i is the operator that follows piece i.
        for (String value : values) {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "value=" + value);
            }
            counter++;
            int expPos = andOrTracker.indexOf(value);
            if (counter == size) {
                delimiter = "";
            }
            if (expPos >= 0) {
                // A piece found at the start is cut off with no comma, because no operator comes
                // before it.
                if (expPos == 0) {
                    andOrTracker = andOrTracker.substring(value.length());
                } else {
                    andOrTracker = andOrTracker.substring(0, expPos) + delimiter + andOrTracker.substring(expPos + value.length());
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "andOrTracker=" + andOrTracker);
        }
        String[] andOrList = andOrTracker.split(",");
        if (andOrList != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "andOrList.length=" + andOrList.length);
                for (String andOr : andOrList) {
                    logger.debug(METHODNAME + "andOr=" + andOr);
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "andOrList is null");
            }
        }

        // next loop finds the position of the value that contains the matchtext
        int matchPos;
        int valuePos = 0;
        // valuePos ends as the index of the first piece containing the marker, or values.length
        // when no piece contains it; in that case prefix and suffix stay empty and the returned
        // map is empty.
        for (String value : values) {
            matchPos = value.indexOf(matchText);
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "value=" + value);
                logger.debug(METHODNAME + "matchPos=" + matchPos);
            }
            if (matchPos >= 0) {
                break;
            }
            valuePos++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "valuePos=" + valuePos);
        }
        String andOr = "";
        // The last piece has no operator after it, so this index check leaves andOr empty for it.
        if (valuePos < andOrList.length) {
            andOr = andOrList[valuePos];
        }
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "andOr=" + andOr);
        }
        if (!StringUtils.isEmpty(andOr)) {
            // || is checked first; if present only it is replaced, otherwise && becomes AND.
            int orPos = andOr.indexOf("||");
            if (orPos >= 0) {
                andOr = andOr.replace("||", "OR");
            } else {
                int andPos = andOr.indexOf("&&");
                if (andPos >= 0) {
                    andOr = andOr.replace("&&", "AND");
                }
            }
        }
        String prefix = "";
        String suffix = "";
        if (valuePos < values.length) {
            matchedValue = values[valuePos];

            matchPos = matchedValue.indexOf(matchText);
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "matchedValue=" + matchedValue);
                logger.debug(METHODNAME + "matchPos=" + matchPos);
            }
            // Continuing the example, valuePos is 1, so prefix is " ( " and suffix is " ) "
            // followed by OR, giving " ) OR".
            prefix = matchedValue.substring(0, matchPos);
            suffix = matchedValue.substring(matchPos + matchText.length()) + andOr;
        }

        if (!StringUtils.isEmpty(prefix)) {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "prefix=" + prefix);
            }
            prefixSuffixMap.put("prefix", prefix);
        }

        if (!StringUtils.isEmpty(suffix)) {
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "suffix=" + suffix);
            }
            prefixSuffixMap.put("suffix", suffix);
        }
        return prefixSuffixMap;
    }

    /**
     * Builds the entry's mapping key with its {name} placeholders replaced by values from the
     * entry's variable maps. Spaces are collapsed and square brackets removed before substitution,
     * and all backslashes are removed afterwards, including any inside the inserted values. With
     * matchDslVariables true, only map keys equal, ignoring case, to a variable returned by the
     * DSLMappingEntry's getVariables are substituted; with false, every key of every map is tried.
     */
    public static String getMappingKeyWithValues(Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry, boolean matchDslVariables) {
        final String METHODNAME = "getMappingKeyWithValues ";
        String mappingKey = dslMapEntry.getKey().getMappingKey();
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "Original mappingKey=" + mappingKey);
        }
        mappingKey = mappingKey.trim().replaceAll(" +", " ");
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "mappingKey (consecutive spaces replaced with single space)=" + mappingKey);
        }
        mappingKey = RuleUtils.stripSquareBrackets(mappingKey);
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "mappingKey [Sq] stripped =" + mappingKey);
        }
        // Each substitution replaces only the first remaining placeholder for a key. Once that
        // placeholder is filled, later maps carrying the same key find nothing and leave the text
        // unchanged. Example: "Age is {age}" with age=5 gives "Age is 5".
        List<Map<String, String>> amalgamatedVariables = dslMapEntry.getValue();
        if (matchDslVariables) {
            Map<String, Integer> dslVariableMap = dslMapEntry.getKey().getVariables();
            for (Map.Entry<String, Integer> dslVariable : dslVariableMap.entrySet()) {
                for (Map<String, String> amalgamatedVariable : amalgamatedVariables) {
                    for (Map.Entry<String, String> amalgamatedVariableValue : amalgamatedVariable.entrySet()) {
                        if (amalgamatedVariableValue.getKey().equalsIgnoreCase(dslVariable.getKey())) {
                            mappingKey = getMappingKeyWithValue(mappingKey, amalgamatedVariableValue.getKey(), amalgamatedVariableValue.getValue());
                        }
                    }
                }
            }
        } else {
            for (Map<String, String> amalgamatedVariable : amalgamatedVariables) {
                for (Map.Entry<String, String> amalgamatedVariableValue : amalgamatedVariable.entrySet()) {
                    mappingKey = getMappingKeyWithValue(mappingKey, amalgamatedVariableValue.getKey(), amalgamatedVariableValue.getValue());
                }
            }
        }

        // remove all backslashes
        mappingKey = mappingKey.replaceAll(Pattern.quote("\\"), "");
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "mappingKey=" + mappingKey + " to return");
        }
        return mappingKey;
    }

    /**
     * Replaces the first placeholder for key in mappingKey with value, matching the key regardless
     * of case, and returns mappingKey unchanged when no placeholder is found.
     */
    private static String getMappingKeyWithValue(String mappingKey, String key, String value) {
        final String METHODNAME = "getMappingKeyWithValue ";
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "key=" + key + " value=" + value);
        }
        key = key.toLowerCase();
        String variable = "{" + key + "}";
        int varPos = mappingKey.toLowerCase().indexOf(variable);
        logger.debug(METHODNAME + "varPos=" + varPos);
        // The exact form {key} is tried first; positions found in the lowercased copy are applied
        // to the original text.
        if (varPos >= 0) {
            mappingKey = mappingKey.substring(0, varPos) + value + mappingKey.substring(varPos + variable.length());
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "mappingKey=" + mappingKey + " after variable " + variable + " is replaced with value " + value);
            }
        } else {
            // the variable may contain nested } so fall back to searching for its matching right bracket
            varPos = mappingKey.toLowerCase().indexOf("{" + key);
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "varPos=" + varPos);
            }
            // Fallback for placeholders that carry more after the name, such as a pattern
            // containing braces. The text from "{key" through the right bracket position that
            // RuleUtils.getRightBracketPos returns is replaced by the value.
            if (varPos >= 0) {
                // fallback option
                int rightBracketPos = RuleUtils.getRightBracketPos(mappingKey, varPos);
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "rightBracketPos=" + rightBracketPos);
                }
                // A negative bracket position leaves the key unchanged. Example: "Age
                // {age:\d{1,3}} yrs" with age=5 becomes "Age 5 yrs" when the returned position is
                // the brace that closes the placeholder.
                if (rightBracketPos >= 0) {
                    mappingKey = mappingKey.substring(0, varPos) + value + mappingKey.substring(rightBracketPos + 1);
                    if (logger.isDebugEnabled()) {
                        logger.debug(METHODNAME + "mappingKey=" + mappingKey + " after variable with nested } " + variable + " is replaced with value " + value);
                    }
                }
            }
        }

        return mappingKey;
    }

    /**
     * Tests whether the dsl map entry is a nested dsl contained in the top level dsl.
     *
     * @param topLevelDSL
     * @param dslMapEntry
     * @return
     */
    public static boolean isNestedDSL(
            DslResourceLkDTO topLevelDSL,
            Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry) {
        // The mapping key is filled only from variables the DSL entry declares. Each value in the
        // entry's maps is then compared with that key, ignoring case, after trimming and
        // collapsing spaces. A match for any value makes the result true and ends all three loops.
        // A top-level DSL with no variable lookups compares nothing and returns false.
        final String METHODNAME = "isNestedDSL ";
        boolean nestedDSL = false;
        String mappingKey = getMappingKeyWithValues(dslMapEntry, true);
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "mappingKey=" + mappingKey);
        }
        String nestedDslReference;
        List<DslResourceVarLkDTO> dslResourceVarLkDTOs = topLevelDSL.getDslResourceVarLkDTOs();
        List<Map<String, String>> amalgamatedVariables = dslMapEntry.getValue();
        for (Map<String, String> amalgamatedVariable : amalgamatedVariables) {
            for (Map.Entry<String, String> amalgamatedVariableValue : amalgamatedVariable.entrySet()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "amalgamatedVariableValue value.getKey()/amalgamatedVariableValue.getValue()=" + amalgamatedVariableValue.getKey() + "/" + amalgamatedVariableValue.getValue());
                }
                for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceVarLkDTOs) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(METHODNAME + "dslResourceVarLkDTO.getInternalName()=" + dslResourceVarLkDTO.getInternalName());
                    }
                    // continue skips only the current top-level variable, so the value is still
                    // compared once for every other top-level variable whose match test fails on
                    // its key.
                    if (dslResourceVarLkDTO.isVariableMatch(amalgamatedVariableValue.getKey())) {
                        continue;
                    }
                    nestedDslReference = amalgamatedVariableValue.getValue().trim().replaceAll(" +", " ");
                    if (logger.isDebugEnabled()) {
                        logger.debug(METHODNAME + "nestedDslReference=" + nestedDslReference);
                    }
                    if (mappingKey.equalsIgnoreCase(nestedDslReference)) {
                        // the variable value references the mapping key (case insensitive)
                        nestedDSL = true;
                        break;
                    }
                }
                if (nestedDSL) {
                    break;
                }
            }
            if (nestedDSL) {
                break;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "nestedDSL=" + nestedDSL);
        }

        return nestedDSL;
    }
}
