/*
 * Declares one call that takes a store-content request DTO, returns a response DTO, and may throw
 * any exception.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentRequestDto;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentResponseDto;

public interface Acmastorecontentclient {

	public StoreContentResponseDto storeContent(StoreContentRequestDto request)  throws Exception ;
}
