package org.evtara.util;

import java.io.IOException;
import java.util.Map;

import org.evtara.dto.CdsVersionDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;

/**
 * A business object whose data is exported to files and imported from them.
 */
public interface DataExchangeInterface {

    /**
     * File name -> file content, for the version.
     */
    Map<String, byte[]> exportData(CdsVersionDTO cdsVersionDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException;

    /**
     * Imports the files of the import job "fileDTO" into the version "cdsVersionDTO" of the property
     * bag.
     */
    void importData(SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException, ConstraintViolationException;
}
