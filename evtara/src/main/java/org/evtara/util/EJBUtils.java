package org.evtara.util;

import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.evtara.annotation.JndiReference;
import org.evtara.base.BaseBO;
import org.evtara.base.BaseDTO;
import org.evtara.exceptions.MtsException;

public class EJBUtils {

    /**
     * Copies of the stored DTOs of the class, key -> DTO.
     */
    public static <D extends BaseDTO> Map<Object, D> getCachedMap(Class<D> dtoClass) {
        return BaseBO.getStoredDTOMap(dtoClass);
    }

    /**
     * The business object of the DTO class, looked up under the DTO's JNDI root: RuleAgendaGroupLkDTO
     * gives root/RuleAgendaGroupLkBO.
     */
    @SuppressWarnings("unchecked")
    public static <D extends BaseDTO> BaseBO<D> getDtoBo(Class<D> dtoClass) throws MtsException {
        String jndiName = dtoClass.getAnnotation(JndiReference.class).root() + "/" + dtoClass.getSimpleName().replace("DTO", "BO");
        try {
            return (BaseBO<D>) new InitialContext().lookup(jndiName);
        } catch (NamingException e) {
            throw new MtsException("Unable to look up " + jndiName, e);
        }
    }
}
