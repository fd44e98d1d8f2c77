/*
 * Builds a client from three command-line arguments, reads one local file as a stream and sends it
 * in a single store request, then prints the service's answer. The same base URL serves both the
 * non-streaming and the streaming endpoint, and the file is closed only after storeContent
 * returns.
 */
package com.ixtavio.acma.commonclient.storecontent.example;

import com.ixtavio.acma.commonclient.storecontent.dto.Repository;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentRequestDto;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentResponseDto;
import com.ixtavio.acma.commonclient.storecontent.logic.Acmastorecontentclient;
import com.ixtavio.acma.commonclient.storecontent.logic.AcmastorecontentclientFactory;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stores one file in the FilenetCE repository. Arguments: the service's base URL, whether to go
 * through Apigee (True or False) and the file's path.
 */
public class StoreContentExample {

	public static void main(String[] args) throws Exception {
		Properties clientProps = new Properties();
		// args[0] fills both base URLs; with fewer than three arguments one of the args reads
		// throws ArrayIndexOutOfBoundsException.
		clientProps.setProperty("BASE_URL_STORECONTENTNONSTREAM", args[0]);
		clientProps.setProperty("BASE_URL_STORECONTENTSTREAM", args[0]);
		clientProps.setProperty("isApigeeInvoked", args[1]);
		Acmastorecontentclient client = AcmastorecontentclientFactory.createInstance(clientProps);

		Path file = Paths.get(args[2]);
		HashMap<String, String> contentMetaData = new HashMap<String, String>();
		// Only the last path element is sent as the file name, so a path such as
		// data/in/report.pdf is stored under report.pdf.
		contentMetaData.put("FileName", file.getFileName().toString());
		HashMap<String, String> addtionalParams = new HashMap<String, String>();
		addtionalParams.put("source", "StoreContentExample");

		StoreContentRequestDto request = new StoreContentRequestDto();
		request.setRepository(Repository.FilenetCE);
		request.setApplicationID("EXAMPLE");
		request.setContentMetaData(contentMetaData);
		request.setAddtionalParams(addtionalParams);
		StoreContentResponseDto response;
		// The stream is open only inside this block, so storeContent has to read all of it before
		// it returns; the response is read after the stream is closed.
		try (InputStream content = Files.newInputStream(file)) {
			request.setContentData(content);
			response = client.storeContent(request);
		}
		System.out.println("status: " + response.getStatus());
		System.out.println("content ID: " + response.getContentID());
		System.out.println("size: " + response.getSize());
		System.out.println("message: " + response.getMessage());
		// Prints null when the answer carried no header of exactly this name.
		System.out.println("meta-transid: " + response.getResponseHeader("meta-transid"));
	}
}
