/*
 * Carries one file with its job id, name, folder, type, raw bytes and processing status, keyed by
 * a generated fileId. Each setter compares the old and new value and marks the DTO updated before
 * storing it. The nested marker interface names a query that reads the files together with their
 * data.
 */
package org.evtara.dto;

import org.evtara.annotation.GeneratedValue;
import org.evtara.annotation.Id;
import org.evtara.base.BaseDTO;
import org.evtara.enumeration.GenerationSource;
import org.evtara.enumeration.ProcessingStatus;

public class FileDTO extends BaseDTO {

	private static final long serialVersionUID = 5546332115853614978L;

	/**
	 * As the Id field, it makes two FileDTOs equal only when both have the same non-null fileId.
	 */
	@GeneratedValue(source = GenerationSource.AUTO)
	@Id
	private String fileId;

	private String jobId;

	private String fileName;

	private String folderName;

	private String fileType;

	/**
	 * Objects.equals compares arrays by reference, so setting a new array with the same bytes
	 * still marks the DTO updated, while changing bytes inside the stored array marks nothing.
	 */
	private byte[] fileData;

	private ProcessingStatus processingStatus;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.setUpdated(isChanged(this.fileId, fileId));
		this.fileId = fileId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.setUpdated(isChanged(this.jobId, jobId));
		this.jobId = jobId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.setUpdated(isChanged(this.fileName, fileName));
		this.fileName = fileName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.setUpdated(isChanged(this.folderName, folderName));
		this.folderName = folderName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.setUpdated(isChanged(this.fileType, fileType));
		this.fileType = fileType;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.setUpdated(isChanged(this.fileData, fileData));
		this.fileData = fileData;
	}

	public ProcessingStatus getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(ProcessingStatus processingStatus) {
		this.setUpdated(isChanged(this.processingStatus, processingStatus));
		this.processingStatus = processingStatus;
	}

	/**
	 * Query class: the files are read with their data.
	 */
	public interface ByGeneralPropertiesWithFileData {
	}
}
