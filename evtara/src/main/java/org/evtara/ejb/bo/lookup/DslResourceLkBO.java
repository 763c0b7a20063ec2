/*
 * Manages DSL resource lookup records as a stateless session bean: it validates them before add or
 * update, writes the top-level entries of a version out as one DSL text file, and reads uploaded
 * DSL files back into records. Export queries the records, appends each top-level line and its
 * sub-level lines to an in-memory buffer, and reparses that buffer with the Drools tokenizer to
 * reject malformed output. Import loads the job's DSL files and parses them line by line. It
 * groups each run of top-level entries with the sub-level entries that follow, and saves each
 * group through addTopLevelDsl, which shares sub-levels across linked top-levels. Each file record
 * is marked PROCESSING before parsing and SUCCESS after its last group is saved.
 */
package org.evtara.ejb.bo.lookup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dsl.support.DslResourceUtils;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.FileDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.DslResourceLkDTO;
import org.evtara.dto.lookup.DslResourceRelLkDTO;
import org.evtara.dto.lookup.DslResourceVarGroupLkDTO;
import org.evtara.dto.lookup.DslResourceVarLkDTO;
import org.evtara.dto.lookup.DslResourceVarNameLkDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.CdsListBO;
import org.evtara.ejb.bo.FileBO;
import org.evtara.enumeration.CoreErrorCode;
import org.evtara.enumeration.DslLevel;
import org.evtara.enumeration.DslScope;
import org.evtara.enumeration.Operation;
import org.evtara.enumeration.ProcessingStatus;
import org.evtara.enumeration.RuleErrorCode;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.group.ByGeneralProperties;
import org.evtara.group.Update;
import org.evtara.util.BrokenRule;
import org.evtara.util.DataExchangeInterface;
import org.evtara.util.DateUtils;
import org.evtara.util.DroolsUtils;
import org.evtara.util.DslUtils;
import org.evtara.util.DslrUtils;
import org.evtara.util.ImportUtils;
import org.evtara.util.StringUtils;
import org.evtara.util.support.CoreConstants;
import org.drools.compiler.ParserError;
import org.drools.lang.dsl.DSLMappingEntry;
import org.drools.lang.dsl.DSLTokenizedMappingFile;

/**
 * Builds on BaseBO's generic add, update and query pipeline, overriding its validation and begin
 * hooks, and implements DataExchangeInterface through exportData.
 */
@Stateless
@LocalBean
public class DslResourceLkBO extends BaseBO<DslResourceLkDTO> implements DataExchangeInterface {

    /**
     * Passed, with dslResourceVarGroupLkBO, to DslUtils.getDslResourceLkDTO for each mapping entry
     * parsed during import.
     */
    @EJB
    private DslResourceVarNameLkBO dslResourceVarNameLkBO;
    @EJB
    private DslResourceVarGroupLkBO dslResourceVarGroupLkBO;
    /**
     * Used to look up the job's DSL file records and to save each file's processing status during
     * import.
     */
    @EJB
    private FileBO fileBO;
    /**
     * Supplies the map of list DTOs keyed by alias that import passes to DslUtils when building
     * each record.
     */
    @EJB
    private CdsListBO cdsListBO;

