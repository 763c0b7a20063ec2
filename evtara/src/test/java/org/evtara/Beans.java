/*
 * Boots an embedded EJB container on the first call to context and reuses it for every later call
 * in the JVM. It also builds the rows that tests need. lookup turns a bean class into its
 * java:global name. newVersion and importJob store a version and an import job, which the BO
 * import methods read from the returned property bag. assertBrokenRules checks validation on both
 * add and update, and jobFiles reads a job's files back. Every call passes the shared SESSION.
 */
package org.evtara;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.NamingException;

import org.evtara.base.BaseBO;
import org.evtara.base.BaseDTO;
import org.evtara.dto.CdsListDTO;
import org.evtara.dto.CdsListItemDTO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.FileDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.dto.lookup.RuleFlowGroupLkDTO;
import org.evtara.ejb.bo.CdsListBO;
import org.evtara.ejb.bo.FileBO;
import org.evtara.ejb.bo.lookup.RuleFlowGroupLkBO;
import org.evtara.enumeration.CdsListType;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Add;
import org.evtara.group.ByGeneralProperties;
import org.evtara.util.BrokenRule;
import org.evtara.util.StringUtils;
import org.junit.Assert;

/**
 * The embedded container that the tests share, booted once, its beans, and the data that an
 * import needs.
 */
public class Beans {

    /**
     * One session object is passed to every BO call the tests make.
     */
    public static final SessionDTO SESSION = new SessionDTO();

    /**
     * Null until the first call to context.
     */
    private static EJBContainer ejbContainer;

    /**
     * Synchronized so two threads arriving together cannot each create a container.
     */
    public static synchronized Context context() {
        if (ejbContainer == null) {
            Properties properties = new Properties();
            // The application name "mts" is the first part of the java:global names that lookup
            // builds.
            properties.put(EJBContainer.APP_NAME, "mts");
            ejbContainer = EJBContainer.createEJBContainer(properties);
        }
        return ejbContainer.getContext();
    }

    public static <B> B lookup(Class<B> boClass) throws NamingException {
        // The name is app/module/simple class name; cast throws ClassCastException if something of
        // another type is bound there.
        return boClass.cast(context().lookup("java:global/mts/mts-ejb-ice/" + boClass.getSimpleName()));
    }

    /**
     * A new version with the rule flow groups, served by the list "vaccine" with HepB and MMR.
     */
    public static CdsVersionDTO newVersion(String... flowGroupCodes) throws Exception {
        CdsVersionDTO cdsVersionDTO = new CdsVersionDTO();
        // The id is 32 hex digits, and the version label is its first six characters.
        cdsVersionDTO.setVersionId(StringUtils.getHashId());
        cdsVersionDTO.setVersion(cdsVersionDTO.getVersionId().substring(0, 6));
        for (String flowGroupCode : flowGroupCodes) {
            RuleFlowGroupLkDTO ruleFlowGroupLkDTO = new RuleFlowGroupLkDTO();
            ruleFlowGroupLkDTO.setFlowGroupCode(flowGroupCode);
            ruleFlowGroupLkDTO.setCdsVersionDTO(cdsVersionDTO);
            // Each flow group is stored against the new version.
            lookup(RuleFlowGroupLkBO.class).addMain(ruleFlowGroupLkDTO, Add.class, SESSION, new PropertyBagDTO());
        }
        CdsListBO cdsListBO = lookup(CdsListBO.class);
        // A list is built only when the alias map has no "vaccine" entry; otherwise the stored
        // list is reused.
        CdsListDTO cdsListDTO = cdsListBO.getCdsListDTOMapByAlias().get("vaccine");
        if (cdsListDTO == null) {
            cdsListDTO = new CdsListDTO();
            cdsListDTO.setListAlias("Vaccine");
            for (String value : new String[]{"HepB", "MMR"}) {
                CdsListItemDTO cdsListItemDTO = new CdsListItemDTO();
                cdsListItemDTO.setDslrValue(value);
                cdsListItemDTO.setItemType(CdsListType.CONCEPT);
                cdsListDTO.getCdsListItemDTOs().add(cdsListItemDTO);
            }
        }
        // The new version is added to the list's versions on both paths, so addMain runs for a new
        // list and for a found one alike.
        cdsListDTO.getCdsVersionDTOs().add(cdsVersionDTO);
        cdsListBO.addMain(cdsListDTO, Add.class, SESSION, new PropertyBagDTO());
        return cdsVersionDTO;
    }

