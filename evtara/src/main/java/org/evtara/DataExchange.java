/*
 * Runs one import and export pass over a folder, using business objects looked up by JNDI in an
 * embedded EJB container. main loads setup.properties and owns the container, closing it whatever
 * happens. run does the work in order: it stores the version's flow groups, imports and lists;
 * stores a job record and then one record per .dsl or .dslr file under that job; puts the version
 * and the job in the property bag; imports; and exports. One SessionDTO and one PropertyBagDTO
 * serve every call of a run, and lookup and write are its two helpers.
 */
package org.evtara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.NamingException;

import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.FileDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleResourceDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.CdsListBO;
import org.evtara.ejb.bo.FileBO;
import org.evtara.ejb.bo.RuleBO;
import org.evtara.ejb.bo.RuleResourceBO;
import org.evtara.ejb.bo.lookup.DslResourceLkBO;
import org.evtara.ejb.bo.lookup.RuleFlowGroupLkBO;
import org.evtara.enumeration.CdsListType;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.group.ByGeneralProperties;
import org.evtara.util.BrokenRule;

/**
 * The start: boots the embedded EJB container and runs the data exchange on a folder. The
 * folder's setup.properties gives the version, rule flow groups, imports and dropdown lists; its
 * .dsl and .dslr files are imported as one job, and the exported DSL, DSLR and each rule's DRL are
 * written under its out/ folder.
 */
public class DataExchange {

    /**
     * Prefix of the portable global JNDI name java:global/app/module/bean. Its mts segment matches
     * the APP_NAME given to the container in main, and lookup appends the bean's simple class
     * name.
     */
    private static final String ROOT = "java:global/mts/mts-ejb-ice/";

    public static void main(String[] args) throws Exception {
        // With no argument, the folder sample relative to the working directory is used.
        File folder = new File(args.length > 0 ? args[0] : "sample");
        Properties setup = new Properties();
        try (InputStream inputStream = new FileInputStream(new File(folder, "setup.properties"))) {
            setup.load(inputStream);
        }
        Properties containerProperties = new Properties();
        containerProperties.put(EJBContainer.APP_NAME, "mts");
        EJBContainer ejbContainer = EJBContainer.createEJBContainer(containerProperties);
        int status = 0;
        try {
            run(ejbContainer.getContext(), folder, setup);
        } catch (ValidationException e) {
            for (BrokenRule brokenRule : e.getBrokenRules()) {
                System.err.println(brokenRule);
            }
            status = 1;
        } finally {
            ejbContainer.close();
        }
        System.exit(status);
    }

