/*
 * Converts Drools DSL mapping entries into DslResourceLkDTO records, and renders those records
 * back into DSL lines. getDslResourceLkDTO reads the entry's section, its '&'-separated metadata
 * and its text. It then passes the entry's variables to setDslResourceVarLkDTOs, which swaps each
 * braced variable for its number, types it by prefix, and resolves dropdown lists and named
 * variables. Missing names and groups are created through the BOs and cached in maps owned by the
 * caller. getDslLine and getObjectLine write the reverse form,
 * "[scope][metadata]expression=mapping", using the metadata keys the parsers read, and
 * getMetadataMap with getDslResourceLkId recovers the stored id from metadata alone.
 */
package org.evtara.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.evtara.dsl.support.DslResourceUtils;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceFlowGroupLkDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarGroupLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.lookup.DslResourceVarGroupLkBO;
import org.evtara.ejb.bo.lookup.DslResourceVarNameLkBO;
import org.evtara.enumeration.CoreErrorCode;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.RuleErrorCode;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.rule.support.RuleUtils;
import org.evtara.util.support.CoreConstants;
import org.drools.lang.dsl.DSLMappingEntry;

/**
 * Holds no state of its own; the only shared, mutable state is the lookup maps that callers pass
 * in and that setDslResourceVarLkDTOs adds to.
 */
public class DslUtils {

	private static final LogUtils logger = LogUtils.getLogger(DslUtils.class);

	/**
	 * Splits metadata on '&' into a map that keeps item order, so "ruleflowgroup,A,B&eval&id,7"
	 * gives ruleflowgroup=[A,B], id=[7] and flags=[eval].
	 */
	private static Map<String, List<String>> getMetadataMap(String metadata) {
		Map<String, List<String>> metadataMap = new LinkedHashMap<String, List<String>>();
		final String METHODNAME = "getMetadataMap ";
		logger.logBegin(METHODNAME);
		try {
			// Each item is matched case-insensitively by substring, so any item that merely
			// contains a keyword counts as that keyword.
			String[] metadataItems = metadata.split("&");
			List<String> flagList = new ArrayList<String>();
			for (int i = 0; i < metadataItems.length; i++) {
				if (logger.isDebugEnabled()) {
					logger.debug(METHODNAME + "metadataItems[" + i + "]=" + metadataItems[i]);
				}
				// The part after the first comma is split on commas. With no comma, indexOf gives
				// -1, so the whole item, e.g. "ruleflowgroup", becomes the single value.
				if (metadataItems[i].toLowerCase().indexOf("ruleflowgroup") >= 0) {
					int commaPos = metadataItems[i].indexOf(",");
					metadataMap.put("ruleflowgroup", Arrays.asList(metadataItems[i].substring(commaPos + 1).split(",")));
				} else if (metadataItems[i].toLowerCase().indexOf("id") >= 0) {
					int commaPos = metadataItems[i].indexOf(",");
					metadataMap.put("id", Arrays.asList(metadataItems[i].substring(commaPos + 1).split(",")));
				} else if (metadataItems[i].toLowerCase().indexOf("evalchild") >= 0) {
					flagList.add("evalchild");
				} else if (metadataItems[i].toLowerCase().indexOf("eval") >= 0) {
					flagList.add("eval");
				} else if (metadataItems[i].toLowerCase().indexOf("linked") >= 0) {
					flagList.add("linked");
				}
			}
			// The flags key is only present when at least one flag item was seen.
			if (!flagList.isEmpty()) {
				metadataMap.put("flags", flagList);
			}
		} finally {
			logger.logEnd(METHODNAME);
		}
		return metadataMap;
	}

	/**
	 * Returns the first value under the id key, parsed as an Integer, e.g. 7 for
	 * "ruleflowgroup,A&id,7". Returns null when no id item exists. Integer.parseInt throws
	 * NumberFormatException for a non-numeric value.
	 */
	public static Integer getDslResourceLkId(String metadata) {
		Integer id = null;

		Map<String, List<String>> metadataMap = getMetadataMap(metadata);
		Iterator<Map.Entry<String, List<String>>> metadataIterator = metadataMap.entrySet().iterator();
		while (metadataIterator.hasNext()) {
			Map.Entry<String, List<String>> entry = metadataIterator.next();
			String key = entry.getKey();
			if (!key.equalsIgnoreCase("id")) {
				continue;
			}
			Iterator<String> valueIterator = entry.getValue().iterator();
			if (valueIterator.hasNext()) {
				String value = valueIterator.next();
				id = Integer.parseInt(value);
			}
			// Only the first id entry is read; the loop stops once it has been handled.
			break;
		}

		return id;
	}

