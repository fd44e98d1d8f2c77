/*
 * Picks the store-content client implementation from the given properties, and gets each one
 * through its own getInstance.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import java.util.Properties;

public class AcmastorecontentclientFactory {
	public static Acmastorecontentclient createInstance(Properties clientProps) {
		Acmastorecontentclient client ;
		// The match ignores case, so "TRUE" selects Apigee; a missing key or any other value falls
		// to the default client.
		if (clientProps.get("isApigeeInvoked") != null && clientProps.get("isApigeeInvoked").toString().equalsIgnoreCase("True")) {
			client = AcmaApigeestorecontentclientImpl.getInstance(clientProps);
		} else {
			client = AcmastorecontentclientImpl.getInstance(clientProps);
		}
		return client; 
	}
}
