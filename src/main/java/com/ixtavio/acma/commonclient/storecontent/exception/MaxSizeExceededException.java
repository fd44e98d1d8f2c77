/*
 * Checked exception with a fixed message for an upload over the allowed size; it holds no other
 * state.
 */
package com.ixtavio.acma.commonclient.storecontent.exception;

public class MaxSizeExceededException extends Exception{

	private static final long serialVersionUID = 1L;

	public MaxSizeExceededException(){
		super("Upload file size exceeds allowed limit");
	}

}
