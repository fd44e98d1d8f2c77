/*
 * Pins the behaviour of the ACMAUtil helpers: strict date checks over comma-separated lists,
 * emptiness rules that differ by overload, null replacement, map puts that skip nulls, and loading
 * of a classpath resource.
 */
package com.ixtavio.acma.commonclient.storecontent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ACMAUtilTest {

	@Test
	void isValidDateParsesStrictlyEveryDateOfTheList() {
		assertTrue(ACMAUtil.isValidDate("02/28/2020", "MM/dd/yyyy"));
		// Strict parsing: 30 February is rejected, not rolled over into March.
		assertFalse(ACMAUtil.isValidDate("02/30/2020", "MM/dd/yyyy"));
		assertTrue(ACMAUtil.isValidDate("01/02/2020,12/02/2020", "MM/dd/yyyy"));
		// One bad date, here month 13, makes the whole list invalid.
		assertFalse(ACMAUtil.isValidDate("01/02/2020,13/02/2020", "MM/dd/yyyy"));
		// A blank pattern is an error, not merely a false result.
		assertThrows(IllegalArgumentException.class, () -> ACMAUtil.isValidDate("01/02/2020", " "));
	}

	@Test
	void isEmptyOrNullTellsBlankTextAndEmptyCollectionsByOverload() {
		assertTrue(ACMAUtil.isEmptyOrNull((Object) null));
		// The chosen overload decides the answer: cast to Object, a blank string counts as
		// present, while the String overload treats it as empty.
		assertFalse(ACMAUtil.isEmptyOrNull((Object) " "));
		assertTrue(ACMAUtil.isEmptyOrNull(" "));
		assertFalse(ACMAUtil.isEmptyOrNull("a"));
		assertTrue(ACMAUtil.isEmptyOrNull(new ArrayList<Object>()));
		assertFalse(ACMAUtil.isEmptyOrNull(Collections.<Object>singletonList("a")));
	}

	@Test
	void replaceNullAndPutIfKVNotNullLeaveNullsOut() {
		assertEquals("NA", ACMAUtil.replaceNull((String) null, "NA"));
		assertEquals("a", ACMAUtil.replaceNull("a", "NA"));
		assertEquals("NA", ACMAUtil.replaceNull((Object) null, "NA"));
		// The Object overload returns text, so the integer 5 comes back as "5".
		assertEquals("5", ACMAUtil.replaceNull((Object) 5, "NA"));

		Map<Object, Object> map = new HashMap<Object, Object>();
		ACMAUtil.putIfKVNotNull(map, "key", "value");
		// A null value does not overwrite the earlier entry, and a null key is skipped, leaving
		// only key=value.
		ACMAUtil.putIfKVNotNull(map, "key", null);
		ACMAUtil.putIfKVNotNull(map, null, "other");
		assertEquals(Collections.singletonMap("key", "value"), map);
	}

	@Test
	void getResourceAsStreamFindsTheBuildInfoAndRejectsABlankName() throws Exception {
		Properties buildInfo = new Properties();
		try (InputStream inStream = ACMAUtil.getResourceAsStream("build_storeContent.properties")) {
			assertNotNull(inStream);
			buildInfo.load(inStream);
		}
		// Fails if the version still holds a ${...} placeholder, that is, if the build did not
		// substitute it.
		assertFalse(buildInfo.getProperty("version").contains("${"), "the build fills in the version");
		assertThrows(IllegalArgumentException.class, () -> ACMAUtil.getResourceAsStream(" "));
	}
}
