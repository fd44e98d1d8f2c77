package com.ixtavio.acma.commonclient.storecontent.util;

import com.ixtavio.acma.commonclient.storecontent.logic.LoggerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * This class holds utility methods
 * 
 */

public class ACMAUtil {

	/**
	 * Returns whether an object is null or not
	 * 
	 * 
	 * @param obj
	 * @return returns true if object is null else returns false
	 */
	public static boolean isEmptyOrNull(Object obj) {
		// Only null counts here; a String passed as an Object reference is not checked for
		// blankness.
		if (obj == null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns whether a string is either empty or null
	 * 
	 * 
	 * @param obj
	 * @return returns true if string is either empty or null else returns false
	 */
	public static boolean isEmptyOrNull(String obj) {
		// Whitespace-only text counts as empty, so "  " returns true.
		if (obj == null || obj.trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns whether a collection is empty or null
	 * 
	 * 
	 * @param collection
	 * @return returns true if collection is either empty or null else returns
	 *         false
	 */
	public static boolean isEmptyOrNull(Collection<Object> collection) {
		// Generics make List<String> miss this overload and fall to the Object version, which
		// ignores emptiness.
		if (collection == null || collection.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns whether a string date is valid as per the passed date format
	 * 
	 * 
	 * @param dateStr
	 *            - Date to be tested
	 * @param dateFormat
	 *            - Date format
	 * @return returns true if string date is valid as per the passed date
	 *         format else returns false
	 */
	public static boolean isValidDate(String dateStr, String dateFormat) {
		if (ACMAUtil.isEmptyOrNull(dateFormat)) {
			throw new IllegalArgumentException("Date format cannot be empty or null");
		}

		// dateStr may hold several comma-separated dates, and every one must parse. With
		// "MM/dd/yyyy", "01/02/2020,13/02/2020" fails on the second. A null dateStr throws
		// NullPointerException.
		String[] dateStrArray = dateStr.split("\\,");
		for (String dateStrArrayElem : dateStrArray) {
			// A new formatter for each element, because SimpleDateFormat keeps mutable state.
			DateFormat sdf = new SimpleDateFormat(dateFormat);
			// Strict parsing rejects 02/30/2020 instead of rolling it into March.
			sdf.setLenient(false);
			try {
				sdf.parse(dateStrArrayElem);
			} catch (ParseException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the stacktrace of an exception/error as a string
	 * 
	 * 
	 * @param t
	 *            - Error/Exception object
	 * @return returns the entire stacktrace of an exception/error as a string
	 */
	public static String getStackTrace(final Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Replaces a string with a default string value if passed string is null
	 * 
	 * 
	 * @param aString
	 *            - String to be checked for null
	 * @param aValue
	 *            - Default string value to be returned when passed string is
	 *            null
	 * @return returns string itself if passed string is not null else returns
	 *         default string value
	 */
	public static String replaceNull(String aString, String aValue) {
		if(aString==null) {
			return aValue;
		}
		
		return aString;
	}

	
	/**
	 * Converts an object to a string and Replaces it with a default string value if passed object is null
	 * 
	 * 
	 * @param aStringObj
	 *            - Object to be checked for null
	 * @param aValue
	 *            - Default string value to be returned when passed object is
	 *            null
	 * @return returns the string representation of object itself if passed object is not null else returns
	 *         default string value
	 */
	public static String replaceNull(Object aStringObj, String aValue) {
		if(aStringObj==null) {
			return aValue;
		}
		
		return aStringObj.toString();
	}

	
	/**
	 * Put key and value to the passed hash map if both key and value are not null
	 * 
	 * 
	 * @param aMap
	 *            - Map to be filled up
	 * @param key 
	 * 		      - Key 
	 * @param value 
	 * 		      - Value
	 */
	public static void putIfKVNotNull(Map<Object, Object> aMap, Object key, Object value) {
		// A null key or value leaves the map unchanged; an existing entry is never removed.
		if(key!=null && value!=null) {
			aMap.put(key, value);
		}
	}
	
	
	/**
	 * Gets the inputstream for the passed resource name
	 * 
	 * 
	 * @param fileName
	 *            - Name of the resource
	 * @return inputstream for the resource   
	 */
	public static InputStream getResourceAsStream(String fileName) {
		InputStream inStream = null;
		
		// A blank name is rejected outright instead of returning null.
		if(isEmptyOrNull(fileName)) {
			throw new IllegalArgumentException();
		}
		// Lookup order: the context loader by name, then under "resources/", then this library's
		// own loader. Returns null if all three miss.
		if(inStream==null) {
			inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
		}
		if(inStream==null) {
			inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("resources/" + fileName);
		}
		if(inStream==null) {
			inStream = LoggerImpl.class.getClassLoader().getResourceAsStream(fileName);
		}
		
		return inStream;
	}
	
	
	/**
	 * Wraps a response body stream so that it is read decompressed, as its Content-Encoding says
	 * 
	 * 
	 * @param inStream
	 *            - Response body stream, may be null
	 * @param contentEncoding
	 *            - Content-Encoding of the response
	 * @return the stream to read the body from, null for a null stream
	 */
	public static InputStream decodeContentEncoding(InputStream inStream, String contentEncoding) throws IOException {
		if(inStream!=null && "gzip".equalsIgnoreCase(contentEncoding)) {
			return new GZIPInputStream(inStream);
		}
		if(inStream!=null && "deflate".equalsIgnoreCase(contentEncoding)) {
			return new InflaterInputStream(inStream);
		}
		return inStream;
	}
}
