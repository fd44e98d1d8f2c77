/*
 * Carries the caller's store request into the client: the target repository and application ID,
 * the content as an unread stream, and string maps for metadata, extra parameters and HTTP
 * headers. The setters keep the given objects by reference, with no copying and no checks.
 */
package com.ixtavio.acma.commonclient.storecontent.dto;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The content to store and where to store it, filled by the caller of the library.
 */
public class StoreContentRequestDto {

	private Repository repository;
	private String applicationID;
	/**
	 * Held as given and never closed here; whoever opened it closes it, as the example does once
	 * storeContent returns.
	 */
	private InputStream contentData;
	/**
	 * Null unless set, like addtionalParams; one test stores a request that sets neither map and
	 * no content.
	 */
	private HashMap<String, String> contentMetaData;
	private HashMap<String, String> addtionalParams;
	/**
	 * Empty, not null, because the clients iterate it without a null check.
	 */
	private HashMap<String, String> headerMap = new HashMap<String, String>();

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public InputStream getContentData() {
		return contentData;
	}

	public void setContentData(InputStream contentData) {
		this.contentData = contentData;
	}

	public HashMap<String, String> getContentMetaData() {
		return contentMetaData;
	}

	public void setContentMetaData(HashMap<String, String> contentMetaData) {
		this.contentMetaData = contentMetaData;
	}

	public HashMap<String, String> getAddtionalParams() {
		return addtionalParams;
	}

	public void setAddtionalParams(HashMap<String, String> addtionalParams) {
		this.addtionalParams = addtionalParams;
	}

	/**
	 * Returns the live map, so callers add headers through it, as a test does with
	 * getHeaderMap().put.
	 */
	public HashMap<String, String> getHeaderMap() {
		return headerMap;
	}

	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}
}
