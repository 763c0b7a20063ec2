/*
 * Marks an import file FAILED and saves that status, then rethrows the given exception as its own
 * type. Unchecked exceptions are rethrown unchanged; any other checked exception is wrapped in
 * MtsException.
 */
package org.evtara.util;

import java.io.IOException;

import org.evtara.dto.FileDTO;
import org.evtara.dto.PropertyBagDTO;
import org.evtara.dto.SessionDTO;
import org.evtara.ejb.bo.FileBO;
import org.evtara.enumeration.ProcessingStatus;
import org.evtara.exceptions.AuthenticationException;
import org.evtara.exceptions.AuthorizationException;
import org.evtara.exceptions.ConstraintViolationException;
import org.evtara.exceptions.MtsException;
import org.evtara.exceptions.NotFoundException;
import org.evtara.exceptions.ValidationException;
import org.evtara.group.Update;

public class ImportUtils {

    /**
     * Marks the file failed, saves it and throws the exception again.
     */
    public static void saveAndThrowException(FileBO fileBO, FileDTO fileDTO, SessionDTO sessionDTO, PropertyBagDTO propertyBagDTO, Exception exception)
        throws ValidationException, NotFoundException, MtsException, AuthenticationException, AuthorizationException, IOException, ConstraintViolationException {
        // The status is set before the save so the stored file shows FAILED.
        fileDTO.setProcessingStatus(ProcessingStatus.FAILED);
        // If this save throws, that exception escapes and the one passed in is never rethrown.
        fileBO.updateMainNew(fileDTO, Update.class, sessionDTO, propertyBagDTO);
        // Each checked type in the throws clause is cast and rethrown unwrapped, so callers can
        // catch it by its own type.
        if (exception instanceof ValidationException) {
            throw (ValidationException) exception;
        } else if (exception instanceof NotFoundException) {
            throw (NotFoundException) exception;
        } else if (exception instanceof MtsException) {
            throw (MtsException) exception;
        } else if (exception instanceof AuthenticationException) {
            throw (AuthenticationException) exception;
        } else if (exception instanceof AuthorizationException) {
            throw (AuthorizationException) exception;
        } else if (exception instanceof IOException) {
            throw (IOException) exception;
        } else if (exception instanceof ConstraintViolationException) {
            throw (ConstraintViolationException) exception;
        } else if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        }
        // Reached only by a checked exception of a type not listed above, which is wrapped with
        // its message and kept as the cause.
        throw new MtsException(exception.getMessage(), exception);
    }
}
