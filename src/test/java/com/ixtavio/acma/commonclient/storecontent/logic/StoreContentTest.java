/*
 * Runs store requests through both clients the factory builds, against one in-process service stub
 * started on a free loopback port for the whole class. Each test sends seeded random bytes and
 * checks the answer with assertStored, which compares the size, the echoed caseId, a transaction
 * header and the SHA-256 checksum the stub computes over what it received. Sizes are picked below
 * or just past the two limit constants, and the stub writes every stored content to the shared
 * temporary folder.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavio.acma.commonclient.storecontent.dto.Repository;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentRequestDto;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentResponseDto;
import com.ixtavio.acma.commonclient.storecontent.stub.StoreContentServiceStub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each store job through the factory's clients, against the store-content service stand-in.
 */
class StoreContentTest {

	/**
	 * 10 MiB is 10485760 bytes for the standard client and 7 MiB is 7340032 for the Apigee client;
	 * tests go just past them, for example with 10485760 + 100000 = 10585760 bytes.
	 */
	private static final int STANDARD_LIMIT = 1024 * 1024 * 10;
	private static final int APIGEE_LIMIT = 1024 * 1024 * 7;

	/**
	 * Static, so JUnit makes one folder for the class, ready before startService hands it to the
	 * stub.
	 */
	@TempDir
	static Path folder;
	static StoreContentServiceStub service;

	@BeforeAll
	static void startService() throws Exception {
		// Port 0 lets the stub take a free port; client() later asks getPort for the port actually
		// bound.
		service = new StoreContentServiceStub(0, folder);
		service.start();
	}

	@AfterAll
	static void stopService() {
		service.stop();
	}

	@Test
	void standardClientStoresSmallContent() throws Exception {
		byte[] sent = content(1000);
		assertStored(sent, client(false).storeContent(request(sent)));
	}

	@Test
	void standardClientStreamsContentOverItsLimit() throws Exception {
		byte[] sent = content(STANDARD_LIMIT + 100000);
		assertStored(sent, client(false).storeContent(request(sent)));
	}

	@Test
	void apigeeClientStoresSmallContent() throws Exception {
		byte[] sent = content(1000);
		assertStored(sent, client(true).storeContent(request(sent)));
	}

	@Test
	void apigeeClientStreamsContentOverItsLimit() throws Exception {
		byte[] sent = content(APIGEE_LIMIT + 100000);
		assertStored(sent, client(true).storeContent(request(sent)));
	}

	@Test
	void refusedStoreCarriesTheServiceStatusAndMessage() throws Exception {
		for (boolean apigee : new boolean[] { false, true }) {
			StoreContentRequestDto request = request(content(10));
			// The expected text is what the stub sends when the path after its prefix lacks a
			// repository or application ID segment, so each client has to pass that status and
			// message through unchanged.
			request.setApplicationID(null);
			StoreContentResponseDto response = client(apigee).storeContent(request);
			assertEquals(400, response.getStatus());
			assertEquals("Repository and application ID are required", response.getMessage());
			assertNull(response.getContentID());
		}
	}

	@Test
	void requestWithNothingToStoreStoresEmptyContent() throws Exception {
		// No content, metadata or parameter maps are set, yet the standard client has to send
		// something the stub stores as zero bytes.
		StoreContentRequestDto request = new StoreContentRequestDto();
		request.setRepository(Repository.FilenetCE);
		request.setApplicationID("TEST");
		StoreContentResponseDto response = client(false).storeContent(request);
		assertEquals(200, response.getStatus(), response.getMessage());
		assertEquals(0, response.getSize());
	}

	@Test
	void nullHeaderNameIsRefused() {
		StoreContentRequestDto request = request(content(10));
		// HashMap accepts a null key, so the request builds; the client has to throw a
		// NullPointerException with exactly this message.
		request.getHeaderMap().put(null, "value");
		NullPointerException thrown = assertThrows(NullPointerException.class,
				() -> client(false).storeContent(request));
		assertEquals("Null HTTP Header", thrown.getMessage());
	}

