/*
 * Stores rules and moves them between the database and dslr text. Export reads a version's active
 * rules, sorts them, and writes each one into a per-file buffer, starting a new buffer with its
 * own preamble whenever the file name changes. Import loads the version's dsl mapping and lookup
 * caches once, then scans each job file line by line into rule blocks. Each block is expanded
 * against the dsl and turned into a tree of top-level and sub-level resources with variable values
 * before the rule is added. Adds and updates are validated first and compiled afterwards, and
 * finds rewire each value's parent to a copy taken from the same rule.
 */
package org.evtara.ejb.bo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsCodeSystemDTO;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.FileDTO;
import org.evtara.dto.PelneZoConceptDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleDslResourceDTO;
import org.evtara.dto.RuleDslResourceRelDTO;
import org.evtara.dto.RuleDslResourceValueDTO;
import org.evtara.dto.RuleFileDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.RuleActivationGroupLkDTO;
import org.evtara.dto.lookup.RuleActivationGroupRelLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupLkDTO;
import org.evtara.dto.lookup.RuleAgendaGroupRelLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.lookup.DslResourceLkBO;
import org.evtara.ejb.local.PropertyMGRLocal;
import org.evtara.enumeration.CoreErrorCode;
import org.evtara.enumeration.DTOState;
import org.evtara.enumeration.DroolsDialect;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.DslVarType;
import org.evtara.enumeration.Operation;
import org.evtara.enumeration.ProcessingStatus;
import org.evtara.enumeration.RuleErrorCode;
import org.evtara.enumeration.Status;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.group.ByGeneralProperties;
import org.evtara.group.Update;
import org.evtara.rule.support.RuleUtils;
import org.evtara.rule.support.VariableTracker;
import org.evtara.util.BrokenRule;
import org.evtara.util.DTOUtils;
import org.evtara.util.DataExchangeInterface;
import org.evtara.util.DateUtils;
import org.evtara.util.DroolsUtils;
import org.evtara.util.DslUtils;
import org.evtara.util.DslrExpander;
import org.evtara.util.DslrUtils;
import org.evtara.util.EJBUtils;
import org.evtara.util.ImportUtils;
import org.evtara.util.NumberUtils;
import org.evtara.util.StringUtils;
import org.evtara.util.comparator.RuleComparator;
import org.evtara.util.support.CoreConstants;
import org.evtara.util.support.DeepCopy;
import org.drools.compiler.ParserError;
import org.drools.lang.dsl.DSLMappingEntry;
import org.drools.lang.dsl.DSLTokenizedMappingFile;

/**
 * Implements DataExchangeInterface. exportData and importData below are the entry points for
 * moving a version's rules out as dslr files and back in from an import job.
 */
@Stateless
@LocalBean
public class RuleBO extends BaseBO<RuleDTO> implements DataExchangeInterface {

  /**
   * Supplies the dsl text of a version, which compile and getDSLTokenizedMappingFile both export
   * through it.
   */
  @EJB
  private DslResourceLkBO dslResourceLkBO;
  /**
   * Supplies the import block written into the preamble of every exported dslr file.
   */
  @EJB
  private RuleResourceBO ruleResourceBO;
  /**
   * Supplies the global DROOLS_COMPILATION_ENABLED setting read by compile and importFileDTO.
   */
  @EJB
  private PropertyMGRLocal propertyMGRLocal;
  /**
   * Loads the job's dslr files and saves each file's PROCESSING and SUCCESS status during import.
   */
  @EJB
  private FileBO fileBO;
  /**
   * Adds one RuleFileDTO per imported file, which every rule read from that file points at.
   */
  @EJB
  private RuleFileBO ruleFileBO;
  /**
   * Provides the lists keyed by alias, which are used to resolve Dropdown variables during import.
   */
  @EJB
  private CdsListBO cdsListBO;