    static void run(Context context, File folder, Properties setup) throws Exception {
        SessionDTO sessionDTO = new SessionDTO();
        PropertyBagDTO propertyBagDTO = new PropertyBagDTO();
        CdsVersionDTO cdsVersionDTO = new CdsVersionDTO();
        // The version text serves as both key and version, and the rule search further down
        // queries by it.
        cdsVersionDTO.setVersionId(setup.getProperty("version"));
        cdsVersionDTO.setVersion(setup.getProperty("version"));
        // The keys version, ruleFlowGroups and imports must all be present, since a missing key
        // gives null and split then throws. Each comma-separated entry is trimmed, so "A, B" gives
        // the codes A and B, and each code is also used as the name.
        for (String flowGroupCode : setup.getProperty("ruleFlowGroups").split(",")) {
            RuleFlowGroupLkDTO ruleFlowGroupLkDTO = new RuleFlowGroupLkDTO();
            ruleFlowGroupLkDTO.setFlowGroupCode(flowGroupCode.trim());
            ruleFlowGroupLkDTO.setFlowGroupName(flowGroupCode.trim());
            ruleFlowGroupLkDTO.setCdsVersionDTO(cdsVersionDTO);
            lookup(context, RuleFlowGroupLkBO.class).addMain(ruleFlowGroupLkDTO, Add.class, sessionDTO, propertyBagDTO);
        }
        for (String className : setup.getProperty("imports").split(",")) {
            RuleResourceDTO ruleResourceDTO = new RuleResourceDTO();
            ruleResourceDTO.setClassName(className.trim());
            ruleResourceDTO.setCdsVersionDTO(cdsVersionDTO);
            lookup(context, RuleResourceBO.class).addMain(ruleResourceDTO, Add.class, sessionDTO, propertyBagDTO);
        }
        // Every key starting with list. is one list tied to this version: list.Colour=Red, Blue
        // gives the alias Colour with the CONCEPT items Red and Blue.
        for (String name : setup.stringPropertyNames()) {
            if (name.startsWith("list.")) {
                CdsListDTO cdsListDTO = new CdsListDTO();
                cdsListDTO.setListAlias(name.substring("list.".length()));
                cdsListDTO.getCdsVersionDTOs().add(cdsVersionDTO);
                for (String item : setup.getProperty(name).split(",")) {
                    CdsListItemDTO cdsListItemDTO = new CdsListItemDTO();
                    cdsListItemDTO.setDslrValue(item.trim());
                    cdsListItemDTO.setItemType(CdsListType.CONCEPT);
                    cdsListDTO.getCdsListItemDTOs().add(cdsListItemDTO);
                }
                lookup(context, CdsListBO.class).addMain(cdsListDTO, Add.class, sessionDTO, propertyBagDTO);
            }
        }

        FileBO fileBO = lookup(context, FileBO.class);
        FileDTO jobFileDTO = new FileDTO();
        jobFileDTO.setFileName(folder.getName());
        // The saved DTO returned by addMain carries the key given at storing, and each file below
        // takes that key as its job id.
        jobFileDTO = fileBO.addMain(jobFileDTO, Add.class, sessionDTO, propertyBagDTO);
        File[] files = folder.listFiles();
        // Sorted by path, so the files are stored in name order on every run.
        Arrays.sort(files);
        for (File file : files) {
            // The text after the last dot. A name without a dot yields the whole name, so README,
            // the out folder and setup.properties all fail the check and are skipped.
            String fileType = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            if (fileType.equals("dsl") || fileType.equals("dslr")) {
                FileDTO fileDTO = new FileDTO();
                fileDTO.setJobId(jobFileDTO.getFileId());
                fileDTO.setFileName(file.getName());
                fileDTO.setFolderName(folder.getName());
                fileDTO.setFileType(fileType);
                fileDTO.setFileData(Files.readAllBytes(file.toPath()));
                fileBO.addMain(fileDTO, Add.class, sessionDTO, propertyBagDTO);
            }
        }
        // Both entries are set before the two import calls, which receive this bag.
        propertyBagDTO.getPropertyMap().put("cdsVersionDTO", cdsVersionDTO);
        propertyBagDTO.getPropertyMap().put("fileDTO", jobFileDTO);
        DslResourceLkBO dslResourceLkBO = lookup(context, DslResourceLkBO.class);
        RuleBO ruleBO = lookup(context, RuleBO.class);
        dslResourceLkBO.importData(sessionDTO, propertyBagDTO);
        ruleBO.importData(sessionDTO, propertyBagDTO);

        File out = new File(folder, "out");
        // Each export returns file name -> content, written relative to out. A name may include
        // subfolders, which write creates.
        write(out, dslResourceLkBO.exportData(cdsVersionDTO, sessionDTO, propertyBagDTO));
        write(out, ruleBO.exportData(cdsVersionDTO, sessionDTO, propertyBagDTO));
        RuleDTO searchCriteriaDTO = new RuleDTO();
        searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
        // Finds the rules of this version through BaseBO's query-map matching. Each rule gets its
        // own DRL under out/drl named after the rule, so when two rules share a name only the last
        // one found keeps its file.
        for (RuleDTO ruleDTO : ruleBO.findByQueryListMain(searchCriteriaDTO, ByGeneralProperties.class, new ArrayList<Class>(), sessionDTO, propertyBagDTO)) {
            RuleDTO ruleCriteriaDTO = new RuleDTO();
            ruleCriteriaDTO.getQueryMap().put("ruleId", ruleDTO.getRuleId());
            ruleCriteriaDTO.setCdsVersionDTO(cdsVersionDTO);
            // Map.of rejects a null value, so exportDrl has to return content for every rule
            // found.
            write(out, Map.of("drl" + File.separator + ruleDTO.getRuleName() + ".drl", ruleBO.exportDrl(ruleCriteriaDTO, ByGeneralProperties.class, sessionDTO)));
        }
        System.out.println("Wrote the exported files under " + out.getAbsolutePath());
    }

    /**
     * Writes each entry under out, creating missing parent folders first, and prints the path.
     * Files.write overwrites an existing file.
     */
    private static void write(File out, Map<String, byte[]> files) throws IOException {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            File outFile = new File(out, file.getKey());
            outFile.getParentFile().mkdirs();
            Files.write(outFile.toPath(), file.getValue());
            System.out.println(outFile.getPath());
        }
    }

    /**
     * Looks the bean up by its simple class name, e.g. RuleBO at
     * java:global/mts/mts-ejb-ice/RuleBO, and casts it to the class asked for. A bound object of
     * another type throws ClassCastException.
     */
    private static <B> B lookup(Context context, Class<B> boClass) throws NamingException {
        return boClass.cast(context.lookup(ROOT + boClass.getSimpleName()));
    }
}
