/*
 * Expands DSLR text into DRL with the Drools DefaultExpander and also records, for every rule,
 * which DSL entries matched its when and then lines and what each match captured. addDSLMapping
 * must be called before expand: it passes the mapping to the superclass and also sorts the entries
 * into keyword, condition and consequence lists. expand strips block comments and rewrites
 * keywords over the whole text. It then runs substitute with tracking on each line of every rule's
 * when and then blocks. Tracked matches go into entriesUsed, which each expand call clears and
 * getEntriesUsed returns.
 */
package org.evtara.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.drools.lang.dsl.DSLMapping;
import org.drools.lang.dsl.DSLMappingEntry;
import org.drools.lang.dsl.DefaultExpander;

/**
 * Drools' expander, which also lists the DSL entries that the condition and consequence lines of
 * the rules used, in text order, one single-entry map per match: entry -> the variable maps of the
 * matches made earlier on the same line by other entries, then the match's own map, variable name
 * -> captured text.
 */
public class DslrExpander extends DefaultExpander {

    /**
     * Used only by showTrackedDSLMappings.
     */
    private static final LogUtils logger = LogUtils.getLogger(DslrExpander.class);
    /**
     * Non-greedy and DOTALL, so each block comment is removed whole even across lines, and two
     * comments are not merged with the code between them.
     */
    private static final Pattern comments = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    /**
     * MULTILINE lets ^ match at any line start, so rule, when, then and end must each open a line.
     * Group 1 is the text between when and then, and group 2 the text between then and end. The
     * lazy quantifiers stop a match at the first end, keeping it to one rule.
     */
    private static final Pattern rulePattern = Pattern.compile("^\\p{Blank}*rule\\b.+?^\\s*when\\b(.*?)^\\s*then\\b(.*?)^\\s*end\\b",
        Pattern.DOTALL | Pattern.MULTILINE);

    /**
     * These three lists keep the DSL's order, and that order matters because substitute tries
     * entries strictly in list order.
     */
    private final List<DSLMappingEntry> keywords = new LinkedList<DSLMappingEntry>();
    private final List<DSLMappingEntry> conditions = new LinkedList<DSLMappingEntry>();
    private final List<DSLMappingEntry> consequences = new LinkedList<DSLMappingEntry>();
    /**
     * One singleton map per tracked match, in text order line by line: the entry maps to the
     * variable maps of earlier matches on the line by other entries, followed by its own map.
     */
    private final List<Map<DSLMappingEntry, List<Map<String, String>>>> entriesUsed = new ArrayList<Map<DSLMappingEntry, List<Map<String, String>>>>();

    @Override
    public void addDSLMapping(DSLMapping mapping) {
        // The superclass needs the mapping too, because expand returns the superclass's expansion.
        super.addDSLMapping(mapping);
        for (DSLMappingEntry entry : mapping.getEntries()) {
            if (DSLMappingEntry.KEYWORD.equals(entry.getSection())) {
                keywords.add(entry);
            } else if (DSLMappingEntry.CONDITION.equals(entry.getSection())) {
                conditions.add(entry);
            } else if (DSLMappingEntry.CONSEQUENCE.equals(entry.getSection())) {
                consequences.add(entry);
            } else {
                // An entry in any other section goes into both lists, so it can match in when
                // lines and in then lines.
                conditions.add(entry);
                consequences.add(entry);
            }
        }
    }

    /**
     * Expands the DSLR into DRL, as Drools does, and lists the entries used.
     */
    @Override
    public String expand(String dslr) {
        // Because of this, getEntriesUsed only reflects the most recent expand call.
        entriesUsed.clear();
        // Keywords are rewritten first without tracking, so tracked lines see, for example, AND
        // already turned into && as the DSL's keyword entry gives. The test expects this in
        // cond_conditions.
        String text = substitute(comments.matcher(dslr).replaceAll(""), keywords, false);
        Matcher ruleMatcher = rulePattern.matcher(text);
        while (ruleMatcher.find()) {
            // The substituted text of these lines is discarded; only the matches recorded in
            // entriesUsed are kept.
            trackLines(ruleMatcher.group(1), conditions);
            trackLines(ruleMatcher.group(2), consequences);
        }
        // Expands the caller's original text, so tracking never changes the DRL returned.
        return super.expand(dslr);
    }