  /**
   * Exports the active rules of a version as dslr files.
   *
   * @param cdsVersionDTO
   * @param sessionDTO
   * @param propertyBagDTO
   * @return
   * @throws ValidationException
   * @throws NotFoundException
   * @throws MtsException
   * @throws AuthenticationException
   * @throws AuthorizationException
   * @throws IOException
   */
  public Map<String, byte[]> exportData(CdsVersionDTO cdsVersionDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
      throws ValidationException,
             NotFoundException,
             MtsException,
             AuthenticationException,
             AuthorizationException,
             IOException {
    final String METHODNAME = "exportData ";
    logger.logBegin(METHODNAME);
    // A LinkedHashMap keeps the file entries in the order exportDslrVersion produced them.
    Map<String, byte[]> byteMap = new LinkedHashMap<>();
    try {
      // The criteria select only rules of the given version whose status is ACTIVE, so inactive
      // rules of the version are left out. ByGeneralProperties is passed on as the query class.
      // When the version has no active rules, the returned map is empty.
      RuleDTO searchCriteriaDTO = new RuleDTO();
      searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
      searchCriteriaDTO.getQueryMap().put("status", Status.ACTIVE.toString());
      byteMap.putAll(exportDslrVersion(searchCriteriaDTO, ByGeneralProperties.class, sessionDTO));
    } finally {
      logger.logEnd(METHODNAME);
    }
    return byteMap;
  }

  /**
   * Exports the rules as dslr files.
   *
   * @param searchCriteriaDTO the RuleDTO to search against.
   * @param queryClass an Interfce or class which extends the RuleDTO BaseDT so that only specific properties are retrieved.
   * @param sessionDTO The current SessionDTO object.
   * @return a map of dslr file names to their contents.
   */
  private Map<String, byte[]> exportDslrVersion(RuleDTO searchCriteriaDTO,
                                                Class queryClass,
                                                SessionDTO sessionDTO)
      throws ValidationException,
             NotFoundException,
             MtsException,
             AuthenticationException,
             AuthorizationException,
             IOException {
    final String METHODNAME = "exportDslrVersion ";
    logger.logBegin(METHODNAME);
    // Keyed by folder and file name. The insertion order follows the sorted rules, so files appear
    // in the order their first rule is reached.
    Map<String, byte[]> dslrFileByteMap = new LinkedHashMap<>();
    // Holds the text of the file currently being written. It is swapped for a fresh stream each
    // time the file name changes, so one stream never mixes two files.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // Both caches are read once for the whole export and passed unchanged to every per-rule
      // call, rather than being fetched again for each rule.
      Map<Object, CdsCodeSystemDTO> cdsCodeSystemCache = EJBUtils.getCachedMap(CdsCodeSystemDTO.class);
      Map<Object, PelneZoConceptDTO> pelneZoSystemCache = EJBUtils.getCachedMap(PelneZoConceptDTO.class);
      // Listing RuleDslResourceDTO as a child class makes the query load each rule's DSL resources
      // together with the rule. DslrUtils needs these resources to write the when and then
      // sections.
      List<Class> childClassDTOs = new ArrayList<>();
      childClassDTOs.add(RuleDslResourceDTO.class);
      // in order to know the version of the file to export, get a sampling of the first return value and set the version from there
      List<RuleDTO> ruleDTOs = findByQueryListMain(searchCriteriaDTO, queryClass, childClassDTOs, sessionDTO, new PropertyBagDTO());
      // The version is taken from the first rule. exportDslr then rejects any rule that belongs to
      // a different version. With no rules there is no file to export.
      CdsVersionDTO cdsVersionDTO = null;
      if (!ruleDTOs.isEmpty()) {
        cdsVersionDTO = ruleDTOs.get(0).getCdsVersionDTO();
      } else {
        return dslrFileByteMap;
      }
      // The grouping below depends on this order. A buffer is only flushed when the file name
      // changes between neighbouring rules, so the rules of one file must be adjacent. If a file
      // name came back after a different file, its second run would be stored under the same key
      // and replace the first run's bytes.
      Collections.sort(ruleDTOs, new RuleComparator());
      // An empty previous name marks the first rule, which always opens a file and writes its
      // preamble.
      String prevDslrFileName = "";
      String dslrFileName = "";
      // Built once from the version number and the platform file separator, and every rule without
      // a RuleFileDTO lands in this one file. For example, version 3.1 gives a name inside the
      // dslr folder that ends in ^3.1^dslrFileName.dslr.
      String defaultDslrFileName = "dslr" + File.separator
                                 + "org.nyc.cir^ICE^"
                                 + cdsVersionDTO.getVersion()
                                 + "^"
                                 + "dslrFileName.dslr";
      for (RuleDTO ruleDTO : ruleDTOs) {
        RuleFileDTO ruleFileDTO = ruleDTO.getRuleFileDTO();
        if (ruleFileDTO == null) {
          // rules without an associated file go to the default file name
          dslrFileName = defaultDslrFileName;
        } else {
          // An imported rule carries the folder and file name it was read from, so export rebuilds
          // the same relative path.
          dslrFileName = ruleFileDTO.getFolderName()
                       + File.separator
                       + ruleFileDTO.getFileName();
        }
        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "dslrFileName="
                       + dslrFileName
                       + " prevDslrFileName="
                       + prevDslrFileName
                       + " ruleDTO.getRuleName()= "
                       + ruleDTO.getRuleName());
        }
        // Only the first rule of each file gets the timestamp, package, imports and expander
        // lines. Later rules of the same file append only their own block.
        boolean includeImports = false;
        if (StringUtils.isEmpty(prevDslrFileName)) {
          prevDslrFileName = dslrFileName;
          includeImports = true;
        } else {
          // The comparison ignores case, so Rules.dslr and rules.dslr share one buffer. Trace with
          // rules A and B in f1, then C in f2: A opens f1 and writes a preamble, B appends to f1,
          // and C stores f1's bytes, opens a new buffer and writes a preamble for f2.
          if (prevDslrFileName.equalsIgnoreCase(dslrFileName)) {
            // same file - keep writing the contents to the same buffer
          } else {
            // Stores the finished file under the previous name before the buffer is replaced. The
            // new buffer then starts the current rule's file.
            dslrFileByteMap.put(prevDslrFileName, byteArrayOutputStream.toByteArray());
            byteArrayOutputStream = new ByteArrayOutputStream();
            prevDslrFileName = dslrFileName;
            includeImports = true;
          }
        }
        exportDslr(ruleDTO, byteArrayOutputStream, includeImports, cdsCodeSystemCache, pelneZoSystemCache, cdsVersionDTO, sessionDTO);
      }
      // The loop never stores the file it is still writing, so the last file is stored here under
      // the last rule's name. The list is known to be non-empty here, because an empty result
      // returned earlier.
      dslrFileByteMap.put(dslrFileName, byteArrayOutputStream.toByteArray());
    } finally {
      logger.logEnd(METHODNAME);
    }
    return dslrFileByteMap;
  }

  /**
   * Appends one rule to the given stream as dslr text. With includeImports set, it first writes
   * the file preamble: a creation-time comment, the package line, the version's import block from
   * ruleResourceBO, and the expander line. The rule itself follows: the DslrUtils header, a when
   * section with its Condition entries, a then section with its Consequence entries, and an end
   * line.
   */
  private void exportDslr(RuleDTO ruleDTO,
                          ByteArrayOutputStream byteArrayOutputStream,
                          boolean includeImports,
                          Map<Object, CdsCodeSystemDTO> cdsCodeSystemCache,
                          Map<Object, PelneZoConceptDTO> pelneZoSystemCache,
                          CdsVersionDTO cdsVersionDTO,
                          SessionDTO sessionDTO)
      throws IOException,
             ValidationException,
             NotFoundException,
             MtsException,
             AuthenticationException,
             AuthorizationException {
    if (includeImports) {
      // Stamped with the current time, so two exports made a second or more apart differ in this
      // line.
      String dateCreated = "// Created on: "
                         + DateUtils.getFormattedDate(new Date(), "MM/dd/yyyy hh:mm:ss")
                         + CoreConstants.NEW_LINE;
      // getBytes without an argument encodes with the platform's default charset. Every write in
      // this method encodes the same way.
      byte[] bytes = dateCreated.getBytes();
      byteArrayOutputStream.write(bytes);
      String version = cdsVersionDTO.getVersion();
      // Dots become underscores so the version fits in a package name. Version 2.1.0 yields the
      // suffix _v2_1_0, and the package line ends with ICE_v2_1_0 followed by a blank line.
      version = "_v" + version.replace('.', '_');
      String rulePackage = "package org.nyc.cir.ICE"
                         + version
                         + CoreConstants.NEW_LINE
                         + CoreConstants.NEW_LINE;
      bytes = rulePackage.getBytes();
      byteArrayOutputStream.write(bytes);
      // The import block is fetched again for every file written, since each file starts with its
      // own preamble.
      bytes = ruleResourceBO.getDslrImport(cdsVersionDTO, sessionDTO, new PropertyBagDTO());
      byteArrayOutputStream.write(bytes);
      // Names the version's dsl with the same ^version^ pattern as the default dslr file name.
      // importFileDTO rejects a rule block when no expander line came before it.
      String expander = "expander org.nyc.cir^ICE^"
              + cdsVersionDTO.getVersion()
              + "^"
              + "dslFileName.dsl"
              + CoreConstants.NEW_LINE
              + CoreConstants.NEW_LINE;
      byteArrayOutputStream.write(expander.getBytes());
    }

    // The header is produced by DslrUtils from the rule alone, and it is written before the
    // version check below.
    String dslrEntry = DslrUtils.getDslrHeader(ruleDTO);
    byte[] bytes = dslrEntry.getBytes();
    byteArrayOutputStream.write(bytes);
    // A rule from another version aborts the whole export with a ValidationException that lists
    // both versions. The header is already in the buffer by then, but the exception leaves the
    // calling export without a return value, so the partial text is never handed out.
    if (!ruleDTO.getCdsVersionDTO().getVersionId().equals(cdsVersionDTO.getVersionId())) {
      Object[] values = new Object[]{ruleDTO.getCdsVersionDTO(), cdsVersionDTO};
      throw new ValidationException(new BrokenRule(CoreErrorCode.ValueFound, "More then one Version was found.", values));
    }
    // One tracker serves both sections, so a variable named while writing the conditions is known
    // again when the consequences are written.
    Map<String, VariableTracker> variableTracker = new HashMap<>();
    dslrEntry = CoreConstants.NEW_LINE
              + "when "
              + CoreConstants.NEW_LINE;
    bytes = dslrEntry.getBytes();
    byteArrayOutputStream.write(bytes);
    // An empty result writes nothing, which leaves a when line with no conditions beneath it. The
    // same holds for the then section below.
    dslrEntry = DslrUtils.getDslrByDslScope(ruleDTO, DslScope.Condition, variableTracker);
    if (!StringUtils.isEmpty(dslrEntry)) {
      bytes = dslrEntry.getBytes();
      byteArrayOutputStream.write(bytes);
    }
    dslrEntry = CoreConstants.NEW_LINE
              + "then "
              + CoreConstants.NEW_LINE;
    bytes = dslrEntry.getBytes();
    byteArrayOutputStream.write(bytes);
    dslrEntry = DslrUtils.getDslrByDslScope(ruleDTO, DslScope.Consequence, variableTracker);
    if (!StringUtils.isEmpty(dslrEntry)) {
      bytes = dslrEntry.getBytes();
      byteArrayOutputStream.write(bytes);
    }
    // Each rule closes with end and a blank line, which also separates it from the next rule
    // written to the same file.
    dslrEntry = CoreConstants.NEW_LINE
              + "end "
              + CoreConstants.NEW_LINE
              + CoreConstants.NEW_LINE;
    if (!StringUtils.isEmpty(dslrEntry)) {
      bytes = dslrEntry.getBytes();
      byteArrayOutputStream.write(bytes);
    }
  }

  /**
   * Exports a single rule as dslr.
   *
   * @param searchCriteriaDTO the RuleDTO to search against.
   * @param queryClass an Interfce or class which extends the RuleDTO BaseDT so that only specific properties are retrieved.
   * @param sessionDTO The current SessionDTO object.
   * @return a byte containing the rule export.
   */
  public byte[] exportDslr(RuleDTO searchCriteriaDTO,
                               Class queryClass,
                               SessionDTO sessionDTO)
      throws ValidationException,
             NotFoundException,
             MtsException,
             AuthenticationException,
             AuthorizationException,
             IOException {
    final String METHODNAME = "exportDslr ";
    logger.logBegin(METHODNAME);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // get the rule data
      List<Class> childClassDTOs = new ArrayList<>();
      childClassDTOs.add(RuleDslResourceDTO.class);
      // findByQueryMain returns a single rule, and the version for the preamble is taken from that
      // rule.
      RuleDTO ruleDTO = findByQueryMain(searchCriteriaDTO, queryClass, childClassDTOs, sessionDTO, new PropertyBagDTO());
      // The version passed in is the rule's own, so the version check inside the writer compares
      // the rule's version with itself.
      exportDslr(ruleDTO, byteArrayOutputStream, true, EJBUtils.getCachedMap(CdsCodeSystemDTO.class), EJBUtils.getCachedMap(PelneZoConceptDTO.class), ruleDTO.getCdsVersionDTO(), sessionDTO);
    } finally {
      logger.logEnd(METHODNAME);
    }
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Perform additional validations before adding or updating a RuleDTO object.
   *
   * @param baseDTO the DTO about to be added or updated.
   * @param operation The opertion being performed - ADD, UPDATE, DELETE
   * @param queryClass The queryClass to limit the fields that will be compared and validated for equality
   * @param validationClasses The validation class to limit the fields that will be validated
   * @param sessionDTO The current SessionDTO object
   * @param propertyBagDTO The current PropertyBagDTO object
   * @throws ValidationException Thrown if a business rule is not met.
   * @throws NotFoundException Thrown if a field does not exist
   * @throws ConstraintViolationException Thrown if the dtoState has been modified.
   * @throws MtsException Thrown to propagate any unhandled Exception
   * @throws AuthenticationException
   * @throws AuthorizationException
   */
  @Override
  protected void validateAddOrUpdate(RuleDTO baseDTO, Operation operation, Class queryClass,
                                     List<Class> validationClasses,
                                     SessionDTO sessionDTO,
                                     PropertyBagDTO propertyBagDTO)
      throws ValidationException,
             NotFoundException,
             ConstraintViolationException,
             MtsException,
             AuthenticationException,
             AuthorizationException {
    final String METHODNAME = "validateAddOrUpdate ";
    logger.logBegin(METHODNAME);
    try {
      // Checks run only for ADD and UPDATE, and any other operation passes through untouched. All
      // failures are gathered first and thrown together in one ValidationException, so a caller
      // sees every problem at once.
      if (operation == Operation.ADD
              || operation == Operation.UPDATE) {
        ArrayList<BrokenRule> brokenRules = new ArrayList<>();
        String ruleName = baseDTO.getRuleName();
        // The length check sits in an else branch, so a name gives at most one error: either it is
        // empty or it is longer than 512 characters. A 512-character name passes and a
        // 513-character name fails.
        if (StringUtils.isEmpty(ruleName)) {
          Object[] values = new Object[]{};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty, "RuleName is required.", values));
        } else if (ruleName.length() > 512) {
          Object[] values = new Object[]{ruleName};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength, "Rule Name field exceeds the maximum length of 512.", values));
        }
        String description = baseDTO.getDescription();
        // The description is optional. Only a non-empty description is checked, against the same
        // 512-character limit.
        if (!StringUtils.isEmpty(description) && description.length() > 512) {
          Object[] values = new Object[]{description};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength, "Rule Description field exceeds the maximum length of 512.", values));
        }
        if (baseDTO.getStatus() == null) {
          Object[] values = new Object[]{};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty, "Status is required.", values));
        }
        // A version object with an empty id counts as missing, just as a null version does.
        if (baseDTO.getCdsVersionDTO() == null
                || StringUtils.isEmpty(baseDTO.getCdsVersionDTO().getVersionId())) {
          Object[] values = new Object[]{};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty, "Version is required.", values));
        }
        // The rule flow group needs both the object and its id. Activation and agenda groups are
        // not required here.
        if (baseDTO.getRuleFlowGroupLkDTO() == null
                || baseDTO.getRuleFlowGroupLkDTO().getFlowGroupId() == null) {
          Object[] values = new Object[]{};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty, "Rule Flow Group is required.", values));
        }
        // A salience that is set must be at least 1000; for example, 999 is rejected.
        if (baseDTO.getSalient() != null && baseDTO.getSalient() < 1000) {
          Object[] values = new Object[]{baseDTO.getSalient()};
          brokenRules.add(new BrokenRule(CoreErrorCode.FieldMustBeGreaterOrEqual, "Salient must be greater or equal to 1000.", values));
        }
        // Any single failure from the checks above stops the add or update. The exception carries
        // the whole list, not just the first failure.
        if (brokenRules.size() > 0) {
          throw new ValidationException(brokenRules);
        }
      }
    } finally {
      logger.logEnd(METHODNAME);
    }

  }

  /**
   * Compiles the rule after it has been updated.
   *
   * @param baseDTO The current BaseDTO object
   * @param queryClass The queryClass to limit the fields that will be compared and validated for equality
   * @param sessionDTO The current SessionDTO object
   * @param propertyBagDTO The current PropertyBagDTO object
   * @throws ConstraintViolationException Thrown due to a DB contraint violation
   * @throws NotFoundException Thrown if the DTO/record does not exist
   * @throws MtsException Thrown to propagate any unhandled Exception
   * @throws ValidationException Thrown if a business rule is not met
   * @throws AuthenticationException
   * @throws AuthorizationException
   */
  @Override
  protected void postUpdate(RuleDTO baseDTO, Class queryClass,
                            SessionDTO sessionDTO,
                            PropertyBagDTO propertyBagDTO)
      throws ConstraintViolationException,
             NotFoundException,
             MtsException,
             ValidationException,
             AuthenticationException,
             AuthorizationException {
    // Compiling after the update means the rule is read back by id and checked in its stored form.
    // Any exception from compile propagates out of the update.
    compile(baseDTO, sessionDTO, propertyBagDTO);
  }

  /**
   * Compiles the rule after it has been added.
   *
   * @param baseDTO The current BaseDTO object
   * @param queryClass The queryClass to limit the fields that will be compared and validated for equality
   * @param sessionDTO The current SessionDTO object
   * @param propertyBagDTO The current PropertyBagDTO object
   * @throws ConstraintViolationException Thrown due to a DB contraint violation
   * @throws NotFoundException Thrown if the DTO/record does not exist
   * @throws MtsException Thrown to propagate any unhandled Exception
   * @throws ValidationException Thrown if a business rule is not met
   * @throws AuthenticationException
   * @throws AuthorizationException
   */
  @Override
  protected void postAdd(RuleDTO baseDTO, Class queryClass,
                         SessionDTO sessionDTO,
                         PropertyBagDTO propertyBagDTO)
      throws ConstraintViolationException,
             NotFoundException,
             MtsException,
             ValidationException,
             AuthenticationException,
             AuthorizationException {
    // As after an update, the new rule is read back by its id and compiled.
    compile(baseDTO, sessionDTO, propertyBagDTO);
  }

  /**
   * Compiles the rule's dslr against the dsl of its version when Drools compilation is enabled.
   *
   * @param ruleDTO the RuleDTO that has been added or updated.
   * @param sessionDTO The current SessionDTO object.
   * @param propertyBagDTO The current PropertyBagDTO object
   * @throws ValidationException Thrown if there ia c data validation error.
   * @throws NotFoundException Thrown if the unable to locate the CdsVersionDTO.
   * @throws MtsException Thrown to propagate any unhandled Exception
   * @throws AuthenticationException
   * @throws AuthorizationException
   */
  public void compile(RuleDTO ruleDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
      throws ValidationException,
             NotFoundException,
             MtsException,
             AuthenticationException,
             AuthorizationException {
    final String METHODNAME = "compile ";
    logger.logBegin(METHODNAME);
    try {
      // The property bag can only switch compilation on. A bag value of true compiles whatever the
      // global setting says. A bag value of false, or no value at all, falls through to the
      // DROOLS_COMPILATION_ENABLED property from propertyMGRLocal. Either value is cast directly
      // to Boolean.
      boolean compileDrools = false;
      if (propertyBagDTO != null) {
        Object objCompileDrools = propertyBagDTO.get("DROOLS_COMPILATION_ENABLED");
        if (objCompileDrools != null) {
          compileDrools = (Boolean) objCompileDrools;
        }
      }
      if (!compileDrools) {
        compileDrools = (Boolean) propertyMGRLocal.get("DROOLS_COMPILATION_ENABLED");
      }
      if (compileDrools) {
        // The rule is read back by id rather than taken from the passed DTO. That way the dslr
        // reflects the stored rule, with its DSL resources and a full preamble.
        RuleDTO ruleCriteriaDTO = new RuleDTO();
        ruleCriteriaDTO.getQueryMap().put("ruleId", ruleDTO.getRuleId());
        byte[] dslr = exportDslr(ruleCriteriaDTO, ByGeneralProperties.class, sessionDTO);
        // The dsl comes from the rule's own version, the same version the dslr preamble is written
        // for.
        DslResourceLkDTO dslResourceLkCriteriaDTO = new DslResourceLkDTO();
        dslResourceLkCriteriaDTO.getQueryMap().put("versionId", ruleDTO.getCdsVersionDTO().getVersionId());
        byte[] dsl = dslResourceLkBO.export(dslResourceLkCriteriaDTO, ByGeneralProperties.class, sessionDTO);
        // The dsl and dslr bytes go to DroolsUtils together. When compilation is off, this method
        // does nothing beyond reading the settings.
        DroolsUtils.compile(dsl, dslr);
      }
    } catch (IOException ex) {
      logger.error(METHODNAME + "An IOException has occurred; Message: " + ex.getMessage(), ex);
      throw new MtsException("An IOException has occurred; Message: " + ex.getMessage(), ex);
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Imports the dslr files of an import job as rules.
   *
   * @param sessionDTO The current user's SessionDTO object
   * @param propertyBagDTO The current user's PropertyBagDTO object and the FileDTO and CdsVersionDTO to be imported
   * @throws ValidationException
   * @throws NotFoundException
   * @throws MtsException
   * @throws AuthenticationException
   * @throws AuthorizationException
   * @throws IOException
   */
  public void importData(SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
          throws ValidationException, NotFoundException, MtsException, AuthenticationException,
          AuthorizationException, IOException, ConstraintViolationException {
    final String METHODNAME = "importData ";
    logger.logBegin(METHODNAME);

    if (logger.isDebugEnabled()) {
      logger.debug(METHODNAME + "getting CdsVersion/fileId");
    }

    // Both inputs come from the property bag. A missing one raises IllegalArgumentException before
    // anything is read or any file status is saved.
    CdsVersionDTO cdsVersionDTO = (CdsVersionDTO) propertyBagDTO.getPropertyMap().get("cdsVersionDTO");
    if (cdsVersionDTO == null) {
      throw new IllegalArgumentException("The cdsVersionDTO property was not included in the propertyBagDTO");
    }
    FileDTO jobFileDTO = (FileDTO) propertyBagDTO.getPropertyMap().get("fileDTO");
    if (jobFileDTO == null) {
      throw new IllegalArgumentException("The fileDTO property was not included in the propertyBagDTO");
    }

    // the DslTokenizedMappingFile for the current version
    DSLTokenizedMappingFile dslTokenizedMappingFile = null;

    // cached DslResourceLkDTO map
    Map<Object, DslResourceLkDTO> dslResourceLkDTOMap = null;

    // cached map of ruleflowgroups
    Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap = null;
    // cached map of rule activation group by groupName
    Map<String, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOMap = null;
    // cached map of rule agenda group by groupName
    Map<String, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOMap = null;
    // Lists keyed by alias, used by setRuleDslResourceDTO to resolve Dropdown variables to list
    // items.
    Map<String, CdsListDTO> cdsListDTOMap = null;

    // Starts empty, so the loop below has nothing to do unless the setup block fills it.
    List<FileDTO> fileDTOs = new ArrayList<>();
    try {
      try {
        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "export the dsl for the version " + cdsVersionDTO.getVersion() + " " + cdsVersionDTO.getVersionId());
        }
        // The dsl is parsed once here, so every file and rule in the job shares one mapping.
        // importFileDTO compiles against it and importRule expands with it.
        dslTokenizedMappingFile = getDSLTokenizedMappingFile(cdsVersionDTO, sessionDTO);

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "get the cache of DslResourceLkDTO's for version " + cdsVersionDTO.getVersion());
        }
        dslResourceLkDTOMap = DslrUtils.getDslrResourceLkDTOMap(cdsVersionDTO);
        // An empty resource map means no dsl entry could be resolved to a resource, so the import
        // stops before any dslr file is read.
        if (dslResourceLkDTOMap.isEmpty()) {
          throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                        "Unable to find DslResourceLkDTO's for CdsVersion " + cdsVersionDTO.getVersion()));
        }

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "get the cache of RuleFlowGroupLkDTO's for version " + cdsVersionDTO.getVersion());
        }
        ruleFlowGroupLkDTOMap = DslrUtils.getRuleFlowGroupLkDTOMap(cdsVersionDTO);
        // Flow groups are only looked up during import and never created, so the version must
        // already have some. The activation and agenda maps may be empty, because importRule
        // creates missing groups and adds them to these maps.
        if (ruleFlowGroupLkDTOMap.isEmpty()) {
          throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                        "Unable to find RuleFlowGroupLkDTO's for CdsVersion " + cdsVersionDTO.getVersion()));
        }

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "get the cache of RuleActivationGroupLkDTO's for version " + cdsVersionDTO.getVersion());
        }
        ruleActivationGroupLkDTOMap = DslrUtils.getRuleActivationGroupLkDTOMap(cdsVersionDTO);

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "get the cache of RuleAgendaGroupLkDTO's for version " + cdsVersionDTO.getVersion());
        }
        ruleAgendaGroupLkDTOMap = DslrUtils.getRuleAgendaGroupLkDTOMap(cdsVersionDTO);

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "get the cache of cdsListDTO's map of cdsListDTOs by alias");
        }
        cdsListDTOMap = cdsListBO.getCdsListDTOMapByAlias();

        // find all the dslr files that need to be imported
        FileDTO searchCriteriaFileDTO = new FileDTO();
        // Files belong to the job through jobId, which is the job file's own id. Only files of
        // type dslr are read, and the query class includes the file contents.
        searchCriteriaFileDTO.getQueryMap().put("jobId", jobFileDTO.getFileId());
        searchCriteriaFileDTO.getQueryMap().put("fileType", "dslr");
        fileDTOs = fileBO.findByQueryListMain(searchCriteriaFileDTO, FileDTO.ByGeneralPropertiesWithFileData.class, new ArrayList<>(), sessionDTO, propertyBagDTO);
      } catch (Exception e) {
        // something went wrong, abort the import and throw
        ImportUtils.saveAndThrowException(fileBO, jobFileDTO, sessionDTO, propertyBagDTO, e);
      }

      // import each dslr file
      for (FileDTO fileDTO : fileDTOs) {
        // Each file is imported with the caches built above. An exception is recorded against this
        // file, unlike setup errors, which are recorded against the job file.
        logger.info(METHODNAME + "about to import " + fileDTO.getFileName());
        try {
          // The activation and agenda maps can gain entries while a file is imported, so later
          // files reuse groups created by earlier ones.
          importFileDTO(fileDTO,
                        cdsVersionDTO,
                        dslTokenizedMappingFile,
                        dslResourceLkDTOMap,
                        cdsListDTOMap,
                        ruleFlowGroupLkDTOMap,
                        ruleActivationGroupLkDTOMap,
                        ruleAgendaGroupLkDTOMap,
                        sessionDTO,
                        propertyBagDTO);
        } catch (Exception e) {
          // something went wrong, abort the import and throw
          ImportUtils.saveAndThrowException(fileBO, fileDTO, sessionDTO, propertyBagDTO, e);
        }
      }
      logger.info(METHODNAME + "finished successfully ");
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Imports one dslr file. The file is marked PROCESSING, optionally compiled whole against the
   * dsl, and given one RuleFileDTO shared by all its rules. Lines are then read as a small state
   * machine. Flags record the expander, rule and when lines, and each end line closes a block,
   * which is checked and passed to importRule with export orders 10, 20, 30 and so on. A file that
   * yields no rule fails; otherwise it is marked SUCCESS.
   */
  private void importFileDTO(FileDTO fileDTO,
                             CdsVersionDTO cdsVersionDTO,
                             DSLTokenizedMappingFile dslTokenizedMappingFile,
                             Map<Object, DslResourceLkDTO> dslResourceLkDTOMap,
                             Map<String, CdsListDTO> cdsListDTOMap,
                             Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap,
                             Map<String, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOMap,
                             Map<String, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOMap,
                             SessionDTO sessionDTO,
                             PropertyBagDTO propertyBagDTO)
          throws IOException, ValidationException, NotFoundException, ConstraintViolationException, MtsException,
                 AuthenticationException, AuthorizationException {
    final String METHODNAME = "importFileDTO ";
    logger.logBegin(METHODNAME);
    if (logger.isDebugEnabled()) {
      logger.debug(METHODNAME + "get cached maps for RuleFlowGroups, RuleActivationGroups, RuleAgendaGroups");
    }
    BufferedReader bufferedReader = null;
    ByteArrayInputStream byteArrayInputStream = null;
    try {
      // The PROCESSING status is saved before any parsing. The returned DTO replaces the local
      // one, so the later SUCCESS update works on the stored copy.
      fileDTO.setProcessingStatus(ProcessingStatus.PROCESSING);
      fileDTO = fileBO.updateMainNew(fileDTO, Update.class, sessionDTO, propertyBagDTO);
      // use KnowledgeBuilder to expand the Dslr to detect error
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "use KnowledgeBuilder to expand the Dslr to detect error");
        logger.debug(METHODNAME + "dslTokenizedMappingFile.dumpFile()=" + dslTokenizedMappingFile.dumpFile());
      }
      // Only the global property decides here; unlike in compile, the property bag is not
      // consulted.
      boolean compileDrools = (Boolean) propertyMGRLocal.get("DROOLS_COMPILATION_ENABLED");
      if (compileDrools) {
        // The dsl text passed in is regenerated from the parsed mapping by dumpFile rather than
        // exported again. The whole file is compiled at once, before any rule is parsed out of it.
        DroolsUtils.compile(dslTokenizedMappingFile.dumpFile().getBytes(), fileDTO.getFileData());
        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "KnowledgeBuilder expansion passed, parse the dslr and extract each rule");
        }
      }
      // parse the dslr
      byteArrayInputStream = new ByteArrayInputStream(fileDTO.getFileData());
      bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream));
      // keep a few key variables in this method to keep track of lines being read
      String ruleLine = null;
      String ruleHeader = null;
      String ruleDescription = null;
      // Collects every raw line of the current block. The first block of a file therefore also
      // carries the package, import and expander lines, plus any comments before the rule line.
      String rule = "";
      boolean expanderFound = false;
      boolean ruleFound = false;
      boolean whenFound = false;
      boolean endFound = false;
      int lineNumber = 0;
      int rulesImported = 0;
      // Shared across blocks, but a block with any error throws at once, so the list is empty
      // whenever a later block starts its checks.
      List<BrokenRule> brokenRules = new ArrayList<>();
      // Grows by 10 before each rule, so within this file the first rule gets 10, the second 20,
      // and so on.
      int exportOrder = 0;
      // Added before parsing, and every rule of the file points at it. exportDslrVersion later
      // turns its folder and file name back into a path.
      RuleFileDTO ruleFileDTO = new RuleFileDTO();
      ruleFileDTO.setFileName(fileDTO.getFileName());
      ruleFileDTO.setFolderName(fileDTO.getFolderName());
      ruleFileDTO.setCdsVersionDTO(cdsVersionDTO);
      ruleFileDTO = ruleFileBO.addMain(ruleFileDTO, Add.class, sessionDTO, propertyBagDTO);
      while ((ruleLine = bufferedReader.readLine()) != null) {
        lineNumber++;
        // The raw line is appended before trimming or skipping, so the block keeps its original
        // indentation, blank lines and comments for the expander.
        rule += ruleLine + CoreConstants.NEW_LINE;
        ruleLine = StringUtils.trimLeadingTrailingSpaces(ruleLine);
        int newLinePos = ruleLine.indexOf(CoreConstants.NEW_LINE);
        if (newLinePos >= 0) {
          ruleLine = ruleLine.substring(0, newLinePos);
        }

        if (logger.isDebugEnabled()) {
          logger.debug(METHODNAME + "ruleLine=" + ruleLine);
        }
        if (StringUtils.isEmpty(ruleLine)) {
          // ignore empty lines
          continue;
        }
        // Comment lines are never treated as rule keywords. Only comments read after an expander
        // line and before the next rule line are kept. Because expanderFound is never reset,
        // comments between one rule's end and the next rule become the next rule's description.
        if (DslrUtils.isDslrPredicate(ruleLine, "//")) {
          if (expanderFound && !ruleFound) {
            // collect the comments after the expander and before the rule
            String comment = StringUtils.trimLeadingTrailingSpaces(ruleLine.substring(2));
            if (logger.isDebugEnabled()) {
              logger.debug(METHODNAME + "comment=" + comment);
            }
            // Several comment lines are joined with newlines, so // first and // second give the
            // description first, newline, second. A bare // adds nothing.
            if (!StringUtils.isEmpty(comment)) {
              if (!StringUtils.isEmpty(ruleDescription)) {
                ruleDescription += CoreConstants.NEW_LINE + comment; // add a newline in between lines of comments
              } else {
                ruleDescription = comment;
              }
            }
          }
          continue;
        }

        // set the predicate states found
        if (DslrUtils.isDslrPredicate(ruleLine, "expander")) {
          expanderFound = true;
        } else if (DslrUtils.isDslrPredicate(ruleLine, "rule") && !ruleFound) {
          ruleFound = true;
          ruleHeader = ""; // need to save the rule header lines which contains the name and all attributes until the "when" is found.
        }
        // now check to see if all predicates are found
        if (DslrUtils.isDslrPredicate(ruleLine, "when", true)) {
          whenFound = true;
        } else if (DslrUtils.isDslrPredicate(ruleLine, "end", true)) {
          endFound = true;
        } else {
          if (ruleFound && !whenFound) {
            // keep the ruleHeader, exclude when
            ruleHeader += ruleLine + CoreConstants.NEW_LINE;
          }
        }

        // An end line closes the block. The checks below report each missing keyword in one
        // ValidationException. For example, a block with when and end but no rule line, and no
        // earlier expander, gives two errors.
        if (endFound) {// we are looking for an overall rule block
          // check for errors and return the appropriate ones
          if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "rule end found, check for errors");
          }
          if (!expanderFound) {
            brokenRules.add(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                                           "Invalid Dslr Syntax in " + fileDTO.getFileName() + " expander not found"));
          }
          if (!ruleFound) {
            brokenRules.add(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                                           "Invalid Dslr Syntax in " + fileDTO.getFileName() + " rule not found"));
          }
          if (!whenFound) {
            brokenRules.add(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                                           "Invalid Dslr Syntax in " + fileDTO.getFileName() + " when not found"));
          }
          if (!endFound) {
            brokenRules.add(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                                           "Invalid Dslr Syntax in " + fileDTO.getFileName() + " end not found"));
          }
          if (!brokenRules.isEmpty()) {
            throw new ValidationException(brokenRules);
          }
          if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "rule end passed, import the rule");
          }
          // The order is raised before the call, so the rule being imported already gets its new
          // position.
          exportOrder = exportOrder + 10;
          importRule(fileDTO,
                     ruleFileDTO,
                     cdsVersionDTO,
                     rule,
                     ruleHeader, // need to pass the rule header string above so that the attributes can be parsed out, like rule-flow-group, agenda-group, etc
                     ruleDescription,
                     dslTokenizedMappingFile,
                     dslResourceLkDTOMap,
                     cdsListDTOMap,
                     ruleFlowGroupLkDTOMap,
                     ruleActivationGroupLkDTOMap,
                     ruleAgendaGroupLkDTOMap,
                     exportOrder,
                     sessionDTO,
                     propertyBagDTO);
          rulesImported++;

          // reset the variables
          ruleLine = null;
          ruleHeader = null;
          ruleDescription = null;
          rule = "";
          ruleFound = false;
          whenFound = false;
          endFound = false;
          lineNumber = 0;
        }

      }
      // A file with no end line at all fails as a whole, for example a file holding only comments
      // and an expander line.
      if (rulesImported == 0) {
        // something is wrong, return the appropriate errors
        throw new ValidationException(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                                                     "Invalid Dslr Syntax in " + fileDTO.getFileName() + " not a single rule imported"));
      }
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "About to update the files processing status " + fileDTO.getFileName());
      }
      // SUCCESS is saved only after every block in the file has been imported without an
      // exception.
      fileDTO.setProcessingStatus(ProcessingStatus.SUCCESS);
      fileDTO = fileBO.updateMainNew(fileDTO, Update.class, sessionDTO, propertyBagDTO);
    } finally {
      // Both streams are closed in the finally block, so they are released even when a block fails
      // validation.
      if (byteArrayInputStream != null) {
        byteArrayInputStream.close();
      }
      if (bufferedReader != null) {
        bufferedReader.close();
      }
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Turns one rule block into a RuleDTO and adds it. Name, salience, groups and dialect come from
   * the header. Flow groups must already exist, while missing activation and agenda groups are
   * created and cached. The block is then expanded against the dsl, and each dsl entry used
   * becomes a top-level or sub-level RuleDslResourceDTO with values, built through
   * createRuleDslResourceDTO. The rule is then added together with the whole tree.
   */
  private void importRule(FileDTO fileDTO,
                          RuleFileDTO ruleFileDTO,
                          CdsVersionDTO cdsVersionDTO,
                          String rule,
                          String ruleHeader,
                          String ruleDescription,
                          DSLTokenizedMappingFile dslTokenizedMappingFile,
                          Map<Object, DslResourceLkDTO> dslResourceLkDTOMap,
                          Map<String, CdsListDTO> cdsListDTOMap,
                          Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap,
                          Map<String, RuleActivationGroupLkDTO> ruleActivationGroupLkDTOMap,
                          Map<String, RuleAgendaGroupLkDTO> ruleAgendaGroupLkDTOMap,
                          int exportOrder,
                          SessionDTO sessionDTO,
                          PropertyBagDTO propertyBagDTO)
          throws IOException,
                 ValidationException,
                 NotFoundException,
                 ConstraintViolationException,
                 MtsException,
                 AuthenticationException,
                 AuthorizationException {
    final String METHODNAME = "importRule ";
    logger.logBegin(METHODNAME);
    try {
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "create the ruleDTO");
      }
      List<BrokenRule> brokenRules = new ArrayList<>();
      // Each property is read from the header lines gathered by importFileDTO, not from the full
      // block text.
      String ruleName = DslrUtils.getRuleProperty(ruleHeader, "rule");
      String salience = DslrUtils.getRuleProperty(ruleHeader, "salience", false);
      Integer salient = null;
      // A non-numeric salience makes Integer.parseInt throw NumberFormatException, which is not
      // turned into a ValidationException here.
      if (!StringUtils.isEmpty(salience)) {
        salient = Integer.parseInt(salience);
      }
      String ruleFlowGroup = DslrUtils.getRuleProperty(ruleHeader, "ruleflow-group");
      String activationGroup = DslrUtils.getRuleProperty(ruleHeader, "activation-group");
      String agendaGroup = DslrUtils.getRuleProperty(ruleHeader, "agenda-group");
      String dialect = DslrUtils.getRuleProperty(ruleHeader, "dialect");

      RuleDTO ruleDTO = new RuleDTO();
      ruleDTO.setRuleName(ruleName);
      ruleDTO.setSalient(salient);
      // A rule without a dialect attribute keeps whatever dialect a new RuleDTO starts with.
      if (!StringUtils.isEmpty(dialect)) {
        ruleDTO.setDroolsDialect(DroolsDialect.codeOf(dialect));
      }
      ruleDTO.setExportOrder(exportOrder);
      ruleDTO.setRuleFileDTO(ruleFileDTO);

      // handle rule flow group
      RuleFlowGroupLkDTO ruleFlowGroupLkDTO = null;
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "handle RuleFlowGroup");
      }
      // The flow group is looked up in the version's cache and is never created here, so an
      // unknown name is an error.
      if (!StringUtils.isEmpty(ruleFlowGroup)) {
        ruleFlowGroupLkDTO = ruleFlowGroupLkDTOMap.get(ruleFlowGroup);
        if (ruleFlowGroupLkDTO == null) {
          brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                         "Dslr RuleFlowGroup " + ruleFlowGroup
                                         + " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                         + " does not exist"));
        } else {
          ruleDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);
        }
      } else {
        // activation and agenda groups require a rule flow group
        if (!StringUtils.isEmpty(activationGroup)) {
          brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                        "Dslr ActivationGroup " + activationGroup
                                        + " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                        + " exist without reference to a RuleFlowGroup"));
        }
        if (!StringUtils.isEmpty(agendaGroup)) {
          brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                        "Dslr AgendaGroup " + agendaGroup
                                        + " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                        + " exist without reference to a RuleFlowGroup"));
        }
      }
      // Group errors are collected and thrown together. For example, a header with agenda-group
      // and activation-group but no ruleflow-group gives two broken rules in one exception.
      if (!brokenRules.isEmpty()) {
        throw new ValidationException(brokenRules);
      }

      // handle activation group
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "handle ActivationGroup");
      }
      if (!StringUtils.isEmpty(activationGroup)) {
        // A missing activation group is created with its code and name both set to the header
        // value. It is linked to this rule's flow group through a RuleActivationGroupRelLkDTO
        // child, added, and put into the shared map. A later rule in the job naming the same group
        // then reuses it, so each name is created at most once per job.
        RuleActivationGroupLkDTO ruleActivationGroupLkDTO = ruleActivationGroupLkDTOMap.get(activationGroup);
        if (ruleActivationGroupLkDTO == null) {
          BaseBO<RuleActivationGroupLkDTO> ruleActivationGroupLkBO = EJBUtils.getDtoBo(RuleActivationGroupLkDTO.class);
          ruleActivationGroupLkDTO = new RuleActivationGroupLkDTO();
          ruleActivationGroupLkDTO.setActivationGroupCode(activationGroup);
          ruleActivationGroupLkDTO.setActivationGroupName(activationGroup);
          ruleActivationGroupLkDTO.setCdsVersionDTO(cdsVersionDTO);
          RuleActivationGroupRelLkDTO ruleActivationGroupRelLkDTO = new RuleActivationGroupRelLkDTO();
          ruleActivationGroupRelLkDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);
          ruleActivationGroupLkDTO.addOrUpdateChildDTO(ruleActivationGroupRelLkDTO);
          ruleActivationGroupLkDTO = ruleActivationGroupLkBO.addMain(ruleActivationGroupLkDTO, Add.class, sessionDTO, propertyBagDTO);
          ruleActivationGroupLkDTOMap.put(activationGroup, ruleActivationGroupLkDTO);
        }
        ruleDTO.setRuleActivationGroupLkDTO(ruleActivationGroupLkDTO);
      }

      // handle agenda group
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "handle AgendaGroup");
      }
      if (!StringUtils.isEmpty(agendaGroup)) {
        // Handled exactly like the activation group: a missing group is created under this rule's
        // flow group and cached by name for the rest of the job.
        RuleAgendaGroupLkDTO ruleAgendaGroupLkDTO = ruleAgendaGroupLkDTOMap.get(agendaGroup);
        if (ruleAgendaGroupLkDTO == null) {
          BaseBO<RuleAgendaGroupLkDTO> ruleAgendaGroupLkBO = EJBUtils.getDtoBo(RuleAgendaGroupLkDTO.class);
          ruleAgendaGroupLkDTO = new RuleAgendaGroupLkDTO();
          ruleAgendaGroupLkDTO.setAgendaGroupCode(agendaGroup);
          ruleAgendaGroupLkDTO.setAgendaGroupName(agendaGroup);
          ruleAgendaGroupLkDTO.setCdsVersionDTO(cdsVersionDTO);
          RuleAgendaGroupRelLkDTO ruleAgendaGroupRelLkDTO = new RuleAgendaGroupRelLkDTO();
          ruleAgendaGroupRelLkDTO.setRuleFlowGroupLkDTO(ruleFlowGroupLkDTO);
          ruleAgendaGroupLkDTO.addOrUpdateChildDTO(ruleAgendaGroupRelLkDTO);
          ruleAgendaGroupLkDTO = ruleAgendaGroupLkBO.addMain(ruleAgendaGroupLkDTO, Add.class, sessionDTO, propertyBagDTO);
          ruleAgendaGroupLkDTOMap.put(agendaGroup, ruleAgendaGroupLkDTO);
        }
        ruleDTO.setRuleAgendaGroupLkDTO(ruleAgendaGroupLkDTO);
      }

      // Imported rules are set to ACTIVE, the same status exportData selects.
      ruleDTO.setCdsVersionDTO(cdsVersionDTO);
      ruleDTO.setDescription(ruleDescription);
      ruleDTO.setStatus(Status.ACTIVE);
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "import the rule body, call DslrExpander to determine the DslEntries used in the rule body for rule=" + rule);
        logger.debug(METHODNAME + "dslTokenizedMappingFile.getMapping().getEntries().size()=" + dslTokenizedMappingFile.getMapping().getEntries().size());
      }
      // A new expander is created for each rule and loaded with the version's mappings, then
      // expands this block's raw text. getEntriesUsed below reads back which dsl entries matched
      // and with what captured values.
      DslrExpander dslrExpander = new DslrExpander();
      dslrExpander.addDSLMapping(dslTokenizedMappingFile.getMapping());
      String drl = dslrExpander.expand(rule);
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "drl=" + CoreConstants.NEW_LINE + drl);
        logger.debug(METHODNAME + "checking DslrExpander for errors");
      }
      // Expansion errors abort this rule, and with it the file. The message names the rule and the
      // file, together with the expander's messages.
      if (dslrExpander.hasErrors()) {
        logger.error(METHODNAME + "DslrExpander has errors");
        throw new ValidationException(new BrokenRule(RuleErrorCode.DslrExpanderError.toString(),
                                      " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                      + DroolsUtils.getErrorMessage(dslrExpander.getErrors())));
      }
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "DslrExpander passed");
      }
      dslrExpander.showTrackedDSLMappings();
      // Each element maps a dsl entry to the list of captured variable maps for its uses. A block
      // with no matching entries cannot produce any resources, so it is rejected.
      List<Map<DSLMappingEntry, List<Map<String, String>>>> dslEntriesUsed = dslrExpander.getEntriesUsed();
      if (dslEntriesUsed.isEmpty()) {
        throw new ValidationException(new BrokenRule(RuleErrorCode.DslrExpanderError.toString(),
                                      " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                      + " DslrExpander did not return any DslEntries"));
      }

      Iterator<Map<DSLMappingEntry, List<Map<String, String>>>> entriesIterator = dslEntriesUsed.iterator();
      // Both trackers live for the whole rule. oldToNewVarTracker maps a variable as written in
      // the dslr, such as $p, to the value DTO created when it was assigned. newVarTracker feeds
      // the naming of new variables. Sharing them across entries lets a later Refer find an
      // earlier Assign.
      Map<String, RuleDslResourceValueDTO> oldToNewVarTracker = new HashMap<>();
      Map<String, VariableTracker> newVarTracker = new HashMap<>();
      // Holds the most recent top-level resource. Every sub-level entry that follows is attached
      // to it, until the next top-level entry replaces it.
      RuleDslResourceDTO topLevelRuleDslResourceDTO = null;
      int counter = 0;
      while (entriesIterator.hasNext()) {
        Iterator<Map.Entry<DSLMappingEntry, List<Map<String, String>>>> entryIterator = entriesIterator.next().entrySet().iterator();
        while (entryIterator.hasNext()) {
          // The counter rises for every entry, including entries that end up adding nothing, and
          // becomes the sort sequence. Entries top, sub, sub, top get 1, 2, 3 and 4.
          counter++;
          Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry = entryIterator.next();
          DSLMappingEntry dslMappingEntry = dslMapEntry.getKey();
          // look up the dslResourceLkId from the metadata of the mapping entry
          Integer dslResourceId = DslUtils.getDslResourceLkId(dslMappingEntry.getMetaData().getMetaData());
          if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "dslMappingEntry.getMappingKey()=" + dslMappingEntry.getMappingKey());
            logger.debug(METHODNAME + "dslMappingEntry.getMetaData()=" + dslMappingEntry.getMetaData());
            logger.debug(METHODNAME + "dslResourceId=" + dslResourceId);
          }
          DslResourceLkDTO dslResourceLkDTO = dslResourceLkDTOMap.get(dslResourceId);
          if (dslResourceLkDTO == null) {
            throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                          " in Rule: " + ruleName + " referenced in " + fileDTO.getFileName()
                                          + "DslResourceLkDTO for dslResourceId " + dslResourceId
                                          + " could not be found in the cache"));
          }
          if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "dslResourceLkDTO.getDslLevel()=" + dslResourceLkDTO.getDslLevel());
          }
          // A top-level entry starts a new resource, and a sub-level entry is added under the
          // current top-level one. Entries of any other level add nothing.
          if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
            if (logger.isDebugEnabled()) {
              logger.debug(METHODNAME + "creating new RuleDslResourceDTO");
            }
            topLevelRuleDslResourceDTO = new RuleDslResourceDTO();
            // create the top level
            createRuleDslResourceDTO(ruleDTO,
                                     topLevelRuleDslResourceDTO,
                                     dslResourceLkDTO,
                                     counter,
                                     cdsListDTOMap,
                                     dslMapEntry,
                                     oldToNewVarTracker,
                                     newVarTracker);
          } else if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
            if (logger.isDebugEnabled()) {
              logger.debug(METHODNAME + "using topLevelRuleDslResourceDTO");
            }
            // create subLevelRuleDslResourceDTO
            createRuleDslResourceDTO(ruleDTO,
                                     topLevelRuleDslResourceDTO,
                                     dslResourceLkDTO,
                                     counter,
                                     cdsListDTOMap,
                                     dslMapEntry,
                                     oldToNewVarTracker,
                                     newVarTracker);
          }
        }
      }

      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "Adding ruleDTO to the database");
      }
      // addMain stores the rule with its resources and values in one call. The returned DTO is not
      // used further.
      ruleDTO = addMain(ruleDTO, Add.class, sessionDTO, propertyBagDTO);
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Fills one resource from a dsl entry and its captured values. A top-level resource is attached
   * straight to the rule; a sub-level one is wrapped in a RuleDslResourceRelDTO under the
   * top-level resource. Each captured variable becomes a RuleDslResourceValueDTO whose value is
   * adjusted by the variable's DslVarType: dropdown item lookup, Assign naming, Refer resolution,
   * quote stripping, the Conditions code, or a strict date or integer check.
   */
  private void setRuleDslResourceDTO(RuleDTO ruleDTO,
                                     RuleDslResourceDTO topLevelRuleDslResourceDTO,
                                     RuleDslResourceDTO subLevelDslResourceDTO,
                                     DslResourceLkDTO dslResourceLkDTO,
                                     int counter,
                                     Map<String, CdsListDTO> cdsListDTOMap,
                                     Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry,
                                     Map<String, RuleDslResourceValueDTO> oldToNewVarTracker,
                                     Map<String, VariableTracker> newVarTracker)
          throws MtsException, ValidationException {
    final String METHODNAME = "setRuleDslResourceDTO ";
    logger.logBegin(METHODNAME);
    try {
      // Used only in error messages, as the rule name followed by the resource's dsl line.
      String ruleReference = "Rule " + ruleDTO.getRuleName();
      RuleDslResourceDTO workingRuleDslResourceDTO = null;
      if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
        workingRuleDslResourceDTO = topLevelRuleDslResourceDTO;
        ruleReference += " " + DslUtils.getDslLine(dslResourceLkDTO, dslResourceLkDTO.isEvaluatesConditions(), false);
        ruleDTO.addOrUpdateChildDTO(workingRuleDslResourceDTO);
      } else if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
        workingRuleDslResourceDTO = subLevelDslResourceDTO;
        RuleDslResourceRelDTO ruleDslResourceRelDTO = new RuleDslResourceRelDTO();
        ruleDslResourceRelDTO.setRuleDslResourceDTO(workingRuleDslResourceDTO);
        topLevelRuleDslResourceDTO.addOrUpdateChildDTO(ruleDslResourceRelDTO);
        // A sub-level line is rendered using the top-level resource's evaluatesConditions flag
        // rather than its own.
        ruleReference += " " + DslUtils.getDslLine(dslResourceLkDTO, topLevelRuleDslResourceDTO.getDslResourceLkDTO().isEvaluatesConditions(), false);
      }
      workingRuleDslResourceDTO.setDslResourceLkDTO(dslResourceLkDTO);
      workingRuleDslResourceDTO.setDslLevel(dslResourceLkDTO.getDslLevel());
      // The sort sequence is the running counter from importRule, which keeps the resources in the
      // order the expander met them.
      workingRuleDslResourceDTO.setSortSequence(counter);

      // The variables declared by the entry are matched, ignoring case, against every captured map
      // of every use. Each match yields one value DTO, so a variable captured in two uses produces
      // two values on the same resource.
      Map<String, Integer> variables = dslMapEntry.getKey().getVariables();
      List<Map<String, String>> variableValues = dslMapEntry.getValue();
      for (Map.Entry<String, Integer> variableEntry : variables.entrySet()) {
        for (Map<String, String> variableValueMap : variableValues) {
          for (Map.Entry<String, String> variableValue : variableValueMap.entrySet()) {
            if (variableValue.getKey().equalsIgnoreCase(variableEntry.getKey())) {
              // Both name and value are trimmed before they are matched and stored.
              String keyName = variableValue.getKey().trim();
              String keyValue = variableValue.getValue().trim();
              if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "keyName=" + keyName + " keyValue=" + keyValue);
              }
              // create the RuleDslResourceValue record
              RuleDslResourceValueDTO ruleDslResourceValueDTO = new RuleDslResourceValueDTO();

              // find the appropriate dslVariableLk associated with the DslResource
              List<DslResourceVarLkDTO> dslResourceVarLkDTOs = dslResourceLkDTO.getDslResourceVarLkDTOs();
              if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "dslResourceVarLkDTOs.size()=" + dslResourceVarLkDTOs.size());
              }
              for (DslResourceVarLkDTO dslResourceVarLkDTO : dslResourceVarLkDTOs) {
                if (logger.isDebugEnabled()) {
                  logger.debug(METHODNAME + "dslResourceVarLkDTO.getInternalName()=" + dslResourceVarLkDTO.getInternalName() + " keyName=" + keyName);
                }
                // The first variable definition accepted by isVariableMatch sets the type and the
                // value. A value with no accepted definition is still added, but without a
                // definition or value.
                if (dslResourceVarLkDTO.isVariableMatch(keyName)) {
                  ruleDslResourceValueDTO.setDslResourceVarLkDTO(dslResourceVarLkDTO);
                  // depending on the dslVarType, make different adjustments to the keyValue (the code, the assignment, the ref assignment, etc)
                  DslVarType dslVarType = dslResourceVarLkDTO.getDslVarType();
                  if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "matched dslResourceVarLkDTO.getInternalName()=" + keyName);
                    logger.debug(METHODNAME + "dslVarType=" + dslVarType);
                  }
                  if (dslVarType == DslVarType.Dropdown) {
                    // The list alias comes from the variable name, and the item is looked up by
                    // the captured code within the rule's version. The stored value is then null,
                    // so a dropdown value persists only as its list item reference.
                    String alias = DslUtils.getListAlias(keyName);
                    CdsListDTO cdsListDTO = cdsListDTOMap.get(alias);
                    if (cdsListDTO == null) {
                      throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                                    "Dropdown " + alias + " was not found, using " + ruleReference));
                    }
                    try {
                      CdsListItemDTO cdsListItemDTO = cdsListDTO.getCdsListItemDTOByValueVersion(keyValue, ruleDTO.getCdsVersionDTO());
                      if (cdsListItemDTO == null) {
                        throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                                      "List Item code " + keyValue + " not found in cdsListDTO using " + ruleReference));
                      }
                      ruleDslResourceValueDTO.setCdsListItemDTO(cdsListItemDTO);
                      keyValue = null;
                    } catch (NotFoundException ex) {
                      throw new ValidationException(new BrokenRule(CoreErrorCode.ValueNotFound.toString(),
                                                    "List Item code " + keyValue + " not found in cdsListDTO using " + ruleReference));
                    }
                  } else if (dslVarType == DslVarType.Assign || dslVarType == DslVarType.Refer) {
                    if (dslVarType == DslVarType.Assign) {
                      // give the new value a random id
                      ruleDslResourceValueDTO.setRuleDslResourceValueId(NumberUtils.getRandomInteger());
                      // generate the new variable name for the value
                      RuleUtils.getDslVariableName(newVarTracker, dslResourceVarLkDTO, workingRuleDslResourceDTO, ruleDslResourceValueDTO, true);
                      if (logger.isDebugEnabled()) {
                        logger.debug(METHODNAME + "assigning ruleDslResourceValueDTO.getValue()=" + ruleDslResourceValueDTO.getValue() + " for keyValue=" + keyValue);
                      }
                      // Keyed by the variable as written in the dslr, and the stored value becomes
                      // the generated name. If RuleUtils names $p as $v1, the tracker maps $p to
                      // this DTO and the value saved is $v1.
                      oldToNewVarTracker.put(keyValue, ruleDslResourceValueDTO);
                      keyValue = ruleDslResourceValueDTO.getValue();
                    } else if (dslVarType == DslVarType.Refer) {
                      if (logger.isDebugEnabled()) {
                        logger.debug(METHODNAME + "searching for keyValue=" + keyValue);
                      }
                      // An exact match on the whole value is tried first. Only when it fails is
                      // the value scanned for the variables it contains.
                      RuleDslResourceValueDTO assignRuleDslResourceValueDTO = oldToNewVarTracker.get(keyValue);
                      // lookup the keyValue in the assign map, if found, log it, otherwise log message and save value
                      if (assignRuleDslResourceValueDTO == null) {
                        // check to see if we can set the parent
                        Matcher matcher = RuleUtils.variablePattern.matcher(keyValue);
                        // Receives the rewritten value. appendReplacement copies the text up to
                        // each match plus the new name, and appendTail adds the rest.
                        StringBuffer stringBuffer = new StringBuffer(keyValue.length());
                        while (matcher.find()) {
                          // get the variable
                          String variableToLookup = matcher.group(0);
                          // a variable that no earlier Assign bound gets an empty value, so it is
                          // logged below and keeps its text
                          assignRuleDslResourceValueDTO = oldToNewVarTracker.getOrDefault(variableToLookup, new RuleDslResourceValueDTO());
                          // get the new variable mapped to the old variable
                          String newKeyValue = assignRuleDslResourceValueDTO.getVariableLabel();
                          logger.debug(METHODNAME + "newKeyValue=" + newKeyValue + " variableToLookup=" + variableToLookup + " assignRuleDslResourceValueDTO.getVariableValue()=" + assignRuleDslResourceValueDTO.getVariableValue() + " assignRuleDslResourceValueDTO.getValue()=" + assignRuleDslResourceValueDTO.getValue());
                          if (StringUtils.isEmpty(newKeyValue)) {
                            logger.error(METHODNAME + CoreErrorCode.ValueNotFound.toString()
                                         + dslResourceVarLkDTO.getInternalName() + " using "
                                         + ruleReference + " Unable to find the assignment value for " + keyValue + ", possible "
                                         + DslVarType.Refer + " before " + DslVarType.Assign + " or variable naming error"
                                         + ", storing value " + keyValue);
                            // Skipping the replacement keeps the original variable text, because
                            // the next appendReplacement or appendTail copies it along with the
                            // surrounding text.
                            continue;
                          }

                          // add a \\ in front of a lead $ character, which is used to designate a variable
                          if (newKeyValue.startsWith("$")) {
                            // appendReplacement reads $ as a group reference, so the escape makes
                            // a new name such as $v1 appear literally.
                            newKeyValue = "\\" + newKeyValue;
                          }

                          // replace the found variableName in the original keyValue, which contains references to variables
                          // and may contain operands and more than just a variable name.
                          matcher.appendReplacement(stringBuffer, newKeyValue);
                          // a keyValue that is exactly this variable refers to it as its parent
                          if (variableToLookup.equalsIgnoreCase(keyValue)) {
                            String keyVariable = newKeyValue.toLowerCase();
                            logger.debug(METHODNAME + "keyVariable=" + keyVariable);
                            ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(assignRuleDslResourceValueDTO);
                            break;
                          }
                        }
                        // the parentDTO will be null if no parent was found
                        if (ruleDslResourceValueDTO.getParentRuleDslResourceValueDTO() != null) {
                          keyValue = null;
                        } else {
                          // Without a parent, the rewritten text is stored. With $a assigned as
                          // $v1, the value $a + 1 becomes $v1 + 1.
                          matcher.appendTail(stringBuffer);
                          keyValue = stringBuffer.toString();
                        }
                      } else {
                        // The value is first copied from the assigned DTO. Assign gives its values
                        // an id from NumberUtils, and when that id is present the assigned DTO
                        // becomes the parent and the copied value is cleared again.
                        keyValue = assignRuleDslResourceValueDTO.getValue();
                        // if variableValueId is found then this is a PK, other wise it is a FK reference
                        if (assignRuleDslResourceValueDTO.getRuleDslResourceValueId() != null) {
                          ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(assignRuleDslResourceValueDTO);
                          keyValue = null; // set the variable value to null if it was found to be a reference
                        }
                      }
                    }
                  } else if (dslVarType == DslVarType.String) { // get rid of quotation marks
                    // All double quotes are removed, not just the surrounding ones, so "abc" is
                    // stored as abc and any quotes inside are dropped as well.
                    keyValue = keyValue.replaceAll("[\"]", "");
                  } else if (dslVarType == DslVarType.Conditions) {
                    // The captured text is discarded, and every Conditions value is stored as the
                    // enum's code.
                    keyValue = DslVarType.Conditions.getCode();
                  } else if (dslVarType == DslVarType.Date) { // extract the key value and format it, be very strict about what is accepted
                    try {
                      // Only the dd-MMM-yyyy form is accepted: a two-digit day, a month
                      // abbreviation and a four-digit year. It is stored as MM/dd/yyyy, and any
                      // parsing failure becomes a ValidationException naming the variable and the
                      // value.
                      keyValue = DateUtils.getFormattedDate(DateUtils.parseDateFromString(keyValue, "dd-MMM-yyyy"), "MM/dd/yyyy");
                    } catch (Exception e) {
                      throw new ValidationException(new BrokenRule(CoreErrorCode.ValueError.toString(),
                                                    dslResourceVarLkDTO.getInternalName()
                                                    + " using " + ruleReference + " Unable to format Date using value "
                                                    + keyValue + " into variable: " + keyName + ", Strict Type Violation, Message: " + e.getMessage()));
                    }
                  } else if (dslVarType == DslVarType.Number) {
                    try {
                      // The value must parse as an int, so 12.5 or 3000000000 is rejected. The
                      // text itself is stored unchanged.
                      Integer.parseInt(keyValue);
                    } catch (NumberFormatException e) {
                      throw new ValidationException(new BrokenRule(CoreErrorCode.ValueError.toString(),
                                                    dslResourceVarLkDTO.getInternalName()
                                                    + " using " + ruleReference + " Unable to format Number using value: "
                                                    + keyValue + " into variable: " + keyName + ", Strict Type Violation, Message: " + e.getMessage()));
                    }
                  }
                  ruleDslResourceValueDTO.setValue(keyValue);
                  // only one match is expected for each ruleDslResourceValueDTO
                  break;
                }
              }
              // add the value to the working rule dsl resource
              workingRuleDslResourceDTO.addOrUpdateChildDTO(ruleDslResourceValueDTO);
            }
          }
          // if this is a sublevel and the parent is a top level and the parent is "evaluatesConditions", then also evaluate the variables
          // here we look at the parent top level variables, search for the prefix and suffix, and use them as the prefix and suffix of the now know subLevelDslResourceDTO
          if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
            // Each top-level variable name is tried as a key for a prefix and suffix in this
            // entry's captures. A later name that finds values overwrites what an earlier one set.
            if (topLevelRuleDslResourceDTO.getDslResourceLkDTO().isEvaluatesConditions()) {
              List<DslResourceVarLkDTO> topDslResourceVarLkDTOs = topLevelRuleDslResourceDTO.getDslResourceLkDTO().getDslResourceVarLkDTOs();
              for (DslResourceVarLkDTO dslResourceVarLkDTO : topDslResourceVarLkDTOs) {
                setPrefixAndSuffix(workingRuleDslResourceDTO, dslMapEntry, dslResourceVarLkDTO.getInternalName());
              }
            }
          }
        }
      }
    } finally {
      logger.logEnd(METHODNAME);
    }

  }

  /**
   * Copies the prefix and suffix found for one key onto the resource. Keys are compared ignoring
   * case, other keys are ignored, and a missing key leaves the existing prefix or suffix as it
   * was.
   */
  private void setPrefixAndSuffix(RuleDslResourceDTO ruleDslResourceDTO,
                                  Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry,
                                  String prefixSuffixKey)
          throws ValidationException {
    Map<String, String> dslrPrefixAndSuffixMap = DslrUtils.getDslrPrefixAndSuffixMap(dslMapEntry, prefixSuffixKey);
    for (Map.Entry<String, String> entry : dslrPrefixAndSuffixMap.entrySet()) {
      if (entry.getKey().equalsIgnoreCase("prefix")) {
        ruleDslResourceDTO.setPrefix(entry.getValue());
      }
      if (entry.getKey().equalsIgnoreCase("suffix")) {
        ruleDslResourceDTO.setSuffix(entry.getValue());
      }
    }
  }

  /**
   * Routes one dsl entry to setRuleDslResourceDTO. A top-level entry fills the given resource
   * itself. A sub-level entry gets a new resource placed under the given top-level one, unless
   * isNestedDSL reports it as nested within that top-level resource, in which case nothing is
   * recorded for it.
   */
  private void createRuleDslResourceDTO(RuleDTO ruleDTO,
                                        RuleDslResourceDTO ruleDslResourceDTO,
                                        DslResourceLkDTO dslResourceLkDTO,
                                        int counter,
                                        Map<String, CdsListDTO> cdsListDTOMap,
                                        Map.Entry<DSLMappingEntry, List<Map<String, String>>> dslMapEntry,
                                        Map<String, RuleDslResourceValueDTO> oldToNewVarTracker,
                                        Map<String, VariableTracker> newVarTracker)
          throws MtsException, ValidationException {
    final String METHODNAME = "createRuleDslResourceDTO ";
    logger.logBegin(METHODNAME);
    try {
      if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
        setRuleDslResourceDTO(ruleDTO,
                              ruleDslResourceDTO,
                              null, // not needed for toplevel
                              dslResourceLkDTO,
                              counter,
                              cdsListDTOMap,
                              dslMapEntry,
                              oldToNewVarTracker,
                              newVarTracker);
      } else if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel
                 // must look ahead
                 && !DslrUtils.isNestedDSL(ruleDslResourceDTO.getDslResourceLkDTO(), dslMapEntry)) {
        setRuleDslResourceDTO(ruleDTO, ruleDslResourceDTO, new RuleDslResourceDTO(), dslResourceLkDTO, counter, cdsListDTOMap, dslMapEntry, oldToNewVarTracker, newVarTracker);
      }
    } finally {
      logger.logEnd(METHODNAME);
    }
  }

  /**
   * Writes a resource's id, its states, and each value's label and variable definition to the
   * debug log. It changes nothing.
   */
  private void logRuleDslResource(RuleDslResourceDTO ruleDslResourceDTO) {
    final String METHODNAME = "logRuleDslResource ";
    DslResourceLkDTO dslResourceLkDTO = ruleDslResourceDTO.getDslResourceLkDTO();
    if (logger.isDebugEnabled()) {
      logger.debug(METHODNAME + "ruleDslResourceDTO.getRuleDslResourceId()=" + ruleDslResourceDTO.getRuleDslResourceId());
      logger.debug(METHODNAME + "ruleDslResourceDTO.getDTOStates()=" + ruleDslResourceDTO.getDTOStates());
      logger.debug(METHODNAME + "dslResourceLkDTO.getDTOStates()=" + dslResourceLkDTO.getDTOStates());
    }
    List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = ruleDslResourceDTO.getRuleDslResourceValueDTOs();
    for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getRuleDslResourceValueId()=" + ruleDslResourceValueDTO.getRuleDslResourceValueId());
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getDTOStates()=" + ruleDslResourceValueDTO.getDTOStates());
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getVariableLabel()=" + ruleDslResourceValueDTO.getVariableLabel());
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDTOStates()=" + ruleDslResourceValueDTO.getDslResourceVarLkDTO().getDTOStates());
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getDslResourceVarLkDTO().getInternalName()=" + ruleDslResourceValueDTO.getDslResourceVarLkDTO().getInternalName());
      }
    }
  }

  /**
   * Produces plain drl for one rule. It exports the rule as a complete dslr file, then expands the
   * whole text with the dsl mappings of the criteria's version. The criteria must carry a
   * CdsVersionDTO, which is read before the rule is looked up. Expansion errors become one
   * ValidationException.
   */
  public byte[] exportDrl(RuleDTO searchCriteriaDTO,
                              Class queryClass,
                              SessionDTO sessionDTO)
          throws ValidationException,
                 NotFoundException,
                 MtsException,
                 AuthenticationException,
                 AuthorizationException,
                 IOException {
    final String METHODNAME = "exportDrl ";
    logger.logBegin(METHODNAME);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // The mapping is parsed first, so a dsl with parser errors fails before the rule is read.
      DSLTokenizedMappingFile dslTokenizedMappingFile = getDSLTokenizedMappingFile(searchCriteriaDTO.getCdsVersionDTO(), sessionDTO);

      byte[] dslr = exportDslr(searchCriteriaDTO, queryClass, sessionDTO);

      // expand the dslr into drl
      DslrExpander dslrExpander = new DslrExpander();
      dslrExpander.addDSLMapping(dslTokenizedMappingFile.getMapping());
      InputStreamReader dslrReader = new InputStreamReader(new ByteArrayInputStream(dslr));
      // The preamble lines are expanded together with the rule, because the whole exported file is
      // passed to the expander.
      String drl = dslrExpander.expand(dslrReader);
      if (dslrExpander.hasErrors()) {
        String errorMessage = DroolsUtils.getErrorMessage(dslrExpander.getErrors());
        throw new ValidationException(new BrokenRule(RuleErrorCode.DslrExpanderError.toString(), errorMessage));
      }
      byteArrayOutputStream.write(drl.getBytes());
    } finally {
      logger.logEnd(METHODNAME);
    }
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Exports the dsl text for a version and parses it into a tokenized mapping. Parser errors are
   * gathered into one message and thrown as a ValidationException, so callers only receive a
   * mapping that parsed without errors.
   */
  private DSLTokenizedMappingFile getDSLTokenizedMappingFile(CdsVersionDTO cdsVersionDTO,
                                                             SessionDTO sessionDTO)
          throws ValidationException,
                 NotFoundException,
                 MtsException,
                 AuthenticationException,
                 AuthorizationException,
                 IOException {
    final String METHODNAME = "getDSLTokenizedMappingFile ";
    logger.logBegin(METHODNAME);
    DslResourceLkDTO searchCriteriaDTO;
    DSLTokenizedMappingFile dslTokenizedMappingFile;
    try {
      // the dsl of the version is used by the DslrExpander to convert the Dslr to Drl
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "export the dsl for the version " + cdsVersionDTO.getVersion() + " " + cdsVersionDTO.getVersionId());
      }
      searchCriteriaDTO = new DslResourceLkDTO();
      searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
      byte[] dsl = dslResourceLkBO.export(searchCriteriaDTO, ByGeneralProperties.class, sessionDTO);
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "dsl=" + dsl.length + " creating the dslTokenizedMapping file");
      }
      dslTokenizedMappingFile = new DSLTokenizedMappingFile();
      // parseAndLoad fills the mapping entries and records problems in getErrors rather than
      // stopping at the first one, which the check below then inspects.
      dslTokenizedMappingFile.parseAndLoad(new InputStreamReader(new ByteArrayInputStream(dsl)));
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "dslTokenizedMappingFile.getMapping().getEntries().size()=" + dslTokenizedMappingFile.getMapping().getEntries().size());
      }
      if (logger.isDebugEnabled()) {
        logger.debug(METHODNAME + "checking for parserErrors");
      }
      List<ParserError> parserErrors = dslTokenizedMappingFile.getErrors();
      if (!parserErrors.isEmpty()) {
        String errorMessage = DroolsUtils.getErrorMessage(parserErrors);
        throw new ValidationException(new BrokenRule(RuleErrorCode.DslParserError.toString(), errorMessage));
      }
    } finally {
      logger.logEnd(METHODNAME);
    }
    return dslTokenizedMappingFile;
  }

  /**
   * Performs additional processing after the return of a find or export.
   *
   * @param parentDTO the parent RuleDTO of the baseDTOs
   * @param baseDTOs a List<BaseDTO>
   * @param operation The opertion being performed - FIND
   * @param queryClass The queryClass (unused)
   * @param validationClasses The validationClasses (unused)
   * @param childClassDTOs The childClasses - unused
   * @param sessionDTO the current SessionDTO
   * @param propertyBagDTO the current PropertyBagDTO
   * @throws NotFoundException
   * @throws MtsException
   * @throws AuthenticationException
   * @throws AuthorizationException
   */
  protected void postProcessBaseDTOs(BaseDTO parentDTO,
                                     List<RuleDTO> baseDTOs,
                                     Operation operation,
                                     Class queryClass,
                                     List<Class> validationClasses,
                                     List<Class> childClassDTOs,
                                     SessionDTO sessionDTO,
                                     PropertyBagDTO propertyBagDTO)
          throws MtsException,
                 ValidationException,
                 NotFoundException,
                 AuthenticationException,
                 AuthorizationException {
    // Receives the rules that were found. The parent rule's id is logged for every operation, but
    // only FIND rewires values. For each rule it visits every top-level resource, handling the
    // values of its sub-level resources first and then its own values, and replaces each parent
    // reference with a copy found in the same rule.
    final String METHODNAME = "postProcessBaseDTOs ";
    // The parent DTO is cast to RuleDTO for this log line, whatever the operation.
    logger.info(METHODNAME + "((RuleDTO) parentDTO).getRuleId()=" + ((RuleDTO) parentDTO).getRuleId() + " operation=" + operation);
    if (operation == Operation.FIND) {
      for (RuleDTO ruleDTO : baseDTOs) {
        List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleDTO.getRuleDslResourceDTOs();
        for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
          List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = ruleDslResourceDTO.getRuleDslResourceRelDTOs();
          for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
            setParentRuleResourceValueDTO(ruleDTO, ruleDslResourceRelDTO.getRuleDslResourceDTO().getRuleDslResourceValueDTOs());
          }
          setParentRuleResourceValueDTO(ruleDTO, ruleDslResourceDTO.getRuleDslResourceValueDTOs());
        }
      }
    }
  }

  /**
   * For each value that has a parent, swaps the parent for a deep copy of the matching value from
   * the same rule, then sets the value's DTO state to UNSET. Values without a parent are only
   * logged.
   */
  private void setParentRuleResourceValueDTO(RuleDTO ruleDTO,
                                             List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs)
          throws MtsException {
    final String METHODNAME = "setParentRuleResourceValueDTO ";
    for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
      logRuleResourceValueDTO(ruleDslResourceValueDTO);
      RuleDslResourceValueDTO parentRuleDslResourceValueDTO = ruleDslResourceValueDTO.getParentRuleDslResourceValueDTO();
      if (parentRuleDslResourceValueDTO != null) {
        logger.debug(METHODNAME + "parentRuleDslResourceValueDTO.getRuleDslResourceValueId()=" + parentRuleDslResourceValueDTO.getRuleDslResourceValueId());
        ruleDslResourceValueDTO.setParentRuleDslResourceValueDTO(getParentRuleResourceValueDTO(ruleDTO, parentRuleDslResourceValueDTO));
        // set the state appropriately
        DTOUtils.setDTOState(ruleDslResourceValueDTO, DTOState.UNSET);
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getVariableLabel()=" + ruleDslResourceValueDTO.getVariableLabel());
        logger.debug(METHODNAME + "ruleDslResourceValueDTO.getParentRuleDslResourceValueDTO().getDslResourceVarLkDTO().getDslVarType()=" + ruleDslResourceValueDTO.getParentRuleDslResourceValueDTO().getDslResourceVarLkDTO().getDslVarType());
      }
    }
  }

  /**
   * Searches the rule's top-level resources in order. Within each, it checks the values of its
   * sub-level resources before its own values, and it stops at the first id match. The match is
   * returned as a deep copy; if nothing matches, the parent passed in comes back unchanged.
   */
  private RuleDslResourceValueDTO getParentRuleResourceValueDTO(RuleDTO ruleDTO,
                                                                RuleDslResourceValueDTO parentRuleDslResourceValueDTO) {
    final String METHODNAME = "getParentRuleResourceValueDTO ";
    List<RuleDslResourceDTO> ruleDslResourceDTOs = ruleDTO.getRuleDslResourceDTOs();
    boolean foundParent = false;
    for (RuleDslResourceDTO ruleDslResourceDTO : ruleDslResourceDTOs) {
      List<RuleDslResourceRelDTO> ruleDslResourceRelDTOs = ruleDslResourceDTO.getRuleDslResourceRelDTOs();
      for (RuleDslResourceRelDTO ruleDslResourceRelDTO : ruleDslResourceRelDTOs) {
        List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = ruleDslResourceRelDTO.getRuleDslResourceDTO().getRuleDslResourceValueDTOs();
        for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
          logRuleResourceValueDTO(ruleDslResourceValueDTO);
          if (ruleDslResourceValueDTO.getRuleDslResourceValueId().equals(parentRuleDslResourceValueDTO.getRuleDslResourceValueId())) {
            // use a copy of the matching value as the parent
            parentRuleDslResourceValueDTO = DeepCopy.copy(ruleDslResourceValueDTO);
            foundParent = true;
            break;
          }
        }
      }
      // The resource's own values are searched only when none of its sub-level resources held the
      // parent.
      if (!foundParent) {
        List<RuleDslResourceValueDTO> ruleDslResourceValueDTOs = ruleDslResourceDTO.getRuleDslResourceValueDTOs();
        for (RuleDslResourceValueDTO ruleDslResourceValueDTO : ruleDslResourceValueDTOs) {
          logRuleResourceValueDTO(ruleDslResourceValueDTO);
          if (ruleDslResourceValueDTO.getRuleDslResourceValueId().equals(parentRuleDslResourceValueDTO.getRuleDslResourceValueId())) {
            // use a copy of the matching value as the parent
            parentRuleDslResourceValueDTO = DeepCopy.copy(ruleDslResourceValueDTO);
            foundParent = true;
            break;
          }
        }
      }
      // A match in either search ends the walk over the remaining top-level resources.
      if (foundParent) {
        break;
      }
    }
    return parentRuleDslResourceValueDTO;
  }

  /**
   * Logs a value's label and its parent's id at debug level. It changes nothing.
   */
  private void logRuleResourceValueDTO(RuleDslResourceValueDTO ruleDslResourceValueDTO) {
    final String METHODNAME = "logRuleResourceValueDTO ";
    logger.debug(METHODNAME + "ruleDslResourceValueDTO.getVariableLabel()=" + ruleDslResourceValueDTO.getVariableLabel());
    RuleDslResourceValueDTO parentRuleDslResourceValueDTO = ruleDslResourceValueDTO.getParentRuleDslResourceValueDTO();
    logger.debug(METHODNAME + "parentRuleDslResourceValueDTO=" + parentRuleDslResourceValueDTO);
    if (parentRuleDslResourceValueDTO != null) {
      logger.debug(METHODNAME + " parentRuleDslResourceValueDTO.getRuleDslResourceValueId()=" + parentRuleDslResourceValueDTO.getRuleDslResourceValueId());
    }
  }
}
