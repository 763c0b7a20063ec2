package org.evtara.dsl.support;

import java.util.LinkedHashMap;
import java.util.Map;

import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.rule.support.RuleUtils;

/**
 * Reads the variables of a DSL resource's language expression and rule mapping.
 */
public class DslResourceUtils {

	/**
	 * Variable (without its pattern) -> the text between the previous variable and it, in
	 * expression order; with trailingText, "TrailingText" -> the text after the last variable.
	 * "age {1} years{2:\d+}" gives 1 -> "age ", 2 -> " years".
	 */
	public static Map<String, String> getExpressionMap(String expression, boolean trailingText) {
		Map<String, String> expressionMap = new LinkedHashMap<String, String>();
		int textStart = 0;
		int leftBracketPos = expression.indexOf('{');
		while (leftBracketPos >= 0) {
			int rightBracketPos = RuleUtils.getRightBracketPos(expression, leftBracketPos);
			if (rightBracketPos < 0) {
				break;
			}
			String variable = expression.substring(leftBracketPos + 1, rightBracketPos);
			int colonPos = variable.indexOf(':');
			if (colonPos >= 0) {
				variable = variable.substring(0, colonPos);
			}
			expressionMap.put(variable.trim(), expression.substring(textStart, leftBracketPos));
			textStart = rightBracketPos + 1;
			leftBracketPos = expression.indexOf('{', textStart);
		}
		if (trailingText) {
			expressionMap.put("TrailingText", expression.substring(textStart));
		}
		return expressionMap;
	}

	/**
	 * "{ 1 }" becomes "{1}".
	 */
	public static String stripSpacesAroundBraces(String expression) {
		return expression.replaceAll("\\{\\s+", "{").replaceAll("\\s+\\}", "}");
	}

	/**
	 * "LANGUAGEEXPRESSION" and "RULEMAPPING" of the resource; with internalNames, each variable key
	 * {1} is replaced by the variable's internal name.
	 */
	public static Map<String, String> getLanguageExpressionRuleMappingMap(DslResourceLkDTO dslResourceLkDTO, boolean internalNames) {
		String languageExpression = dslResourceLkDTO.getLanguageExpression();
		String ruleMapping = dslResourceLkDTO.getRuleMapping();
		if (internalNames) {
			for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceLkDTO.getDslResourceVarLkDTOs()) {
				String variableKey = "{" + dslResourceVarLkDTO.getVarKey() + "}";
				String internalName = "{" + dslResourceVarLkDTO.getInternalName() + "}";
				languageExpression = languageExpression.replace(variableKey, internalName);
				ruleMapping = ruleMapping.replace(variableKey, internalName);
			}
		}
		Map<String, String> languageExpressionRuleMappingMap = new LinkedHashMap<String, String>();
		languageExpressionRuleMappingMap.put("LANGUAGEEXPRESSION", languageExpression);
		languageExpressionRuleMappingMap.put("RULEMAPPING", ruleMapping);
		return languageExpressionRuleMappingMap;
	}

	/**
	 * The language expression without its variables, spaces collapsed: "age is {1} years" gives
	 * "age is years".
	 */
	public static String getStrippedLanguageExpression(DslResourceLkDTO dslResourceLkDTO) {
		return String.join("", getExpressionMap(dslResourceLkDTO.getLanguageExpression(), true).values()).replaceAll(" +", " ").trim();
	}
}
