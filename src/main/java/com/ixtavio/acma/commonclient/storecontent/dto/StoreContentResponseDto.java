/*
 * Holds one store-content answer for the caller; the fields are filled through setters and read
 * back by the example and the tests. Response headers live in a private map that is reached only
 * by name.
 */
package com.ixtavio.acma.commonclient.storecontent.dto;

import java.util.HashMap;

/**
 * What the store-content service answered: the HTTP status, the response body or error text as
 * message, and on success the stored content's ID and size.
 */
public class StoreContentResponseDto {

	/**
	 * status and size stay 0 until set, and contentID and additionalParams stay null.
	 */
	private int status;
	private String message;
	private String contentID;
	private long size;
	private HashMap<String, String> additionalParams;
	/**
	 * Keys match by exact case, since HashMap compares strings as given: a header stored as
	 * Meta-TransId is not found by getResponseHeader("meta-transid").
	 */
	private HashMap<String, String> responseHeaders = new HashMap<String, String>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public HashMap<String, String> getAdditionalParams() {
		return additionalParams;
	}

	public void setAdditionalParams(HashMap<String, String> additionalParams) {
		this.additionalParams = additionalParams;
	}

	public String getResponseHeader(String name) {
		return responseHeaders.get(name);
	}

	/**
	 * A second value for the same name replaces the first.
	 */
	public void setResponseHeader(String name, String value) {
		responseHeaders.put(name, value);
	}

	@Override
	public String toString() {
		// message may hold the whole response body, so this text can be long.
		return "StoreContentResponseDto [status=" + status + ", message=" + message + ", contentID=" + contentID
				+ ", size=" + size + ", additionalParams=" + additionalParams + ", responseHeaders="
				+ responseHeaders + "]";
	}
}