	@Test
	void streamingStoresOnOneClientKeepTheirOwnResponses() throws Exception {
		// Three stores run in a row on one client instance, the third refused, and only then are
		// the answers checked, so a later call must not change an earlier response.
		for (boolean apigee : new boolean[] { false, true }) {
			Acmastorecontentclient client = client(apigee);
			byte[] firstSent = content(STANDARD_LIMIT + 1000);
			StoreContentResponseDto first = client.storeContent(request(firstSent));
			// A different size gives different seeded bytes, and the stub gives each store a fresh
			// random content ID.
			StoreContentResponseDto second = client.storeContent(request(content(STANDARD_LIMIT + 2000)));
			StoreContentRequestDto refusedRequest = request(content(STANDARD_LIMIT + 3000));
			refusedRequest.setApplicationID(null);
			StoreContentResponseDto refused = client.storeContent(refusedRequest);

			assertStored(firstSent, first);
			assertNotEquals(first.getContentID(), second.getContentID());
			assertEquals(400, refused.getStatus());
			assertNull(refused.getContentID());
		}
	}

	@Test
	void failedReadLeavesNothingForTheNextStreamingStore() throws Exception {
		for (boolean apigee : new boolean[] { false, true }) {
			Acmastorecontentclient client = client(apigee);
			StoreContentRequestDto failing = request(new byte[0]);
			// The first 5000 bytes read normally and the next read throws, so the failure comes
			// partway through the content.
			failing.setContentData(new SequenceInputStream(new ByteArrayInputStream(content(5000)), new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("Read failed");
				}
			}));
			assertThrows(IOException.class, () -> client.storeContent(failing));

			byte[] sent = content(1000);
			// storeContentAsStreamToFilenet is called directly through a cast to each
			// implementation; it has to store exactly the new 1000 bytes, with nothing left from
			// the failed store.
			assertStored(sent, apigee ? ((AcmaApigeestorecontentclientImpl) client).storeContentAsStreamToFilenet(request(sent))
					: ((AcmastorecontentclientImpl) client).storeContentAsStreamToFilenet(request(sent)));
		}
	}

	private static Acmastorecontentclient client(boolean apigee) {
		Properties clientProps = new Properties();
		clientProps.setProperty("BASE_URL_STORECONTENTNONSTREAM", "http://localhost:" + service.getPort());
		clientProps.setProperty("BASE_URL_STORECONTENTSTREAM", "http://localhost:" + service.getPort());
		// Any value other than true in some letter case gives the standard client, as the factory
		// test shows.
		clientProps.setProperty("isApigeeInvoked", apigee ? "True" : "False");
		return AcmastorecontentclientFactory.createInstance(clientProps);
	}

	private static StoreContentRequestDto request(byte[] content) {
		StoreContentRequestDto request = new StoreContentRequestDto();
		request.setRepository(Repository.FilenetCE);
		request.setApplicationID("TEST");
		request.setContentData(new ByteArrayInputStream(content));
		HashMap<String, String> contentMetaData = new HashMap<String, String>();
		contentMetaData.put("FileName", "content.bin");
		request.setContentMetaData(contentMetaData);
		HashMap<String, String> addtionalParams = new HashMap<String, String>();
		// assertStored expects the stub to echo this value back in the response's
		// additionalParams.
		addtionalParams.put("caseId", "42");
		request.setAddtionalParams(addtionalParams);
		return request;
	}

	private static byte[] content(int size) {
		byte[] content = new byte[size];
		// Seeding with the size makes a given size yield the same bytes on every run, so a failure
		// repeats.
		new Random(size).nextBytes(content);
		return content;
	}

	private static void assertStored(byte[] sent, StoreContentResponseDto response) throws Exception {
		assertEquals(200, response.getStatus(), response.getMessage());
		assertNotNull(response.getContentID());
		assertEquals(sent.length, response.getSize());
		assertEquals("42", response.getAdditionalParams().get("caseId"));
		// The stub sets a fresh meta-transid on every answer, errors included.
		assertNotNull(response.getResponseHeader("meta-transid"));
		StringBuilder sha256 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(sent)) {
			sha256.append(String.format("%02x", b));
		}
		// The stub's JSON answer, kept in message, carries a lowercase hex SHA-256 of the bytes it
		// received; a match shows the content arrived unchanged.
		assertEquals(sha256.toString(), new ObjectMapper().readTree(response.getMessage()).get("checksum").asText());
	}
}
