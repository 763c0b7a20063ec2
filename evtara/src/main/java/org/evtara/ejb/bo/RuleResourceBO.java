/*
 * Stores the import class names of rule versions and renders those of one version as DSLR import
 * lines.
 */
package org.evtara.ejb.bo;

import java.util.ArrayList;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.RuleResourceDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.ByGeneralProperties;
import org.evtara.util.support.CoreConstants;

@Stateless
@LocalBean
public class RuleResourceBO extends BaseBO<RuleResourceDTO> {

    /**
     * The import lines of the version's rules, then an empty line.
     */
    public byte[] getDslrImport(CdsVersionDTO cdsVersionDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws MtsException, ValidationException, NotFoundException, AuthenticationException, AuthorizationException {
        RuleResourceDTO searchCriteriaDTO = new RuleResourceDTO();
        // Matched through BaseBO's versionId lookup, so the resources come in the order they were
        // stored.
        searchCriteriaDTO.getQueryMap().put("versionId", cdsVersionDTO.getVersionId());
        String dslrImport = "";
        for (RuleResourceDTO ruleResourceDTO : findByQueryListMain(searchCriteriaDTO, ByGeneralProperties.class, new ArrayList<Class>(), sessionDTO, propertyBagDTO)) {
            // Each class name gives one line. For a.B and c.D the result is import a.B, NEW_LINE,
            // import c.D, NEW_LINE, then the closing NEW_LINE; with no resources, only that
            // NEW_LINE remains.
            dslrImport += "import " + ruleResourceDTO.getClassName() + CoreConstants.NEW_LINE;
        }
        // getBytes uses the platform's default charset.
        return (dslrImport + CoreConstants.NEW_LINE).getBytes();
    }
}
