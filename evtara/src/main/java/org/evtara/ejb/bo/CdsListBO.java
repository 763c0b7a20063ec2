/*
 * Gives CdsListDTO records the inherited store operations, plus a lookup of the lists by alias
 * that ignores case.
 */
package org.evtara.ejb.bo;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.CdsListDTO;
import org.evtara.util.EJBUtils;

@Stateless
@LocalBean
public class CdsListBO extends BaseBO<CdsListDTO> {

    /**
     * The stored lists by their alias in lower case.
     */
    public Map<String, CdsListDTO> getCdsListDTOMapByAlias() {
        Map<String, CdsListDTO> cdsListDTOMap = new HashMap<String, CdsListDTO>();
        for (CdsListDTO cdsListDTO : EJBUtils.getCachedMap(CdsListDTO.class).values()) {
            // Aliases that differ only in case share one key, and the list met last in iteration
            // order wins.
            cdsListDTOMap.put(cdsListDTO.getListAlias().toLowerCase(), cdsListDTO);
        }
        return cdsListDTOMap;
    }
}
