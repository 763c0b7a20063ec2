package org.evtara.rule.support;

import java.util.Map;
import java.util.regex.Pattern;

import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;

/**
 * Text helpers for DSL and DSLR lines, and the naming of rule variables.
 */
public class RuleUtils {

	/**
	 * A rule variable: $ and a name, as in "$patient.age > 5".
	 */
	public static final Pattern variablePattern = Pattern.compile("\\$[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * The position of the brace that closes the one at leftBracketPos, counting nested braces and
	 * passing over escaped characters; -1 when it is not closed.
	 */
	public static int getRightBracketPos(String text, int leftBracketPos) {
		int depth = 0;
		for (int pos = leftBracketPos; pos < text.length(); pos++) {
			char character = text.charAt(pos);
			if (character == '\\') {
				pos++;
			} else if (character == '{') {
				depth++;
			} else if (character == '}' && --depth == 0) {
				return pos;
			}
		}
		return -1;
	}

	public static String stripSlash(String text) {
		return text.replace("\\", "");
	}

	public static String stripSquareBrackets(String text) {
		return text.replace("[", "").replace("]", "");
	}

	/**
	 * The rule variable name of an Assign value, entered in the rule's tracker. With assign, a new
	 * name is made, $ and the variable's name, numbered from 2 when the rule has taken it already,
	 * and stored as the value; otherwise the value's label is the name.
	 */
	public static String getDslVariableName(Map<String, VariableTracker> variableTracker, DslResourceVarLkDTO dslResourceVarLkDTO,
			RuleDslResourceDTO ruleDslResourceDTO, RuleDslResourceValueDTO ruleDslResourceValueDTO, boolean assign) {
		String variableName = ruleDslResourceValueDTO.getVariableLabel();
		if (assign) {
			String baseName = "$" + dslResourceVarLkDTO.getDslResourceVarNameLkDTO().getName();
			variableName = baseName;
			for (int number = 2; variableTracker.containsKey(variableName); number++) {
				variableName = baseName + number;
			}
			ruleDslResourceValueDTO.setValue(variableName);
		}
		variableTracker.put(variableName, new VariableTracker(ruleDslResourceDTO, ruleDslResourceValueDTO));
		return variableName;
	}
}