    /**
     * Collects every field problem into one list before throwing, so a caller sees all broken
     * rules at once rather than only the first; operations other than ADD and UPDATE pass without
     * checks.
     */
    @Override
    protected void validateAddOrUpdate(
        final DslResourceLkDTO baseDTO, Operation operation,
        Class queryClass, List<Class> validationClasses,
        SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException,
        ConstraintViolationException, MtsException, AuthenticationException,
        AuthorizationException {
        final String METHODNAME = "validateAddOrUpdate ";
        logger.logBegin(METHODNAME);
        try {
            if (operation == Operation.ADD || operation == Operation.UPDATE) {
                List<BrokenRule> brokenRules = new ArrayList<BrokenRule>();
                String dslResourceName = baseDTO.getDslResourceName();
                // A null or empty name is reported as required; only a non-empty name is
                // length-checked, so the two rules never both fire for the same field.
                if (StringUtils.isEmpty(dslResourceName)) {
                    Object[] values = {dslResourceName};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Dsl Resource Name is required.",values));
                } else {
                    if (dslResourceName.length() > 512) {
                        Object[] values = {dslResourceName};
                        brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength,"Dsl Resource Name field exceeds the maximum length of 512.",values));
                    }
                }
                String description = baseDTO.getDescription();
                // Description is optional and is checked only for length: 512 characters pass, 513
                // are rejected.
                if (!StringUtils.isEmpty(description)) {
                    if (description.length() > 512) {
                        Object[] values = {description};
                        brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength,"Dsl Resource Description field exceeds the maximum length of 512.",values));
                    }
                }
                String languageExpression = baseDTO.getLanguageExpression();
                if (StringUtils.isEmpty(languageExpression)) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Language Expression is required.",values));
                } else {
                    if (languageExpression.length() > 512) {
                        Object[] values = {dslResourceName};
                        brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength,"Language Expression field exceeds the maximum length of 512.",values));
                    }
                }
                String ruleMapping = baseDTO.getRuleMapping();
                if (StringUtils.isEmpty(ruleMapping)) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Rule Mapping is required.",values));
                } else {
                    if (ruleMapping.length() > 512) {
                        Object[] values = {dslResourceName};
                        brokenRules.add(new BrokenRule(CoreErrorCode.FieldExceedsMaximumLength,"Rule Mapping field exceeds the maximum length of 512.",values));
                    }
                }
                // A version object that exists but carries an empty id is treated the same as no
                // version at all.
                if (baseDTO.getCdsVersionDTO() == null || StringUtils.isEmpty(baseDTO.getCdsVersionDTO().getVersionId())) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Version is required.",values));
                }
                // Keyword-scoped resources may have no rule flow group; every other scope,
                // including a null scope, needs at least one.
                if (baseDTO.getDslResourceFlowGroupLkDTOs().isEmpty() && baseDTO.getDslScope() != DslScope.Keyword) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Rule Flow Group is required.",values));
                }
                // A missing scope with no flow groups therefore yields two broken rules, this one
                // and the flow group rule above.
                if (baseDTO.getDslScope() == null) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Scope is required.",values));
                }
                if (baseDTO.getDslLevel() == null) {
                    Object[] values = {};
                    brokenRules.add(new BrokenRule(CoreErrorCode.FieldCanNotBeEmpty,"Level is required.",values));
                }

                // Thrown only after all checks have run, carrying every rule gathered above.
                if (brokenRules.size() > 0) {
                    throw new ValidationException(brokenRules);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Produces a single-entry map whose key is a path under a dsl folder and whose value is the
     * DSL text for the given version; the file name joins a fixed prefix, the version label and a
     * fixed base name with carets.
     */
    @Override
    public Map<String, byte[]> exportData(CdsVersionDTO cdsVersionDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException {
        final String METHODNAME = "exportData ";
        logger.logBegin(METHODNAME);
        Map<String, byte[]> byteMap = new LinkedHashMap<String, byte[]>();
        try {
            DslResourceLkDTO searchCriteriaDTO
                = new DslResourceLkDTO();
            // Restricts the export query to records of this version id; export adds the level
            // filter.
            searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
            byte[] dsl = export(searchCriteriaDTO, ByGeneralProperties.class, sessionDTO);
            String dslFileName = "org.nyc.cir^ICE^" + cdsVersionDTO.getVersion() + "^" + "dslFileName.dsl";
            // File.separator makes the key use the host's separator, so on Unix-like systems the
            // key reads dsl/ followed by the file name.
            byteMap.put("dsl" + File.separator + dslFileName, dsl);
        } finally {
            logger.logEnd(METHODNAME);
        }
        return byteMap;
    }


    /**
     * Returns the DSL text for records matching the criteria: a created-on header line, then one
     * line per top-level record followed by the lines of its sub-level records.
     */
    public byte[] export(final DslResourceLkDTO searchCriteriaDTO,
        Class queryClass, SessionDTO sessionDTO)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException {
        final String METHODNAME = "export ";
        logger.logBegin(METHODNAME);
        // Adds the top-level code to the caller's query map, so the same criteria object keeps
        // this filter after the call returns.
        searchCriteriaDTO.getQueryMap().put("dslLevel", DslLevel.TopLevel.getCode());

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            List<Class> childClassDTOs = new ArrayList<Class>();
            PropertyBagDTO propertyBagDTO = new PropertyBagDTO();

            // The header line is written first and so is part of every buffer the parser sees
            // below.
            final String dateCreated = "// Created on: " + DateUtils.getFormattedDate(new Date(), "MM/dd/yyyy hh:mm:ss") + CoreConstants.NEW_LINE;
            byte[] bytes = dateCreated.getBytes();
            byteArrayOutputStream.write(bytes);
            // Records are written in the order findByQueryListMain returns them, with no child
            // classes requested.
            final List<DslResourceLkDTO> dslResourceLkDTOs
                = findByQueryListMain(searchCriteriaDTO, queryClass, childClassDTOs, sessionDTO, propertyBagDTO);
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "dslResourceLkDTOs.size()=" + dslResourceLkDTOs.size());
            }
            for (final DslResourceLkDTO dslResourceLkDTO : dslResourceLkDTOs) {
                // Sub-level records are skipped here because they are written only through their
                // parent's relations below.
                if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
                    continue;
                }
                String dslLine = DslUtils.getDslLine(dslResourceLkDTO);
                if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
                    // Unlinked top-level records always emit their sub-levels. A linked one emits
                    // them only when its exportSubLevel flag is set, and import sets that flag on
                    // the last record of a linked group, so shared sub-level lines appear once.
                    boolean exportSubDsls = true;
                    if (dslResourceLkDTO.isDslLinked()) {
                        exportSubDsls = dslResourceLkDTO.isExportSubLevel();
                    }
                    if (exportSubDsls) {
                        List<DslResourceRelLkDTO> dslResourceRelLkDTOs
                            = dslResourceLkDTO.getDslResourceRelLkDTOs(true);
                        for (final DslResourceRelLkDTO dslResourceRelLkDTO
                            : dslResourceRelLkDTOs) {
                            // Each related record is rendered with the parent's
                            // evaluatesConditions flag and concatenated onto the parent's text, so
                            // a parent and its sub-levels go out in one write.
                            dslLine = dslLine + DslUtils.getDslLine(dslResourceRelLkDTO.getDslResourceLkDTO(), dslResourceLkDTO.isEvaluatesConditions());
                        }
                    }
                }
                bytes = dslLine.getBytes();
                byteArrayOutputStream.write(bytes);
                // A fresh tokenizer reparses the whole buffer written so far after each record, so
                // a parser error surfaces right after the offending record is appended; with n
                // records the header and first record are parsed n times.
                final DSLTokenizedMappingFile dslTokenizedMappingFile
                    = new DSLTokenizedMappingFile();
                dslTokenizedMappingFile.parseAndLoad(new InputStreamReader(
                    new ByteArrayInputStream(
                        byteArrayOutputStream.toByteArray())));
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "dslTokenizedMappingFile.getMapping().getEntries().size()=" + dslTokenizedMappingFile.getMapping().getEntries().size());
            }
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "checking for parserErrors");
                }
                // Any parser error stops the export with a DslParserError rule carrying the Drools
                // messages, and no bytes are returned.
                List<ParserError> parserErrors = dslTokenizedMappingFile.getErrors();
                if (!parserErrors.isEmpty()) {
                    String errorMessage = DroolsUtils.getErrorMessage(parserErrors);
                    throw new ValidationException(new BrokenRule(RuleErrorCode.DslParserError.toString(), errorMessage));
                }
            }
        } finally {
            // Runs on both success and failure, logging how many bytes were buffered.
            if (logger.isDebugEnabled()) {
                logger.debug(METHODNAME + "byteArrayOutputStream.size()=" + byteArrayOutputStream.size());
            }
            logger.logEnd(METHODNAME);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Imports every DSL file attached to the job file named in the property bag, each under the
     * version also taken from the bag; a missing entry raises IllegalArgumentException before any
     * lookup.
     */
    public void importData(SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException, ConstraintViolationException {
        final String METHODNAME = "importData ";
        logger.logBegin(METHODNAME);
        if (logger.isDebugEnabled()) {
            logger.debug(METHODNAME + "getting CdsVersion/FileDTO");
        }
        CdsVersionDTO cdsVersionDTO
            = (CdsVersionDTO) propertyBagDTO.getPropertyMap().get("cdsVersionDTO");
        if (cdsVersionDTO == null) {
            throw new IllegalArgumentException(
                "The cdsVersionDTO property "
                + "was not included in the propertyBagDTO");
        }
        FileDTO jobFileDTO
            = (FileDTO) propertyBagDTO.getPropertyMap().get("fileDTO");
        if (jobFileDTO == null) {
            throw new IllegalArgumentException(
                "The fileDTO property was not included in the propertyBagDTO");
        }
        List<FileDTO> fileDTOs = new ArrayList<FileDTO>();
        try {
            try {
                // Files are found by the job file's id as jobId and by type dsl, and are fetched
                // with their data so importFileDTO can read the bytes.
                FileDTO searchCriteriaFileDTO = new FileDTO();
                searchCriteriaFileDTO.getQueryMap().put("jobId", jobFileDTO.getFileId());
                searchCriteriaFileDTO.getQueryMap().put("fileType", "dsl");
                fileDTOs
                    = fileBO.findByQueryListMain(searchCriteriaFileDTO,
                        FileDTO.ByGeneralPropertiesWithFileData.class,
                        new ArrayList<Class>(), sessionDTO,
                        new PropertyBagDTO());
                // A job with no DSL files is treated as a validation failure that names the job
                // file.
                if (fileDTOs.isEmpty()) {
                    throw new ValidationException(new BrokenRule(
                        CoreErrorCode.ValueNotFound.toString(),
                        "A Dsl was not specified in the file " + jobFileDTO.getFileName()));
                }
            } catch (Exception e) {
                // Any failure of the lookup, including the empty-result check above, is passed to
                // ImportUtils.saveAndThrowException with the job file record.
                ImportUtils.saveAndThrowException(fileBO, jobFileDTO, sessionDTO,
                    propertyBagDTO, e);
            }

            // Files are imported one at a time in query order; an exception from a file is passed
            // to ImportUtils with that file's record rather than the job's.
            for (FileDTO fileDTO : fileDTOs) {
                logger.info(METHODNAME + "about to import " + fileDTO.getFileName());
                try {
                    importFileDTO(fileDTO, cdsVersionDTO, sessionDTO, propertyBagDTO);
                } catch (Exception e) {
                    ImportUtils.saveAndThrowException(fileBO, fileDTO, sessionDTO,
                        propertyBagDTO, e);
                }
            }
            logger.info(METHODNAME + "finished successfully ");
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Parses one DSL file and saves its records. Lines are trimmed and blank lines skipped.
     * Comment lines either feed the description of the next record or, when they hold
     * commented-out DSL, are dropped. Every other line must parse on its own as DSL.
     */
    private void importFileDTO(FileDTO fileDTO,
        CdsVersionDTO cdsVersionDTO, SessionDTO sessionDTO,
        PropertyBagDTO propertyBagDTO)
        throws IOException, ValidationException,
        NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        final String METHODNAME = "importFileDTO ";
        logger.logBegin(METHODNAME);
        // The PROCESSING status is saved before parsing, and the returned DTO replaces the local
        // one, so the later SUCCESS update works on the saved state.
        fileDTO.setProcessingStatus(ProcessingStatus.PROCESSING);
        fileDTO = fileBO.updateMainNew(fileDTO, Update.class, sessionDTO, propertyBagDTO);
        // shareSubLevelDsls marks that the current top-level group is linked; subLevelDetected
        // marks that sub-levels followed the group, so the next top-level starts a new group.
        boolean shareSubLevelDsls = false;
        boolean subLevelDetected = false;
        String description = null;
        int topLevelImportOrder = 0;
        int subLevelImportOrder = 0;
        // Export orders: each top-level gets the next multiple of 20 across the file, and
        // sub-levels restart at 0 under each top-level and rise by 10, so T, S, S, T gives 20, 10,
        // 20, 40.
        final int topLevelImportOrderIncrement = 20;
        final int subLevelImportOrderIncrement = 10;
        ByteArrayInputStream byteArrayInputStream = null;
        BufferedReader bufferedReader = null;
        // Lookup maps for the version are built once per file and reused for every entry parsed.
        final Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap
            = DslrUtils.getRuleFlowGroupLkDTOMap(cdsVersionDTO);
        final Map<String, DslResourceVarNameLkDTO> dslResourceVarNameLkDTOMap
            = DslrUtils.getDslResourceVarNameLkDTOMap(cdsVersionDTO);
        final Map<String, DslResourceVarGroupLkDTO> dslResourceVarGroupLkDTOMap
            = DslrUtils.getDslResourceVarGroupLkDTOMap(cdsVersionDTO);
        final Map<String, CdsListDTO> cdsListDTOMap = cdsListBO.getCdsListDTOMapByAlias();
        try {
            byteArrayInputStream
                = new ByteArrayInputStream(fileDTO.getFileData());
            bufferedReader
                = new BufferedReader(new InputStreamReader(byteArrayInputStream));
            List<DslResourceLkDTO> topLevelDslResourceLkDTOs
                = new ArrayList<DslResourceLkDTO>();
            String dslLine = null;
            int lineNumber = 0;
            DslLevel prevDslLevel = null;
            // The line number counts blank and comment lines too, so error messages give the
            // position in the file.
            while ((dslLine = bufferedReader.readLine()) != null) {
                dslLine = StringUtils.trimLeadingTrailingSpaces(dslLine);
                lineNumber++;
                if (logger.isDebugEnabled()) {
                    logger.debug(METHODNAME + "lineNumber=" + lineNumber + " dslLine=" + dslLine);
                }
// skip empty lines
                if (StringUtils.isEmpty(dslLine)) {
                    continue;
                }
// check for comments
                if (dslLine.length() > 1) {
                    String commentSymbol = dslLine.substring(0, 2);
                    if (commentSymbol.equals("//")) {
                        String comment
                            = StringUtils.trimLeadingTrailingSpaces(
                                dslLine.substring(2));
                        if (logger.isDebugEnabled()) {
                            logger.debug(METHODNAME + "comment=" + comment);
                        }
                        // Commented text that is itself DSL is dropped; other comment text
                        // accumulates, joined by newlines, as the description of the next record.
                        boolean commentedDsl = DslUtils.isDsl(comment);
                        if (logger.isDebugEnabled()) {
                            logger.debug(METHODNAME + "commentedDsl=" + commentedDsl);
                        }
                        if (!commentedDsl) {
                            if (!StringUtils.isEmpty(description)) {
                                description = description + CoreConstants.NEW_LINE + comment;
                            } else {
                                description = comment;
                            }
                        }
                        continue;
                    }
                }
// validate dsl syntax
                final DSLTokenizedMappingFile dslTokenizedMappingFile
                    = new DSLTokenizedMappingFile();
                // Each non-comment line is parsed alone, so a mapping must fit on one line; a
                // parser error aborts the file with its name, line number and the Drools messages.
                dslTokenizedMappingFile.parseAndLoad(new InputStreamReader(
                    new ByteArrayInputStream(dslLine.getBytes())));
                List<ParserError> parserErrors = dslTokenizedMappingFile.getErrors();
                if (!parserErrors.isEmpty()) {
                    String errorMessage = "Invalid Dsl Syntax in " + fileDTO.getFileName()
                        + " at line: " + lineNumber + " Error: invalid DSL"
                        + " reference: " + dslLine + " invalid DSL ";
                    errorMessage
                        += DroolsUtils.getErrorMessage(parserErrors);
                    throw new ValidationException(new BrokenRule(RuleErrorCode.DslParserError.toString(), errorMessage));
                }
                final List<DSLMappingEntry> dslMappingEntries
                    = dslTokenizedMappingFile.getMapping().getEntries();
                // Every mapping entry of the line becomes one record built by DslUtils with the
                // version's lookup maps, the file name and the line number.
                for (final DSLMappingEntry dslMappingEntry : dslMappingEntries) {
                    DslResourceLkDTO dslResourceLkDTO
                        = DslUtils.getDslResourceLkDTO(
                            cdsVersionDTO,
                            dslMappingEntry,
                            cdsListDTOMap,
                            ruleFlowGroupLkDTOMap,
                            dslResourceVarNameLkBO,
                            dslResourceVarNameLkDTOMap,
                            dslResourceVarGroupLkBO,
                            dslResourceVarGroupLkDTOMap,
                            fileDTO.getFileName(),
                            lineNumber,
                            sessionDTO,
                            propertyBagDTO);
                    dslResourceLkDTO.setCdsVersionDTO(cdsVersionDTO);
                    // Pending comment text overrides the description only when non-empty;
                    // otherwise the DTO keeps what DslUtils set.
                    if (!StringUtils.isEmpty(description)) {
                        dslResourceLkDTO.setDescription(description);
                    }
                    // Cleared after the first entry, so pending comment text describes only one
                    // record.
                    description = null;
// check to make sure all SubLevel Dsl's are listed directly after a TopLevel
// Dsl
                    if (dslResourceLkDTO.getDslLevel() == DslLevel.SubLevel) {
// SubLevel Dsl's can not be linked
                        if (dslResourceLkDTO.isDslLinked()) {
                            throw new ValidationException(new BrokenRule(RuleErrorCode.DslSyntaxError.toString(), "Invalid Dsl Syntax in " + fileDTO.getFileName()
                                + " at line: " + lineNumber + " Error: SubLevel Dsl's can not be linked"
                                + " reference: " + dslLine));
                        }
                        // A sub-level entry needs a top-level entry in the current group; a file
                        // that starts with sub-level entries is rejected.
                        if (topLevelDslResourceLkDTOs.isEmpty()) {
                            throw new ValidationException(new BrokenRule(RuleErrorCode.DslSyntaxError.toString(), "Invalid Dsl Syntax in " + fileDTO.getFileName()
                                + " at line: " + lineNumber + " Error: SubLevel DSL's are listed before any TopLevel DSL's, DSL file is not well formed"
                                + " reference: " + dslLine));
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(METHODNAME + "topLevelDslResourceLkDTOs.size()=" + topLevelDslResourceLkDTOs.size());
                        }
                        // Each top-level record in the group gets a relation to this sub-level
                        // unless sharing is on, in which case the loop stops after the first and
                        // addTopLevelDsl copies the relation later; the sub-level's export order
                        // advances by 10 per attachment.
                        for (DslResourceLkDTO topLevelDslResourceLkDTO : topLevelDslResourceLkDTOs) {
                            DslResourceRelLkDTO dslResourceRelLkDTO
                                = new DslResourceRelLkDTO();
                            subLevelImportOrder += subLevelImportOrderIncrement;
                            dslResourceLkDTO.setExportOrder(subLevelImportOrder);

                            dslResourceRelLkDTO.setDslResourceLkDTO(dslResourceLkDTO);
                            topLevelDslResourceLkDTO.getDslResourceRelLkDTOs().add(dslResourceRelLkDTO);
// shared SubLevel rules are only attached to the first TopLevel rule here,
// the others receive them in addTopLevelDsl
                            if (shareSubLevelDsls) {
                                break;
                            }
                        }
                        subLevelDetected = true;
                    } else if (dslResourceLkDTO.getDslLevel() == DslLevel.TopLevel) {
                        // A new top-level entry takes the next top-level order and resets the
                        // sub-level counter.
                        topLevelImportOrder += topLevelImportOrderIncrement;
                        subLevelImportOrder = 0;
                        dslResourceLkDTO.setExportOrder(topLevelImportOrder);
// detect if this is a new TopLevel rule
                        if ((subLevelDetected)
                            || (prevDslLevel == DslLevel.TopLevel) && !shareSubLevelDsls) {
                            // Since && binds tighter than ||, the group is saved when sub-levels
                            // followed it, or when the previous entry was top-level and the group
                            // is not shared. Trace: linked T1, linked T2, S, T3 keeps T1 and T2
                            // together and saves them when T3 arrives.
                            addTopLevelDsl(shareSubLevelDsls, topLevelDslResourceLkDTOs, ruleFlowGroupLkDTOMap, sessionDTO, propertyBagDTO);
                            // create a new list of TopLevel rules
                            topLevelDslResourceLkDTOs
                                = new ArrayList<DslResourceLkDTO>();
                            subLevelDetected = false;
                            shareSubLevelDsls = false;
                        }
// set whether SubLevel rules are shared
                        if (!shareSubLevelDsls) {
                            // Once any top-level in a group is linked, the flag stays set until
                            // the group is saved, so later unlinked top-levels join the shared
                            // group too.
                            shareSubLevelDsls = dslResourceLkDTO.isDslLinked();
                        }
                        topLevelDslResourceLkDTOs.add(dslResourceLkDTO);
                    }
                    prevDslLevel = dslResourceLkDTO.getDslLevel();
                }
            }
            // Saves the last group, which no following top-level entry triggered; the file is
            // marked SUCCESS only after that save.
            addTopLevelDsl(shareSubLevelDsls, topLevelDslResourceLkDTOs, ruleFlowGroupLkDTOMap, sessionDTO, propertyBagDTO);
            fileDTO.setProcessingStatus(ProcessingStatus.SUCCESS);
            fileBO.updateMainNew(fileDTO, Update.class, sessionDTO, propertyBagDTO);
        } finally {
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
     * Saves one group of top-level records with their sub-level relations. When shared, the first
     * record is saved first and the relations on the returned DTO are copied to the rest. The rest
     * take the first record's link id, and only the last gets exportSubLevel true, so three
     * records get false, false, true.
     */
    private void addTopLevelDsl(boolean shareSubLevelDsls, List<DslResourceLkDTO> topLevelDslResourceLkDTOs, Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap,
        SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        final String METHODNAME = "addTopLevelDsl ";
        logger.logBegin(METHODNAME);
        try {
            if (shareSubLevelDsls) {
// if there are shared SubLevel rules then all of the TopLevel rules added
// so far share the SubLevel rules
                DslResourceLkDTO firstDslResourceLkDTO
                    = topLevelDslResourceLkDTOs.get(0);
                // The link id is read before the first record is saved and is set on every other
                // record of the group.
                String dslLinkId = firstDslResourceLkDTO.getDslLinkId();
                Boolean exportSubLevel = false;
                firstDslResourceLkDTO.setExportSubLevel(exportSubLevel);
                // The saved DTO is used from here on, so the relations copied below come from what
                // addMain returned.
                firstDslResourceLkDTO = addDslResourceLkDTO(firstDslResourceLkDTO, ruleFlowGroupLkDTOMap, sessionDTO, propertyBagDTO);
// add the SubLevel rules of the saved first TopLevel rule to the other
// TopLevel rules that have not been saved yet
                List<DslResourceRelLkDTO> dslResourceRelLkDTOs
                    = firstDslResourceLkDTO.getDslResourceRelLkDTOs();
                for (DslResourceRelLkDTO firstDslResourceRelLkDTO
                    : dslResourceRelLkDTOs) {
                    // counter skips the first record, which already holds these relations.
                    int counter = 1;
                    for (final DslResourceLkDTO topLevelDslResourceLkDTO
                        : topLevelDslResourceLkDTOs) {
                        if (counter != 1) {
                            final DslResourceRelLkDTO dslResourceRelLkDTO
                                = new DslResourceRelLkDTO();
                            dslResourceRelLkDTO.setDslResourceLkDTO(
                                firstDslResourceRelLkDTO.getDslResourceLkDTO());
                            topLevelDslResourceLkDTO.getDslResourceRelLkDTOs().add(dslResourceRelLkDTO);
                        }
                        counter++;
                    }
                }
// add the rest of the new TopLevel rules
                int counter = 1;
                final int size = topLevelDslResourceLkDTOs.size();
                for (final DslResourceLkDTO topLevelDslResourceLkDTO
                    : topLevelDslResourceLkDTOs) {
                    if (counter != 1) {
                        topLevelDslResourceLkDTO.setDslLinkId(dslLinkId);
                        if (counter == size) {
                            exportSubLevel = true;
                        }
                        topLevelDslResourceLkDTO.setExportSubLevel(exportSubLevel);
                        addDslResourceLkDTO(topLevelDslResourceLkDTO, ruleFlowGroupLkDTOMap, sessionDTO, propertyBagDTO);
                    }
                    counter++;
                }
            } else {
                // Without sharing, each record is saved with the relations it collected during
                // parsing.
                for (final DslResourceLkDTO topLevelDslResourceLkDTO
                    : topLevelDslResourceLkDTOs) {
                    addDslResourceLkDTO(topLevelDslResourceLkDTO, ruleFlowGroupLkDTOMap, sessionDTO, propertyBagDTO);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }

    }

    /**
     * Saves one record through BaseBO.addMain with the Add validation group and returns the DTO
     * that addMain returns.
     */
    private DslResourceLkDTO addDslResourceLkDTO(DslResourceLkDTO dslResourceLkDTO,
        Map<String, RuleFlowGroupLkDTO> ruleFlowGroupLkDTOMap, SessionDTO sessionDTO,
        PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, ConstraintViolationException, MtsException, AuthenticationException, AuthorizationException {
        final String METHODNAME = "addDslResourceLkDTO ";
        logger.logBegin(METHODNAME);
        try {
            dslResourceLkDTO
                = addMain(dslResourceLkDTO, Add.class, sessionDTO, propertyBagDTO);
        } finally {
            logger.logEnd(METHODNAME);
        }
        return dslResourceLkDTO;
    }

    /**
     * Hook that runs validateVariables for ADD and UPDATE only, turning any gathered rule into a
     * ValidationException.
     */
    @Override
    protected void processBegin(DslResourceLkDTO baseDTO,
        Operation operation, Class queryClass,
        List<Class> validationClasses, SessionDTO sessionDTO,
        boolean skipCheckAuthority, PropertyBagDTO propertyBagDTO)
        throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
        final String METHODNAME = "processBegin ";
        logger.logBegin(METHODNAME);
        try {
            if (operation == Operation.ADD || operation == Operation.UPDATE) {
                List<BrokenRule> brokenRules = new ArrayList<BrokenRule>();
                validateVariables(baseDTO, brokenRules);
                if (brokenRules.size() > 0) {
                    throw new ValidationException(brokenRules);
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }

    /**
     * Cross-checks variable keys among the language expression, the variable list and the rule
     * mapping, appending one broken rule per mismatch instead of throwing. Keys from
     * getVarKey().toString() are compared with keys parsed from the expressions after spaces
     * around braces are stripped.
     */
    private void validateVariables(DslResourceLkDTO dslResourceLkDTO, List<BrokenRule> brokenRules) {
        final String METHODNAME = "validateVariables ";
        logger.logBegin(METHODNAME);
        try {
// make sure the variables in the Language Expression and in the Variable List
// match each other
            logger.info(METHODNAME + "dslResourceLkDTO.getLanguageExpression()=" + dslResourceLkDTO.getLanguageExpression());
            final String languageExpression
                = DslResourceUtils.stripSpacesAroundBraces(dslResourceLkDTO.getLanguageExpression());
            logger.info(METHODNAME + "languageExpression=" + languageExpression);
            final Map<String, String> languageMap
                = DslResourceUtils.getExpressionMap(languageExpression, false);
            // The spaced braces are only for messages: an expression containing {x} is shown as {
            // x }.
            String boundLanguageExpression = languageExpression.replace("{", "{ ");
            boundLanguageExpression = boundLanguageExpression.replace("}", " }");
            boolean variableExists = false;
            final List<DslResourceVarLkDTO> dslResourceVarLkDTOs
                = dslResourceLkDTO.getDslResourceVarLkDTOs();
            for (final DslResourceVarLkDTO dslResourceVarLkDTO
                : dslResourceVarLkDTOs) {
                // A listed key missing from the expression is an error unless the variable is
                // deleted; a deleted key still present in the expression is also an error.
                variableExists
                    = languageMap.containsKey(dslResourceVarLkDTO.getVarKey().toString());
                if (!variableExists && !dslResourceVarLkDTO.isDeleted()) {
                    Object[] values = {dslResourceVarLkDTO.getVarKey(), dslResourceLkDTO.getLanguageExpression()};
                    brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound, "The Variable Key: " + dslResourceVarLkDTO.getVarKey()
                        + " exists in the Variable List and does not exist in the Language Expression: \"" + boundLanguageExpression
                        + '"', values));
                } else if (variableExists && dslResourceVarLkDTO.isDeleted()) {
                    Object[] values = {dslResourceVarLkDTO.getVarKey(), dslResourceLkDTO.getLanguageExpression()};
                    brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound, "The Variable Key: " + dslResourceVarLkDTO.getVarKey()
                        + " has been deleted from the Variable List but still exist in the Language Expression: \"" + boundLanguageExpression
                        + '"', values));
                }

            }
            for (final Map.Entry<String, String> variableEntry
                : languageMap.entrySet()) {
                logger.info(METHODNAME + "variableEntry.getKey()=" + variableEntry.getKey() + " variableEntry.getValue()=" + variableEntry.getValue());
                // Reverse check: every key in the expression must match some listed variable, and
                // deleted ones count here because the deleted case is reported above.
                variableExists = false;
                for (final DslResourceVarLkDTO dslResourceVarLkDTO
                    : dslResourceVarLkDTOs) {
                    if (dslResourceVarLkDTO.getVarKey().toString().equals(
                        variableEntry.getKey())) {
                        variableExists = true;
                        break;
                    }
                }
                if (!variableExists) {
                    Object[] values = {variableEntry.getKey(), dslResourceLkDTO.getLanguageExpression()};
                    brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound, "The Variable Key: " + variableEntry.getKey()
                        + " exists in the Language Expression: \"" + boundLanguageExpression
                        + '"' + " and does not exist in the Variable List", values));
                }
            }
// make sure all the variables defined in the Rule Mapping exist
// in the Variable List and are not deleted
            final String ruleMapping = DslResourceUtils.stripSpacesAroundBraces(dslResourceLkDTO.getRuleMapping());
            final Map<String, String> ruleMappingMap
                = DslResourceUtils.getExpressionMap(ruleMapping, false);
            String boundRuleMapping = ruleMapping.replace("{", "{ ");
            boundRuleMapping = boundRuleMapping.replace("}", " }");
            for (final Map.Entry<String, String> variableEntry
                : ruleMappingMap.entrySet()) {
                logger.info(METHODNAME + "ruleMapping variableEntry.getKey()=" + variableEntry.getKey() + " variableEntry.getValue()=" + variableEntry.getValue());
                // Unlike the language check, deleted variables do not satisfy a rule mapping key,
                // so a mapping that uses a deleted key gets a broken rule.
                variableExists = false;
                for (final DslResourceVarLkDTO dslResourceVarLkDTO
                    : dslResourceVarLkDTOs) {
                    logger.info(METHODNAME + "dslResourceVarLkDTO.getVarKey().toString()=" + dslResourceVarLkDTO.getVarKey().toString());
                    if (!dslResourceVarLkDTO.isDeleted() && dslResourceVarLkDTO.getVarKey().toString().equals(
                        variableEntry.getKey())) {
                        variableExists = true;
                        break;
                    }
                    logger.info(METHODNAME + "variableExists=" + variableExists);
                }
                if (!variableExists) {
                    Object[] values = {variableEntry.getKey(), dslResourceLkDTO.getRuleMapping()};
                    brokenRules.add(new BrokenRule(CoreErrorCode.ValueNotFound, "The Variable Key: " + variableEntry.getKey()
                        + " for Language Expression: " + boundLanguageExpression
                        + " exists in the Rule Mapping: " + '\'' + boundRuleMapping + '\'' + " and does not exist in the Variable List", values));
                }
            }
        } finally {
            logger.logEnd(METHODNAME);
        }
    }
}