    /**
     * A property bag for an import into the version of a stored job whose files have the given
     * names and contents; the type of each file is its extension.
     */
    public static PropertyBagDTO importJob(CdsVersionDTO cdsVersionDTO, String... namesAndContents) throws Exception {
        FileBO fileBO = lookup(FileBO.class);
        FileDTO jobFileDTO = new FileDTO();
        jobFileDTO.setFileName("job");
        // The job is stored first and its returned DTO is kept, because the generated file id
        // links each rule file to the job.
        jobFileDTO = fileBO.addMain(jobFileDTO, Add.class, SESSION, new PropertyBagDTO());
        // Arguments alternate name, content; an odd count throws ArrayIndexOutOfBoundsException at
        // index + 1.
        for (int index = 0; index < namesAndContents.length; index += 2) {
            FileDTO fileDTO = new FileDTO();
            fileDTO.setJobId(jobFileDTO.getFileId());
            fileDTO.setFileName(namesAndContents[index]);
            fileDTO.setFolderName("rules");
            // The type is the text after the last dot, so "rules.dsl" gives "dsl". A name without
            // a dot gives the whole name, because lastIndexOf returns -1.
            fileDTO.setFileType(namesAndContents[index].substring(namesAndContents[index].lastIndexOf('.') + 1));
            // getBytes uses the platform's default charset.
            fileDTO.setFileData(namesAndContents[index + 1].getBytes());
            fileBO.addMain(fileDTO, Add.class, SESSION, new PropertyBagDTO());
        }
        PropertyBagDTO propertyBagDTO = new PropertyBagDTO();
        propertyBagDTO.getPropertyMap().put("cdsVersionDTO", cdsVersionDTO);
        // jobFiles reads the job back under the key fileDTO, and RuleBOTest reads the version
        // under cdsVersionDTO.
        propertyBagDTO.getPropertyMap().put("fileDTO", jobFileDTO);
        return propertyBagDTO;
    }

    /**
     * Both addMain and updateMainNew reject the DTO with a ValidationException of these messages.
     */
    public static <T extends BaseDTO> void assertBrokenRules(BaseBO<T> baseBO, T baseDTO, String... messages) throws Exception {
        // The same DTO goes first through addMain and then through updateMainNew, and each must
        // fail with the same messages.
        for (boolean add : new boolean[]{true, false}) {
            try {
                if (add) {
                    baseBO.addMain(baseDTO, Add.class, SESSION, new PropertyBagDTO());
                } else {
                    baseBO.updateMainNew(baseDTO, Add.class, SESSION, new PropertyBagDTO());
                }
                // fail throws an AssertionError, which the catch below does not take, so a call
                // that succeeds fails the test.
                Assert.fail("no ValidationException");
            } catch (ValidationException e) {
                List<String> brokenMessages = new ArrayList<String>();
                for (BrokenRule brokenRule : e.getBrokenRules()) {
                    brokenMessages.add(brokenRule.getMessage());
                }
                // The messages must match in count and in order.
                Assert.assertEquals(List.of(messages), brokenMessages);
            }
        }
    }

    /**
     * The stored files of the import job in the property bag.
     */
    public static List<FileDTO> jobFiles(PropertyBagDTO propertyBagDTO) throws Exception {
        FileDTO searchCriteriaDTO = new FileDTO();
        // Querying by jobId finds the files that importJob linked to the job.
        searchCriteriaDTO.getQueryMap().put("jobId", ((FileDTO) propertyBagDTO.get("fileDTO")).getFileId());
        return lookup(FileBO.class).findByQueryListMain(searchCriteriaDTO, ByGeneralProperties.class, new ArrayList<Class>(), SESSION, new PropertyBagDTO());
    }
}
