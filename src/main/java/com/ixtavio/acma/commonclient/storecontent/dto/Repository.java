/*
 * Enumerates repository kinds; FilenetCE is its only constant.
 */
package com.ixtavio.acma.commonclient.storecontent.dto;

public enum Repository {
	FilenetCE ;	
}
