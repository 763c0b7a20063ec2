package org.evtara.util.comparator;

import java.util.Comparator;

import org.evtara.dto.RuleDTO;
import org.evtara.dto.RuleFileDTO;

/**
 * Orders rules by the folder and name of their rule file, ignoring case, rules without a file
 * first, then by export order.
 */
public class RuleComparator implements Comparator<RuleDTO> {

    @Override
    public int compare(RuleDTO ruleDTO, RuleDTO otherRuleDTO) {
        int fileOrder = getFilePath(ruleDTO).compareToIgnoreCase(getFilePath(otherRuleDTO));
        return fileOrder != 0 ? fileOrder : Integer.compare(ruleDTO.getExportOrder(), otherRuleDTO.getExportOrder());
    }

    private static String getFilePath(RuleDTO ruleDTO) {
        RuleFileDTO ruleFileDTO = ruleDTO.getRuleFileDTO();
        return ruleFileDTO == null ? "" : ruleFileDTO.getFolderName() + "/" + ruleFileDTO.getFileName();
    }
}