	/**
	 * Wraps each code in a new RuleFlowGroupLkDTO whose code and name are both set to that code,
	 * with no lookup against existing groups.
	 */
	private static List<DslResourceFlowGroupLkDTO> getDslResourceFlowGroupLkDTOs(List<String> ruleFlowGroups) throws MtsException {
		List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs = new ArrayList<DslResourceFlowGroupLkDTO>();
		for (String ruleFlowGroup : ruleFlowGroups) {
			DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO = new DslResourceFlowGroupLkDTO();
			RuleFlowGroupLkDTO ruleFlowGroupLkDTO = new RuleFlowGroupLkDTO();
			ruleFlowGroupLkDTO.setFlowGroupCode(ruleFlowGroup);
			ruleFlowGroupLkDTO.setFlowGroupName(ruleFlowGroup);
			dslResourceFlowGroupLkDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);

			dslResourceFlowGroupLkDTOs.add(dslResourceFlowGroupLkDTO);

		}
		return dslResourceFlowGroupLkDTOs;
	}

	/**
	 * Builds a DslResourceLkDTO from one parsed DSL entry. fileName and lineNumber are used only
	 * to place the entry in error messages. Validation failures throw ValidationException before
	 * any variable work starts, so no names or groups are created for an entry with a bad section
	 * or bad flow groups.
	 */
	public static DslResourceLkDTO getDslResourceLkDTO(
			CdsVersionDTO cdsVersionDTO,
			DSLMappingEntry dslMappingEntry,
			Map<String, CdsListDTO> cdsListDTOMap,
			Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap,
			DslResourceVarNameLkBO dslResourceVarNameLkBO,
			Map<String, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOMap,
			DslResourceVarGroupLkBO dslResourceVarGroupLkBO,
			Map<String, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOMap,
			String fileName,
			int lineNumber,
			SessionDTO sessionDTO,
			PropertyBagDTO propertyBagDTO) throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {

		final String METHODNAME = "getDslResourceLkDTO ";
		DslResourceLkDTO dslResourceLkDTO = new DslResourceLkDTO();

		if (logger.isDebugEnabled()) {
			logger.debug(METHODNAME + "dslMappingEntry.getMappingKey()=" + dslMappingEntry.getMappingKey());
		}

		// Runs of spaces collapse to one, so "age  is   {x}" is stored as "age is {x}".
		dslResourceLkDTO.setLanguageExpression(dslMappingEntry.getMappingKey().replaceAll(" +", " "));
		dslResourceLkDTO.setRuleMapping(dslMappingEntry.getMappingValue());

		DSLMappingEntry.Section section = dslMappingEntry.getSection();
		if (section == DSLMappingEntry.Section.CONDITION) {
			dslResourceLkDTO.setDslScope(DslScope.Condition);
		} else if (section == DSLMappingEntry.Section.CONSEQUENCE) {
			dslResourceLkDTO.setDslScope(DslScope.Consequence);
		} else if (section == DSLMappingEntry.Section.KEYWORD) {
			dslResourceLkDTO.setDslScope(DslScope.Keyword);
		} else {
			// Only condition, consequence and keyword sections are accepted; any other section
			// stops processing of this entry.
			throw new ValidationException(
					new BrokenRule(CoreErrorCode.NotSupported.toString(), "DSL Section " + section.toString() + " not supported in " + fileName + " at line: " + lineNumber));
		}

		String metaData = dslMappingEntry.getMetaData().getMetaData();

		List<String> ruleFlowGroups = new ArrayList<String>();

		// The same keywords and order as in getMetadataMap apply here, but id items are ignored
		// and the remaining keywords set fields on the DTO instead of filling a map.
		String[] metaDataItems = metaData.split("&");

		for (int i = 0; i < metaDataItems.length; i++) {
			if (logger.isDebugEnabled()) {
				logger.debug(METHODNAME + "metaDataItems[" + i + "]=" + metaDataItems[i]);
			}
			if (metaDataItems[i].toLowerCase().indexOf("ruleflowgroup") >= 0) {
				int commaPos = metaDataItems[i].indexOf(",");
				ruleFlowGroups = Arrays.asList(metaDataItems[i].substring(commaPos + 1).split(","));
			} else if (metaDataItems[i].toLowerCase().indexOf("evalchild") >= 0) {
				dslResourceLkDTO.setDslLevel(DslLevel.SubLevel);
			} else if (metaDataItems[i].toLowerCase().indexOf("eval") >= 0) {
				dslResourceLkDTO.setEvaluatesConditions(true);
			} else if (metaDataItems[i].toLowerCase().indexOf("linked") >= 0) {
				// Each linked entry gets a link id from StringUtils.getHashId at parse time, not a
				// value read from the metadata.
				dslResourceLkDTO.setDslLinkId(StringUtils.getHashId());
			}
		}

		List<DslResourceFlowGroupLkDTO> dslResourceFlowGroupLkDTOs = new ArrayList<DslResourceFlowGroupLkDTO>();
		List<BrokenRule> brokenRules = new ArrayList<BrokenRule>();

		// Codes are resolved against the caller's map of known groups. Each unknown code adds its
		// own BrokenRule, so all bad codes are reported together in one exception.
		for (String ruleFlowGroupCode : ruleFlowGroups) {
			RuleFlowGroupLkDTO ruleFlowGroupLkDTO = ruleFlowGroupLkDTOMap.get(ruleFlowGroupCode);
			if (ruleFlowGroupLkDTO != null) {
				DslResourceFlowGroupLkDTO dslResourceFlowGroupLkDTO = new DslResourceFlowGroupLkDTO();
				dslResourceFlowGroupLkDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);
				dslResourceFlowGroupLkDTOs.add(dslResourceFlowGroupLkDTO);
			} else {
				brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound.toString(), "Rule Flow Group " + ruleFlowGroupCode + " does not exist in " + fileName + " at line: " + lineNumber));
			}
		}

		// Keyword entries may have no flow groups; condition and consequence entries must resolve
		// at least one.
		if (dslResourceFlowGroupLkDTOs.isEmpty() && dslResourceLkDTO.getDslScope() != DslScope.Keyword) {
			brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound.toString(), "Rule Flow Group(s) are missing in " + fileName + " at line: " + lineNumber));
		}
		if (!brokenRules.isEmpty()) {
			throw new ValidationException(brokenRules);
		}

		dslResourceLkDTO.setDslResourceFlowGroupLkDTOs(dslResourceFlowGroupLkDTOs);

		// when the metadata gave no level, a leading dash means SubLevel, otherwise TopLevel
		if (dslResourceLkDTO.getDslLevel() == null) {
			// The leading-dash fallback only runs when the metadata held no evalchild item, so
			// evalchild always wins.
			if (dslResourceLkDTO.getLanguageExpression().substring(0, 1).equals("-")) {
				dslResourceLkDTO.setDslLevel(DslLevel.SubLevel);
			} else {
				dslResourceLkDTO.setDslLevel(DslLevel.TopLevel);
			}
		}

		// Variables are processed before the name is derived, because that step rewrites the
		// language expression and rule mapping with numbered placeholders.
		setDslResourceVarLkDTOs(cdsVersionDTO, dslResourceLkDTO, cdsListDTOMap, dslMappingEntry.getVariables(), dslResourceVarNameLkBO, dslResourceVarNameLkDTOMap, dslResourceVarGroupLkBO,
				dslResourceVarGroupLkDTOMap, fileName, lineNumber, sessionDTO, propertyBagDTO);

		dslResourceLkDTO.setDslResourceName(DslResourceUtils.getStrippedLanguageExpression(dslResourceLkDTO));
		dslResourceLkDTO.setCdsVersionDTO(cdsVersionDTO);

		return dslResourceLkDTO;
	}

	/**
	 * Rewrites the DTO's expression and mapping so each variable becomes its number, and builds
	 * one DslResourceVarLkDTO per variable. It may add rows through both BOs and mutates the two
	 * lookup maps passed in, so later calls reuse what earlier calls created.
	 */
	public static void setDslResourceVarLkDTOs(
			CdsVersionDTO cdsVersionDTO,
			DslResourceLkDTO dslResourceLkDTO,
			Map<String, CdsListDTO> cdsListDTOMap,
			Map<String, Integer> variables,
			DslResourceVarNameLkBO dslResourceVarNameLkBO,
			Map<String, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOMap,
			DslResourceVarGroupLkBO dslResourceVarGroupLkBO,
			Map<String, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOMap,
			String fileName,
			int lineNumber,
			SessionDTO sessionDTO,
			PropertyBagDTO propertyBagDTO) throws ValidationException, NotFoundException, ConstraintViolationException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
		final String METHODNAME = "setDslResourceVarLkDTOs ";
		DslVarType dslVarType = null;
		String variable;
		ArrayList<DslResourceVarLkDTO> dslResourceVarLkDTOs = new ArrayList<DslResourceVarLkDTO>();
		String varAndPattern;
		String pattern;
		int rightBracketPos;
		DslResourceVarGroupLkDTO dslResourceVarGroupLkDTO;
		DslResourceVarNameLkDTO dslResourceVarNameLkDTO;
		String languageExpression = dslResourceLkDTO.getLanguageExpression();
		String ruleMapping = dslResourceLkDTO.getRuleMapping();

		// Variables are visited in ascending order of their number.
		Map<String, Integer> sortedVariables = getSortedMap(variables);

		for (Map.Entry<String, Integer> variableEntry : sortedVariables.entrySet()) {

			DslResourceVarLkDTO dslResourceVarLkDTO = new DslResourceVarLkDTO();

			variable = variableEntry.getKey();

			logger.debug(METHODNAME + "variable=" + variable);

			// A variable named entity, in any letter case, is rejected outright.
			if (variable.equalsIgnoreCase("entity")) {
				throw new ValidationException(new BrokenRule(CoreErrorCode.NotSupported.toString(), "Entity is not supported " + variable + " in " + fileName + " at line: " + lineNumber));
			}

			// An exact "{name}" is tried first; only when it is absent does the code look for a
			// patterned form such as "{name:pattern}".
			int varPos = languageExpression.indexOf("{" + variable + "}");

			if (varPos < 0) {

				// if the variable was not found with a left curly brace and a right curly brace, then check for a pattern and unescaped right curly brace

				varPos = languageExpression.indexOf("{" + variable);

				if (varPos >= 0) {

					// found left name of the variable, need to find right curly brace for patterned variables
					rightBracketPos = RuleUtils.getRightBracketPos(languageExpression, varPos);

					if (rightBracketPos >= 0) {
						// Example: for variable x in "age is {x:\d+}", varAndPattern is "{x:\d+}"
						// and pattern is "\d+". The expression becomes "age is {x}", so the
						// numbering step below matches it.
						varAndPattern = languageExpression.substring(varPos, rightBracketPos + 1);
						pattern = languageExpression.substring(varPos + ("{" + variable + ":").length(), rightBracketPos);
						logger.debug(METHODNAME + "varAndPattern=" + varAndPattern + " pattern=" + pattern);
						languageExpression = languageExpression.replace(varAndPattern, "{" + variable + "}");

						// The pattern is kept on the variable DTO; getDslLine puts it back inside
						// the braces when the line is rendered.
						dslResourceVarLkDTO.setRegEx(pattern);
					}
				} else {
					// This branch is reached when not even "{" followed by the variable name
					// appears in the expression.
					throw new ValidationException(
							new BrokenRule(RuleErrorCode.DslSyntaxError.toString(), "Unable to locate right most } for " + variable + " in " + fileName + " at line: " + lineNumber));
				}
			}

			// The braced name is swapped for its number in both texts; with value 2, "{x} days"
			// becomes "{2} days". The sort by value above fixes the order of these replacements.
			languageExpression = languageExpression.replace("{" + variable + "}", "{" + variableEntry.getValue() + "}");
			// The rule mapping receives the same substitution, so both texts refer to the variable
			// by the same number.
			ruleMapping = ruleMapping.replace("{" + variable + "}", "{" + variableEntry.getValue() + "}");

			// remove pattern from variable
			int colonPos = variable.indexOf(":");
			if (colonPos >= 0) {
				variable = variable.substring(0, colonPos);
			}

			// The type is derived from the name with any ":pattern" part already removed.
			dslVarType = DslVarType.getDslVarType(variable);

			logger.debug(METHODNAME + "variable=" + variable + " dslVarType=" + dslVarType);

			if (dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer) {
				// After the prefix is removed, the whole remainder keys the name map. The part
				// before the first underscore names the group, and the part after it is the short
				// name. For example, "patient_age" gives group "patient" and name "age".
				variable = variable.substring(dslVarType.getPrefix().length());
				dslResourceVarNameLkDTO = dslResourceVarNameLkDTOMap.get(variable);
				int underScorePos = variable.indexOf("_");
				String varGroup = variable;
				if (underScorePos >= 0) {
					varGroup = variable.substring(0, underScorePos);
					variable = variable.substring(underScorePos + 1);
				}
				dslResourceVarGroupLkDTO = dslResourceVarGroupLkDTOMap.get(varGroup);
				// A missing group is created through the BO, and the returned DTO is cached under
				// its name, so later variables in the same group reuse it.
				if (dslResourceVarGroupLkDTO == null) {
					dslResourceVarGroupLkDTO = new DslResourceVarGroupLkDTO();
					dslResourceVarGroupLkDTO.setName(varGroup);
					dslResourceVarGroupLkDTO.setCdsVersionDTO(cdsVersionDTO);

					dslResourceVarGroupLkDTO = dslResourceVarGroupLkBO.addMain(dslResourceVarGroupLkDTO, Add.class, sessionDTO, propertyBagDTO);
					dslResourceVarGroupLkDTOMap.put(dslResourceVarGroupLkDTO.getName(), dslResourceVarGroupLkDTO);
				}
				// A missing name is created under the resolved group and cached under the varKey
				// the BO returns.
				if (dslResourceVarNameLkDTO == null) {
					dslResourceVarNameLkDTO = new DslResourceVarNameLkDTO();
					dslResourceVarNameLkDTO.setName(variable);

					dslResourceVarNameLkDTO.setDslResourceVarGroupLkDTO(dslResourceVarGroupLkDTO);
					dslResourceVarNameLkDTO.setCdsVersionDTO(cdsVersionDTO);

					dslResourceVarNameLkDTO = dslResourceVarNameLkBO.addMain(dslResourceVarNameLkDTO, Add.class, sessionDTO, propertyBagDTO);
					dslResourceVarNameLkDTOMap.put(dslResourceVarNameLkDTO.getVarKey(), dslResourceVarNameLkDTO);
				}

				dslResourceVarLkDTO.setDslResourceVarNameLkDTO(dslResourceVarNameLkDTO);
				// Assign and Refer variables keep no plain name of their own. Their identity lives
				// in the linked name DTO, which is also why the prefix-stripping step below skips
				// them.
				variable = null;

			} else if (dslVarType == DslVarType.Dropdown) {

				logger.debug(METHODNAME + "variable is a dropdown");
				// getListAlias removes the dropdown prefix and lowercases the rest, so the map of
				// CDS lists must be keyed in lowercase.
				String alias = getListAlias(variable);
				CdsListDTO cdsListDTO = cdsListDTOMap.get(alias);

				if (cdsListDTO == null) {
					throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(), "Dropdown " + alias + " was not found, in " + fileName + " at line: " + lineNumber));
				}
				dslResourceVarLkDTO.setCdsListDTO(cdsListDTO);

			} else if (dslVarType == null) {
				logger.debug(METHODNAME + "variable=" + variable + " dslVarType is null");
				// An unrecognised prefix is rejected here, which also keeps the prefix-stripping
				// step below from dereferencing a null type.
				throw new ValidationException(
						new BrokenRule(RuleErrorCode.DslSyntaxError.toString(), "Unable to determine dataType from variable " + variable + " in " + fileName + " at line: " + lineNumber));
			}

			if (dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer || dslVarType == DslVarType.Conditions) {
				// do not do anything with the variable
			} else {
				// For other types, the prefix is dropped unless that would leave an empty name, in
				// which case the prefixed name is kept. Conditions variables keep their full name.
				String unprefixedVariable = variable.substring(dslVarType.getPrefix().length());
				logger.debug(METHODNAME + "unprefixedVariable=" + unprefixedVariable);
				if (!StringUtils.isEmpty(unprefixedVariable)) {
					variable = unprefixedVariable;
				}

			}

			dslResourceVarLkDTO.setName(variable);
			dslResourceVarLkDTO.setDslVarType(dslVarType);
			// varKey is the variable's number, the same one now written in braces in the
			// expression and the mapping.
			dslResourceVarLkDTO.setVarKey(variableEntry.getValue());
			logger.debug(METHODNAME + "variable=" + variable + " dslVarType=" + dslVarType);
			dslResourceVarLkDTOs.add(dslResourceVarLkDTO);

		}

		// With no variables, the DTO's variable list is left as it was rather than replaced by an
		// empty list.
		if (!dslResourceVarLkDTOs.isEmpty()) {
			dslResourceLkDTO.setDslResourceVarLkDTOs(dslResourceVarLkDTOs);
		}

		dslResourceLkDTO.setLanguageExpression(languageExpression);
		dslResourceLkDTO.setRuleMapping(ruleMapping);

	}

	/**
	 * Returns a LinkedHashMap ordered by ascending value. Collections.sort is stable, so entries
	 * with equal values keep the order in which the input map iterated them.
	 */
	private static Map<String, Integer> getSortedMap(Map<String, Integer> unsortMap) {

		// Convert Map to List
		List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});

		// Convert sorted map back to a Map
		Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
		for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext();) {
			Map.Entry<String, Integer> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	/**
	 * Finds keyType in the lowercased variable and returns the text after the next underscore, or
	 * null. For example, "DD_list_color" with keyType "list" gives keyPos 3, tempVariable "_color"
	 * and the result "color". Only the variable is lowercased, so keyType must already be
	 * lowercase to match.
	 */
	private static String getDropdownKey(String variable, String keyType) {
		final String METHODNAME = "getDropdownKey ";
		String dropDownKey = null;

		int keyPos = variable.toLowerCase().indexOf(keyType);
		if (logger.isDebugEnabled()) {
			logger.debug(METHODNAME + "variable=" + variable);
			logger.debug(METHODNAME + "keyPos=" + keyPos);
		}
		if (keyPos >= 0) {
			String tempVariable = variable.substring(keyPos + keyType.length());
			int keyUnderScorePos = tempVariable.indexOf("_");
			if (logger.isDebugEnabled()) {
				logger.debug(METHODNAME + "tempVariable=" + tempVariable);
				logger.debug(METHODNAME + "keyUnderScorePos=" + keyUnderScorePos);
			}
			if (keyUnderScorePos >= 0) {
				dropDownKey = tempVariable.substring(keyUnderScorePos + 1);
				logger.debug(METHODNAME + "dropDownKey=" + dropDownKey);
			}
		}

		return dropDownKey;
	}

	/**
	 * Uses the DTO's own evaluatesConditions flag and includes the description.
	 */
	public static String getDslLine(DslResourceLkDTO dslResourceLkDTO) {
		return getDslLine(dslResourceLkDTO, dslResourceLkDTO.isEvaluatesConditions());
	}

	public static String getDslLine(DslResourceLkDTO dslResourceLkDTO, boolean eval) {
		return getDslLine(dslResourceLkDTO, eval, true);
	}

	/**
	 * Produces "// " comment lines for the description, then "[scope][metadata]expression=mapping"
	 * ending with a newline. A DTO with no scope gets no bracketed header.
	 */
	public static String getDslLine(DslResourceLkDTO dslResourceLkDTO, boolean eval, boolean inclDescription) {

		final String METHODNAME = "getDslLine ";
		String dslLine = "";

		if (inclDescription) {
			String description = dslResourceLkDTO.getDescription();
			if (!StringUtils.isEmpty(description)) {
				// The description is split on the platform line separator, so text written with a
				// different separator stays one comment line.
				String[] descriptionLines = description.split(System.getProperty("line.separator"));
				for (int i = 0; i < descriptionLines.length; i++) {
					dslLine += "// " + descriptionLines[i] + CoreConstants.NEW_LINE;
				}
			}
		}

		String objectLine = getObjectLine(dslResourceLkDTO, eval);

		if (dslResourceLkDTO.getDslScope() == DslScope.Condition) {
			dslLine += "[condition][" + objectLine + "]";
		} else if (dslResourceLkDTO.getDslScope() == DslScope.Consequence) {
			dslLine += "[consequence][" + objectLine + "]";
		} else if (dslResourceLkDTO.getDslScope() == DslScope.Keyword) {
			dslLine += "[keyword][" + objectLine + "]";
		}

		List<DslResourceVarLkDTO> dslResourceVarLkDTOs = dslResourceLkDTO.getDslResourceVarLkDTOs();
		Map<String, String> expressionWithVariables = DslResourceUtils.getLanguageExpressionRuleMappingMap(dslResourceLkDTO, true);
		String languageExpression = expressionWithVariables.get("LANGUAGEEXPRESSION");
		String ruleMapping = expressionWithVariables.get("RULEMAPPING");
		// variables are internal names
		logger.debug(METHODNAME + "languageExpression=" + languageExpression);

		// Variables that have a pattern get it restored inside their braces, e.g. "{x}" becomes
		// "{x:\d+}", which reverses the extraction done while parsing.
		for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceVarLkDTOs) {
			String regEx = dslResourceVarLkDTO.getRegEx();
			if (!StringUtils.isEmpty(regEx)) {
				logger.debug(METHODNAME + "dslResourceVarLkDTO.getInternalName()=" + dslResourceVarLkDTO.getInternalName());
				languageExpression = languageExpression.replace("{" + dslResourceVarLkDTO.getInternalName() + "}", "{" + dslResourceVarLkDTO.getInternalName() + ":" + regEx + "}");
			}
		}

		dslLine += languageExpression + "=" + ruleMapping + CoreConstants.NEW_LINE;

		if (logger.isDebugEnabled()) {
			logger.debug(METHODNAME + "dslLine=" + dslLine);
		}

		return dslLine;
	}

	/**
	 * Builds metadata in the form the parsers read. For example, groups [A,B], eval true,
	 * TopLevel, not linked and id 7 give "ruleflowgroup,A,B&eval&id,7".
	 */
	private static String getObjectLine(DslResourceLkDTO dslResourceLkDTO, boolean eval) {

		List<String> ruleFlowGroups = dslResourceLkDTO.getRuleFlowGroupCodes();
		int counter = 0;
		int size = ruleFlowGroups.size();
		String delimiter = ",";
		String objectLine = "";

		for (String ruleFlowGroupCode : ruleFlowGroups) {
			counter++;
			// The delimiter is dropped for the last code, so no trailing comma is written.
			if (counter == size) {
				delimiter = "";
			}

			objectLine += ruleFlowGroupCode + delimiter;
		}

		if (!StringUtils.isEmpty(objectLine)) {
			objectLine = "ruleflowgroup," + objectLine;
		}

		if (eval) {
			if (!StringUtils.isEmpty(objectLine)) {
				objectLine += "&";
			}

			if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
				objectLine += "eval";
			} else if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
				// SubLevel is written as "evalChild"; the parsers lowercase items, so it is read
				// back as evalchild.
				objectLine += "evalChild";
			}
		}

		if (dslResourceLkDTO.isDslLinked()) {
			if (!StringUtils.isEmpty(objectLine)) {
				objectLine += "&";
			}
			objectLine += "linked";
		}

		if (!StringUtils.isEmpty(objectLine)) {
			objectLine += "&";
		}

		// The id item is always written last, even when nothing else precedes it, giving just
		// "id,7".
		objectLine += "id," + dslResourceLkDTO.getDslResourceId();

		return objectLine;
	}

	/**
	 * True only when the lowercased line starts exactly with one of the three section headers;
	 * leading spaces or comment lines return false.
	 */
	public static boolean isDsl(String dslLine) {
		return (dslLine.toLowerCase().indexOf("[condition]") == 0 || dslLine.toLowerCase().indexOf("[consequence]") == 0 || dslLine.toLowerCase().indexOf("[keyword]") == 0);
	}

	/**
	 * Strips the dropdown prefix when present and lowercases the result. A name without the prefix
	 * is only lowercased.
	 */
	public static String getListAlias(String variable) {
		String listAlias = variable;
		if (!StringUtils.isEmpty(variable) && variable.startsWith(DslVarType.Dropdown.getPrefix())) {
			listAlias = variable.substring(DslVarType.Dropdown.getPrefix().length());
		}
		return listAlias.toLowerCase();
	}
}