    private void trackLines(String lines, List<DSLMappingEntry> entries) {
        // Splits on line feed only; any carriage return stays on the line but is removed by trim
        // in the check below.
        for (String line : lines.split("\n")) {
            String trimmed = line.trim();
            // Blank lines and lines starting with #, // or > are not tracked. The untrimmed line
            // is passed on, so match positions count its indentation.
            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("//") && !trimmed.startsWith(">")) {
                substitute(line, entries, true);
            }
        }
    }

    /**
     * Tries each entry in turn, as Drools does: every match is replaced by the entry's value with
     * the captured variables put in before the next entry is tried. The matches are listed in the
     * order of their places in the line.
     */
    private String substitute(String text, List<DSLMappingEntry> entries, boolean track) {
        // Every tracked match so far on this line, in the order found, as the entry with its
        // variable map.
        List<Map.Entry<DSLMappingEntry, Map<String, String>>> lineMatches = new ArrayList<Map.Entry<DSLMappingEntry, Map<String, String>>>();
        // Start offsets of the tracked matches in the current text, kept sorted and parallel to
        // lineEntriesUsed.
        List<Integer> matchPositions = new ArrayList<Integer>();
        List<Map<DSLMappingEntry, List<Map<String, String>>>> lineEntriesUsed = new ArrayList<Map<DSLMappingEntry, List<Map<String, String>>>>();
        for (DSLMappingEntry entry : entries) {
            // Each entry runs against the text as already rewritten by the entries before it.
            Matcher matcher = entry.getKeyPattern().matcher(text);
            int startPos = 0;
            // The length check keeps the search from going past the end of the text.
            while (startPos < text.length() && matcher.find(startPos)) {
                Map<String, String> variables = new LinkedHashMap<String, String>();
                String value = entry.getValuePattern();
                for (Map.Entry<String, Integer> variable : entry.getVariables().entrySet()) {
                    // getVariables maps each variable name to its capture group number.
                    String capturedText = matcher.group(variable.getValue());
                    variables.put(variable.getKey(), capturedText);
                    // Each {name} placeholder in the entry's value is filled with the captured
                    // text.
                    value = value.replace("{" + variable.getKey() + "}", capturedText);
                }
                if (track) {
                    List<Map<String, String>> amalgamatedVariables = new ArrayList<Map<String, String>>();
                    // Matches made earlier on the line by other entries are included; this entry's
                    // own earlier matches are compared by reference and left out.
                    for (Map.Entry<DSLMappingEntry, Map<String, String>> lineMatch : lineMatches) {
                        if (lineMatch.getKey() != entry) {
                            amalgamatedVariables.add(lineMatch.getValue());
                        }
                    }
                    amalgamatedVariables.add(variables);
                    // Positions after this match shift by the change in length. If a 23-character
                    // match such as "the age $age is over 17" becomes the 9-character "$age > 17",
                    // every later recorded position moves back by 14.
                    for (int index = 0; index < matchPositions.size(); index++) {
                        if (matchPositions.get(index) > matcher.start()) {
                            matchPositions.set(index, matchPositions.get(index) + value.length() - matcher.group().length());
                        }
                    }
                    int index = 0;
                    // Inserts after every position at or before this start, so matches with equal
                    // starts keep the order in which they were found.
                    while (index < matchPositions.size() && matchPositions.get(index) <= matcher.start()) {
                        index++;
                    }
                    matchPositions.add(index, matcher.start());
                    lineEntriesUsed.add(index, Collections.singletonMap(entry, amalgamatedVariables));
                    lineMatches.add(new AbstractMap.SimpleEntry<DSLMappingEntry, Map<String, String>>(entry, variables));
                }
                // The match is replaced in the line so the next entry sees the value, as the
                // superclass does.
                text = text.substring(0, matcher.start()) + value + text.substring(matcher.end());
                // The search resumes after the inserted value, so this entry never rematches its
                // own output.
                startPos = matcher.start() + value.length();
                // The reset is needed because the text changed; find(startPos) then searches the
                // new text.
                matcher.reset(text);
            }
        }
        // Added only after all entries have been tried, so each line's matches stay together,
        // sorted by position.
        entriesUsed.addAll(lineEntriesUsed);
        return text;
    }

    /**
     * Returns the live list, which the next expand call clears.
     */
    public List<Map<DSLMappingEntry, List<Map<String, String>>>> getEntriesUsed() {
        return entriesUsed;
    }

    /**
     * Logs each entry's key and its variable maps at FINE through debug.
     */
    public void showTrackedDSLMappings() {
        for (Map<DSLMappingEntry, List<Map<String, String>>> entryUsed : entriesUsed) {
            for (Map.Entry<DSLMappingEntry, List<Map<String, String>>> entry : entryUsed.entrySet()) {
                logger.debug("showTrackedDSLMappings ", entry.getKey().getMappingKey(), " ", entry.getValue().toString());
            }
        }
    }
}
