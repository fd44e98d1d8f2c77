/*
 * Uploads a content stream, with its metadata and additional parameters, to a remote store-content
 * HTTP service and returns the status, message, content id, size and meta-transid header.
 * storeContent tries the non-streaming path first: it reads the whole stream into memory,
 * Base64-encodes it and posts it inside a JSON body. If more than the in-memory limit is read,
 * convertStreamToBase64 throws MaxSizeExceededException, and storeContent retries through the
 * streaming path, which posts a multipart/form-data body. The two paths share the instance field
 * byteArrayOutputStream, which carries the bytes already taken from the caller's stream into the
 * multipart upload, so one upload on an instance must finish before another starts.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentRequestDto;
import com.ixtavio.acma.commonclient.storecontent.dto.StoreContentResponseDto;
import com.ixtavio.acma.commonclient.storecontent.exception.MaxSizeExceededException;
import com.ixtavio.acma.commonclient.storecontent.util.ACMAUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

class AcmaApigeestorecontentclientImpl implements Acmastorecontentclient {
	/**
	 * Set only by getInstance and used by every method, so getInstance must run before any upload
	 * or getClientVersionInfo call; being static, each later getInstance replaces it for all
	 * instances.
	 */
	private static Logger logger = null;
	/**
	 * Cache for getClientVersionInfo; it is built on the first call and returned unchanged
	 * afterwards.
	 */
	private static String clientVersion = null;
	/**
	 * 7 * 1024 * 1024 = 7,340,032 bytes; convertStreamToBase64 fails only when the running total
	 * is strictly greater, so a stream of exactly 7,340,032 bytes still goes through the
	 * non-streaming path.
	 */
	private static int NON_STREAM_UPLOAD_LIMIT_BYTES = 1024 * 1024 * 7;
	/**
	 * Holds bytes that convertStreamToBase64 has already taken from the caller's content stream.
	 * It stays set when the non-stream size limit is hit, so the streaming fallback can send those
	 * bytes ahead of the unread remainder. It is reset to null after a completed or failed
	 * conversion and after the streaming method writes it out.
	 */
	ByteArrayOutputStream byteArrayOutputStream = null;
	/**
	 * Supplies BASE_URL_STORECONTENTSTREAM, BASE_URL_STORECONTENTNONSTREAM and
	 * storeContentlogPath; a missing base URL property concatenates as the text "null" and then
	 * fails in new URL.
	 */
	private Properties clientProps;

	AcmaApigeestorecontentclientImpl(Properties clientProps) {
		this.clientProps = clientProps;
	}

	public static Acmastorecontentclient getInstance(Properties clientProps) {
		// Replaces the shared static logger with one for the configured log path before the
		// instance is returned.
		logger = LoggerImpl.getLoggerInstance(clientProps.getProperty("storeContentlogPath"));
		return new AcmaApigeestorecontentclientImpl(clientProps);
	}

	/**
	 * Stores the content by posting it as a multipart stream to the streaming
	 * store content service.
	 * 
	 */
	public StoreContentResponseDto storeContentAsStreamToFilenet(StoreContentRequestDto storeContentRequestDto)
			throws Exception {

		HttpURLConnection httpConn = null;
		OutputStream outputStream = null;
		BufferedReader httpResponseReader = null;
		PrintWriter requestBodywriter = null;
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();
		String LINE_FEED = "\r\n";
		StoreContentResponse storeContentStreamResponse = null;
		ObjectMapper objMapper = new ObjectMapper();
		try {
			logger.info("storeContentAsStream processing starts..");
			// The current time in milliseconds gives each call a different delimiter; the same
			// value must be used in the Content-Type header and in every part separator below.
			String boundary = "ACMAStoreContentStream" + System.currentTimeMillis();

			// build URL
			String storeContentStreamBaseURL = clientProps.getProperty("BASE_URL_STORECONTENTSTREAM");
			// With base B, repository R and application ID A the result is B +
			// "/ecm/v2/acma/content/storecontent/R/A"; a null repository puts A directly after the
			// trailing slash, and a null application ID leaves the URL ending in "R/".
			String cUrl = storeContentStreamBaseURL + "/ecm/v2/acma/content/storecontent/";
			if (null != storeContentRequestDto.getRepository()) {
				cUrl = cUrl + storeContentRequestDto.getRepository().toString() + "/";
			}
			if (null != storeContentRequestDto.getApplicationID()) {
				cUrl = cUrl + storeContentRequestDto.getApplicationID();
			}

			URL url = null;
			try {
				url = new URL(cUrl);
			} catch (MalformedURLException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}

			try {
				httpConn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}
			try {
				httpConn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}

			// enables output
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			// enables input
			httpConn.setDoInput(true);
			// adds HTTP Headers
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=\"" + boundary + "\"");
			httpConn.setRequestProperty("User-Agent", "ACMAStoreContentStreamClient");
			httpConn.setRequestProperty("Host", url.getHost() + ":" + url.getPort());
			httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			// Add user provided headers
			Iterator<String> itr = storeContentRequestDto.getHeaderMap().keySet().iterator();
			while (itr.hasNext()) {
				String headerName = itr.next();
				if (headerName == null) {
					throw new NullPointerException("Null HTTP Header");
				}
				httpConn.setRequestProperty(headerName, storeContentRequestDto.getHeaderMap().get(headerName));
			}
			try {
				// Opening the output stream starts the request, so every header must already be
				// set at this point.
				outputStream = httpConn.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			try {
				// The writer and the raw byte writes share outputStream, so each text part is
				// flushed before the next write to keep text and binary content in order; the two
				// leading CRLFs form a preamble before the first boundary.
				requestBodywriter = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				requestBodywriter.append(LINE_FEED);
				requestBodywriter.append(LINE_FEED);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			}
			/* Construct Content Metadata to be submitted to ACMA */
			ObjectMapper objectMapper = new ObjectMapper();
			StringBuffer contentMD = new StringBuffer();
			contentMD.append("--" + boundary).append(LINE_FEED);
			contentMD.append("Content-Disposition: form-data; name=\"contentMetadata\"").append(LINE_FEED)
					.append(LINE_FEED);
			try {
				// When metadata is absent, an empty map is stored back on the request, so this
				// part serializes as {} and the FileName lookup further down does not dereference
				// null.
				if (null != storeContentRequestDto.getContentMetaData()
						&& storeContentRequestDto.getContentMetaData().get("") != "") {
					contentMD.append(objectMapper.writeValueAsString(storeContentRequestDto.getContentMetaData()));
				} else {
					HashMap<String, String> contentMetadata = new HashMap<String, String>();
					storeContentRequestDto.setContentMetaData(contentMetadata);
					contentMD.append(objectMapper.writeValueAsString(storeContentRequestDto.getContentMetaData()));
				}

			} catch (JsonProcessingException e) {
				e.printStackTrace();
				throw e;
			}

			contentMD.append(LINE_FEED);
			logger.log(Level.INFO, ":ContentMD {0}", contentMD);
			requestBodywriter.append(contentMD);
			requestBodywriter.flush();

			/* Construct Additional Parameters to be submitted to ACMA */
			StringBuffer additionalParams = new StringBuffer();
			additionalParams.append("--" + boundary).append(LINE_FEED);
			additionalParams.append("Content-Disposition: form-data; name=\"additionalParams\"").append(LINE_FEED)
					.append(LINE_FEED);
			// A null parameter map is likewise replaced on the request by an empty one, so the
			// part always contains a JSON object, at least {}.
			if (storeContentRequestDto.getAddtionalParams() != null) {

				try {
					additionalParams
							.append(objectMapper.writeValueAsString(storeContentRequestDto.getAddtionalParams()));
				} catch (JsonProcessingException e) {
					logger.log(Level.SEVERE, "JSON Processing Exception occured", e);
					throw e;
				}

			} else {
				HashMap<String, String> addParams = new HashMap<String, String>();
				storeContentRequestDto.setAddtionalParams(addParams);
				try {
					additionalParams
							.append(objectMapper.writeValueAsString(storeContentRequestDto.getAddtionalParams()));
				} catch (JsonProcessingException e) {
					logger.log(Level.SEVERE, "JSON Processing Exception occured", e);
					throw e;
				}
			}
			additionalParams.append(LINE_FEED);

			logger.log(Level.INFO, ": {0}", additionalParams);
			requestBodywriter.append(additionalParams);
			requestBodywriter.flush();

			/* write file part starts here */
			StringBuffer fileDesc = new StringBuffer();

			// The FileName metadata value names the file part and drives the Content-Type guess;
			// for example "dummy" has no extension, so the octet-stream fallback passed to
			// ACMAUtil.replaceNull applies.
			String fileName = storeContentRequestDto.getContentMetaData().get("FileName");
			/* Use a placeholder file name when none is given */
			if (fileName == null || fileName.isEmpty()) {
				fileName = "dummy";
			}

			fileDesc.append("--" + boundary).append(LINE_FEED);
			fileDesc.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"")
					.append(LINE_FEED);
			fileDesc.append("Content-Type: " + ACMAUtil.replaceNull(URLConnection.guessContentTypeFromName(fileName), "application/octet-stream")).append(LINE_FEED);
			fileDesc.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
			fileDesc.append(LINE_FEED);
			logger.log(Level.INFO, ": {0}", fileDesc);
			requestBodywriter.append(fileDesc);
			requestBodywriter.flush();

			InputStream inputStreamToFileContent = null;
			// A null content stream becomes an empty one, so the file part is still sent, with
			// zero bytes.
			if (storeContentRequestDto.getContentData() != null) {
				inputStreamToFileContent = storeContentRequestDto.getContentData();
			} else {
				inputStreamToFileContent = new ByteArrayInputStream(new byte[0]);
			}

			int bufferSize = 1024 * 10;
			byte[] dataBuffer = new byte[bufferSize];

			int bytesRead;
			int totalBytes = 0;
			try {

				// write bytes already consumed by a failed non-stream attempt first
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.flush();

					// These bytes were already consumed from the caller's stream by the failed
					// non-stream attempt. Writing them first keeps the file whole. For example, if
					// every read filled the 10,240-byte buffer, the limit is crossed after 717
					// reads, so 7,342,080 bytes come from here and the rest from the loop below.
					byte[] previouslyRead = byteArrayOutputStream.toByteArray();
					outputStream.write(previouslyRead);
					// Counting the prepended bytes makes the logged total equal the full content
					// size.
					totalBytes += previouslyRead.length;
					byteArrayOutputStream.close();
					// Clearing the field stops a later upload on this instance from resending
					// these bytes.
					byteArrayOutputStream = null;
					previouslyRead = null;
				}

				while ((bytesRead = inputStreamToFileContent.read(dataBuffer)) != -1) {
					outputStream.write(dataBuffer, 0, bytesRead);
					totalBytes += bytesRead;
				}
				outputStream.flush();

			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException occured", e);
				throw e;
			}
			logger.log(Level.INFO, "--boundary: {0}", boundary);
			// The CRLF ends the binary part, and the boundary followed by "--" closes the
			// multipart body.
			requestBodywriter.append(LINE_FEED);
			requestBodywriter.append("--" + boundary + "--").append(LINE_FEED);
			requestBodywriter.flush();
			logger.log(Level.INFO, "total bytes: {0}", totalBytes);

			try {
				// The caller's stream is closed here after all of it has been copied.
				inputStreamToFileContent.close();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException occured", e);
				throw e;
			}
			StringBuilder responseBuilder = new StringBuilder();

			// checks server's status code first
			try {
				// getResponseCode completes the request and reads the status line; the later calls
				// return the same code without another request.
				logger.log(Level.INFO, "Recieved response code: {0}", httpConn.getResponseCode());
			} catch (IOException e1) {
				logger.log(Level.SEVERE, "IOException occured", e1);
				throw e1;
			}
			try {
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A 200 body is always decompressed as gzip, independent of the
					// Content-Encoding header, so the service must gzip successful responses; a
					// plain body makes GZIPInputStream throw an IOException, which is logged and
					// rethrown.
					httpResponseReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(httpConn.getInputStream())));
					String lineRead;
					while ((lineRead = httpResponseReader.readLine()) != null) {
						responseBuilder.append(lineRead);
					}

					storeContentResponseDto.setMessage(responseBuilder.toString());
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
					// The raw JSON text is kept as the message, and the parsed fields fill in
					// additionalParams, contentID and size.
					storeContentStreamResponse = objMapper.readValue(responseBuilder.toString(),
							StoreContentResponse.class);
					storeContentResponseDto.setAdditionalParams(storeContentStreamResponse.getAdditionalParams());
					storeContentResponseDto.setContentID(storeContentStreamResponse.getContentId());
					storeContentResponseDto.setSize(storeContentStreamResponse.getContentSize());
				} else {
					// On any non-200 status the body comes from the error stream, decoded
					// according to the response's content encoding, and its lines are joined
					// without separators by getHttpErrorMessage.
					storeContentResponseDto.setMessage(getHttpErrorMessage(ACMAUtil.decodeContentEncoding(httpConn.getErrorStream(), httpConn.getContentEncoding())));
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException occured", e);
				throw e;
			}

			try {
				storeContentResponseDto.setStatus(httpConn.getResponseCode());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IOException occured", e);
				throw e;
			}
			// getHeaderField returns null when the service sends no meta-transid header, and that
			// null is stored as is.
			storeContentResponseDto.setResponseHeader("meta-transid", httpConn.getHeaderField("meta-transid"));
			logger.info(responseBuilder.toString());
			logger.info("meta-transid: " + httpConn.getHeaderField("meta-transid"));
			logger.info("storeContentAsStream processing ends..");
		} finally {
			// IOExceptions from closing are only logged, so they do not replace the returned
			// result or an exception already in flight.
			try {
				if (outputStream != null) {
					outputStream.flush();

					outputStream.close();
				}
				if (httpResponseReader != null) {
					httpResponseReader.close();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IO exception occured while closing objects", e);
			}
			if (requestBodywriter != null) {
				requestBodywriter.close();
			}
			if (httpConn != null) {
				// Disconnecting releases the connection whether the upload succeeded or failed.
				httpConn.disconnect();
			}

		}

		return storeContentResponseDto;
	}

	/**
	 * Stores the content by posting it as a Base64 encoded JSON body to the
	 * non-streaming store content service.
	 * 
	 */
	public StoreContentResponseDto storeContentAsNonStreamToFilenet(StoreContentRequestDto storeContentRequestDto)
			throws Exception {

		HttpURLConnection httpConn = null;
		OutputStream outputStream = null;
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();
		BufferedReader httpResponseReader = null;
		ObjectMapper objMapper = new ObjectMapper();
		StoreContentResponse storeContentNonStreamResponse = null;

		try {
			logger.info("storeContent NonStream processing starts..");

			// build URL
			String storeContentNonStreamBaseURL = clientProps.getProperty("BASE_URL_STORECONTENTNONSTREAM");
			// This path uses v1 of the service; the repository and application ID segments follow
			// the same rules as the streaming URL.
			String cUrl = storeContentNonStreamBaseURL + "/ecm/v1/acma/content/storecontent/";

			if (null != storeContentRequestDto.getRepository()) {
				cUrl = cUrl + storeContentRequestDto.getRepository().toString() + "/";
			}
			if (null != storeContentRequestDto.getApplicationID()) {
				cUrl = cUrl + storeContentRequestDto.getApplicationID();
			}

			URL url = null;
			try {
				url = new URL(cUrl);
				logger.info("URL----" + url.toString());
			} catch (MalformedURLException e1) {
				logger.log(Level.SEVERE, "Exception occured", e1);
				throw e1;
			}

			try {
				httpConn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}
			try {
				httpConn.setRequestMethod("POST");
			} catch (ProtocolException e1) {
				logger.log(Level.SEVERE, "Protocol Exception occured", e1);
				throw e1;
			}

			// enables output
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			// enables input
			httpConn.setDoInput(true);
			// adds HTTP Headers
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Host", url.getHost());
			httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			// Add user provided headers
			Iterator<String> itr = storeContentRequestDto.getHeaderMap().keySet().iterator();
			while (itr.hasNext()) {
				String headerName = itr.next();
				if (headerName == null) {
					throw new NullPointerException("Null HTTP Header");
				}
				httpConn.setRequestProperty(headerName, storeContentRequestDto.getHeaderMap().get(headerName));
			}
			// The body is built before the output stream is opened, so a MaxSizeExceededException
			// from the conversion aborts this call before any request is sent, and the finally
			// block only disconnects.
			StoreContentNonStreamDto requestBody = new StoreContentNonStreamDto();
			if (null != storeContentRequestDto.getContentData()) {
				requestBody.setContentData(convertStreamToBase64(storeContentRequestDto.getContentData()));
			}
			// As in the streaming path, missing metadata is replaced on the request with an empty
			// map, which then serializes as an empty list.
			if (null != storeContentRequestDto.getContentMetaData()
					&& storeContentRequestDto.getContentMetaData().get("") != "") {
				requestBody.setContentMetadata(formatContentMetaData(storeContentRequestDto.getContentMetaData()));
			} else {
				HashMap<String, String> contentMetadata = new HashMap<String, String>();
				storeContentRequestDto.setContentMetaData(contentMetadata);
				requestBody.setContentMetadata(formatContentMetaData(storeContentRequestDto.getContentMetaData()));
			}
			// A null or empty parameter map leaves the field null, and a default ObjectMapper
			// writes it as "additionalParams":null.
			if (storeContentRequestDto.getAddtionalParams() != null
					&& !storeContentRequestDto.getAddtionalParams().isEmpty()) {

				requestBody.setAdditionalParams(storeContentRequestDto.getAddtionalParams());
			}
			String requestBodyAsJSON = null;
			try {
				requestBodyAsJSON = objMapper.writeValueAsString(requestBody);
			} catch (JsonProcessingException e) {
				logger.log(Level.SEVERE, "JsonProcessingException occured", e);
				throw e;
			}
			logger.info(requestBodyAsJSON);
			// try-with-resources closes the request stream here; the local outputStream is never
			// assigned, so the finally block does nothing for it.
			try (OutputStream os = httpConn.getOutputStream()) {
				byte[] input = requestBodyAsJSON.getBytes("UTF-8");
				os.write(input, 0, input.length);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}
			StringBuilder responseBuilder = new StringBuilder();

			// checks server's status code first
			try {
				logger.log(Level.INFO, "Recieved response code: {0}", httpConn.getResponseCode());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}
			try {
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					httpResponseReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(httpConn.getInputStream())));
					String lineRead;
					while ((lineRead = httpResponseReader.readLine()) != null) {
						logger.info(lineRead);
						responseBuilder.append(lineRead);
					}

					storeContentResponseDto.setMessage(responseBuilder.toString());
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
					storeContentNonStreamResponse = objMapper.readValue(responseBuilder.toString(),
							StoreContentResponse.class);
					storeContentResponseDto.setAdditionalParams(storeContentNonStreamResponse.getAdditionalParams());
					storeContentResponseDto.setContentID(storeContentNonStreamResponse.getContentId());
					storeContentResponseDto.setSize(storeContentNonStreamResponse.getContentSize());
				} else {
					System.out.println("Received http Exception");
					storeContentResponseDto.setMessage(getHttpErrorMessage(ACMAUtil.decodeContentEncoding(httpConn.getErrorStream(), httpConn.getContentEncoding())));
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
				}
			} catch (MismatchedInputException e) {
				logger.log(Level.SEVERE, "Mismatch Exception occured", e.getCause());
				throw e;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Exception occured", e);
				throw e;
			}

			storeContentResponseDto.setResponseHeader("meta-transid", httpConn.getHeaderField("meta-transid"));
			logger.info(responseBuilder.toString());
			logger.info(storeContentResponseDto.toString());
			logger.info("meta-transid: " + httpConn.getHeaderField("meta-transid"));
			logger.info("storeContentAsNonStream processing ends..");

		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();

					outputStream.close();
				}
				if (httpResponseReader != null) {
					httpResponseReader.close();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "IO exception occured while closing objects", e);
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

		return storeContentResponseDto;
	}

	/**
	 * Jackson serializes this through its getters as the JSON body {"contentData": Base64 text,
	 * "contentMetadata": [name/value objects], "additionalParams": map}.
	 */
	class StoreContentNonStreamDto {
		private String contentData;
		private List<ValuePairs> contentMetadata;
		private HashMap<String, String> additionalParams;

		public List<ValuePairs> getContentMetadata() {
			return contentMetadata;
		}

		public void setContentMetadata(List<ValuePairs> contentMetadata) {
			this.contentMetadata = contentMetadata;
		}

		public String getContentData() {
			return contentData;
		}

		public void setContentData(String contentData) {
			this.contentData = contentData;
		}

		public HashMap<String, String> getAdditionalParams() {
			return additionalParams;
		}

		public void setAdditionalParams(HashMap<String, String> additionalParams) {
			this.additionalParams = additionalParams;
		}

	}

	/**
	 * Buffers the whole stream in byteArrayOutputStream and returns it Base64-encoded, which is
	 * four characters for every three bytes, rounded up. At the 7,340,032-byte limit that is
	 * 2,446,678 groups, or 9,786,712 characters. Reading stops with MaxSizeExceededException once
	 * the total passes the limit, and the stream is left positioned just after the buffered bytes.
	 */
	private String convertStreamToBase64(InputStream contentData) throws Exception {
		byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024 * 10];
			int length;
			int totalBytesRead = 0;

			while ((length = contentData.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, length);
				totalBytesRead += length;
				// The check runs after the chunk is written, so the buffer also holds the chunk
				// that crossed the limit; the streaming path needs every consumed byte.
				if (totalBytesRead > NON_STREAM_UPLOAD_LIMIT_BYTES) {
					logger.log(Level.WARNING,
							String.format("Total bytes read exceeds allowed limit %d", totalBytesRead));
					// Throwing an exception.. client service should call stream service upon
					// receiving this..
					throw new MaxSizeExceededException();
				}
			}
			byteArrayOutputStream.flush();

			byte[] b = byteArrayOutputStream.toByteArray();

			// The buffer is cleared here and after a failed read, so only bytes past the size limit
			// are left for the streaming method to prepend.
			byteArrayOutputStream.close();
			byteArrayOutputStream = null;

			logger.log(Level.INFO, "total bytes: {0}", totalBytesRead);

			return Base64.getEncoder().encodeToString(b);

		} catch (Exception e) {
			e.printStackTrace();
			// On any other failure the buffer is dropped, so a streaming call made later does not
			// prepend bytes from a failed read.
			if (!(e instanceof MaxSizeExceededException)) {
				byteArrayOutputStream = null;
			}
			throw e;
		}

	}

	/**
	 * Produces one name/value pair per map entry in HashMap iteration order, which is unspecified;
	 * null values are kept as null.
	 */
	private ArrayList<ValuePairs> formatContentMetaData(HashMap<String, String> contentMetaData) {
		ArrayList<ValuePairs> listvaluePairs = new ArrayList<ValuePairs>();
		contentMetaData.forEach((k, v) -> {

			ValuePairs valuePairs = new ValuePairs();
			valuePairs.setName(k);
			valuePairs.setValue(v);
			listvaluePairs.add(valuePairs);
		});
		return listvaluePairs;
	}

	class ContentMetaData {
		List<ValuePairs> listofValuePairs;

		public List<ValuePairs> getListofValuePairs() {
			return listofValuePairs;
		}

		public void setListofValuePairs(List<ValuePairs> listofValuePairs) {
			this.listofValuePairs = listofValuePairs;
		}

	}

	/**
	 * Serialized by Jackson as {"name": ..., "value": ...} inside the contentMetadata list.
	 */
	class ValuePairs {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	@Override
	public StoreContentResponseDto storeContent(StoreContentRequestDto storeContentRequestDto) throws Exception {
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();
		LocalDateTime startDateTime = LocalDateTime.now();
		logger.info("Store Content service call starts at  : " + startDateTime);
		try {
			// Try to store content using non-streaming service..
			storeContentResponseDto = storeContentAsNonStreamToFilenet(storeContentRequestDto);
		} catch (MaxSizeExceededException mse) {
			// If the content size is >7 MB, then call the streaming service..
			logger.log(Level.WARNING, "Size exceeds 10 MB limit for non streaming. Trying to call Streaming service");
			storeContentResponseDto = storeContentAsStreamToFilenet(storeContentRequestDto);
		}
		LocalDateTime endTime = LocalDateTime.now();
		logger.info("Store Content service call ends at  : " + endTime);
		// until with SECONDS counts whole elapsed seconds only, so a call that takes 2.9 s is
		// logged as 2.
		logger.info("Response time : " + startDateTime.until(endTime, ChronoUnit.SECONDS) + " " + ChronoUnit.SECONDS);
		return storeContentResponseDto;
	}

	/**
	 * For reading the client library version
	 * 
	 */
	static String getClientVersionInfo() {
		if (clientVersion == null) {
			StringJoiner versionInfo = new StringJoiner(",");
			versionInfo.add("acma-commonclient-storecontent");
			try {
				logger.info("Trying to obtain client version from manifest");
				InputStream inStream = ACMAUtil.getResourceAsStream("build_storeContent.properties");
				if (inStream != null) {
					Properties p = new Properties();
					try {
						p.load(inStream);
					} finally {
						inStream.close();
					}
					p.entrySet().forEach(o -> versionInfo.add(ACMAUtil.replaceNull(o.getValue(), "NA")));
				} else {
					logger.warning("Could not read info from Manifest");
					versionInfo.add("NA");
				}
			} catch (Throwable t) {
				t.printStackTrace();
				logger.warning("Could not read info from Manifest: " + t.getMessage());
				versionInfo.add("NA");
			}
			clientVersion = versionInfo.toString();
		}
		logger.info("ClientVersion Info:" + clientVersion);
		return clientVersion;
	}

	/**
	 * Lines are joined with no separators and decoded with the platform default charset. A read
	 * failure appends the "(1)" message after any text already read, and a null stream yields only
	 * the "(2)" message.
	 */
	private String getHttpErrorMessage(InputStream errorStream) {
		StringBuilder errorBuilder = new StringBuilder();
		if (errorStream != null) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(errorStream))) {
				String output = null;

				while ((output = br.readLine()) != null) {
					errorBuilder.append(output);
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.log(Level.WARNING, "IOException occured while reading ErrorMessage", e);
				errorBuilder.append("Unknown error occured while calling web service(1)");
			}
		} else {
			errorBuilder.append("Unknown error occured while calling web service(2)");
		}
		return errorBuilder.toString();
	}
}
