/*
 * Checks that the factory returns the Apigee client only when isApigeeInvoked equals true in any
 * letter case, and the standard client for any other value or when the property is absent.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class AcmastorecontentclientFactoryTest {

	@Test
	void onlyTrueInAnyLetterCasePicksTheApigeeClient() {
		assertInstanceOf(AcmaApigeestorecontentclientImpl.class, create("True"));
		assertInstanceOf(AcmaApigeestorecontentclientImpl.class, create("tRUE"));
		assertInstanceOf(AcmastorecontentclientImpl.class, create("yes"));
		assertInstanceOf(AcmastorecontentclientImpl.class, create(null));
	}

	private static Acmastorecontentclient create(String isApigeeInvoked) {
		Properties clientProps = new Properties();
		// Left out for null because Properties rejects a null value with a NullPointerException.
		if (isApigeeInvoked != null) {
			clientProps.setProperty("isApigeeInvoked", isApigeeInvoked);
		}
		return AcmastorecontentclientFactory.createInstance(clientProps);
	}
}
