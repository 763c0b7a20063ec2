/*
 * Stores and finds FileDTO records, jobs and their files alike.
 */
package org.evtara.ejb.bo;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.evtara.base.BaseBO;
import org.evtara.dto.FileDTO;

@Stateless
@LocalBean
public class FileBO extends BaseBO<FileDTO> {
}
