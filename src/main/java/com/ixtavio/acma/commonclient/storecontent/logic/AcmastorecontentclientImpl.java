/*
 * Uploads content to a remote content store over HTTP, returning the service's reply as a
 * StoreContentResponseDto. storeContent first tries a JSON POST that carries the content as
 * Base64. If reading the caller's stream goes past the 10 MiB limit, the bytes read so far stay in
 * the byteArrayOutputStream field, and storeContent falls back to a multipart POST. That POST
 * sends those buffered bytes first and then the rest of the same stream. getInstance must run
 * before any upload, because it sets the static logger that every method writes to and stores the
 * client version string in the properties used as a header.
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

/**
 * Package-private with a private constructor, so instances come only from getInstance, which
 * prepares the shared logger and the version.info property first.
 */
class AcmastorecontentclientImpl implements Acmastorecontentclient {
	
	/**
	 * Static and reassigned by every getInstance call, so all instances log through the logger
	 * built from the most recent call's storeContentlogPath.
	 */
	private static Logger logger = null;
	/**
	 * Built once by getClientVersionInfo and then reused, so later getInstance calls never reread
	 * the build properties.
	 */
	private static String clientVersion = null;
	/**
	 * 1024*1024*10 = 10,485,760 bytes. convertStreamToBase64 compares it with a strict
	 * greater-than, so content of exactly this size still goes through the non-streaming call.
	 */
	private static int NON_STREAM_UPLOAD_LIMIT_BYTES = 1024*1024*10 ;
	
	/**
	 * Holds the bytes already taken from the caller's content stream when the non-streaming read
	 * went over the limit. The streaming upload sends them first and then sets this back to null,
	 * because the stream cannot be rewound. It is also null after a non-streaming read that stays
	 * within the limit or fails.
	 */
	ByteArrayOutputStream byteArrayOutputStream = null;
	
	/**
	 * Supplies the BASE_URL_STORECONTENTSTREAM and BASE_URL_STORECONTENTNONSTREAM base addresses
	 * and the version.info value sent as the meta-client-info header.
	 */
	private Properties clientProps;
	
	private AcmastorecontentclientImpl(Properties clientProps){
		this.clientProps = clientProps;
	}
	
	
	/**
	 * The logger must be assigned before getClientVersionInfo runs, because that method logs
	 * through it outside its try block. The version string is written into the caller's own
	 * Properties object, which this instance then keeps.
	 */
	public static Acmastorecontentclient getInstance(Properties clientProps) {
		logger = LoggerImpl.getLoggerInstance(clientProps.getProperty("storeContentlogPath"));
		clientProps.setProperty("version.info",getClientVersionInfo());
		return new AcmastorecontentclientImpl(clientProps);
	}
	
	/**
	 * Method to store content using content store streaming service
	 * 
	 * @param storeContentRequestDto request data
	 * @return StoreContentResponseDto object data
	 * @throws Exception
	 * 
	 */
	
	public StoreContentResponseDto storeContentAsStreamToFilenet(StoreContentRequestDto storeContentRequestDto) throws Exception {
		HttpURLConnection httpConn = null;
		OutputStream outputStream = null;
		BufferedReader httpResponseReader = null;
		PrintWriter requestBodywriter = null;
		// A fresh response per call, as the non-streaming method builds.
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();
		// Multipart bodies separate headers and parts with CRLF, so every delimiter below uses
		// this pair.
		String LINE_FEED = "\r\n";
        StoreContentResponse storeContentStreamResponse = null;
		ObjectMapper objMapper = new ObjectMapper();
		try {
			logger.info("storeContentAsStream processing starts..");
			// The boundary is declared in the Content-Type header and then reused for every part
			// delimiter and the closing delimiter, so all of them must come from this one value.
			String boundary = "ACMAStoreContentStream" + System.currentTimeMillis();
			int bytesRead, bufferSize;
			String storeContentStreamBaseURL = clientProps.getProperty("BASE_URL_STORECONTENTSTREAM");
			String cUrl = storeContentStreamBaseURL + "/ecmStoreContentStream/v1.0/storeContentAsStream/";

            if(null!=storeContentRequestDto.getRepository()) {
            	cUrl = cUrl + storeContentRequestDto.getRepository().toString() + "/";
			}                   
                             
            if(null!=storeContentRequestDto.getApplicationID()) {
            	cUrl = cUrl + storeContentRequestDto.getApplicationID();
			}     
			
			URL url = null;
			try {
				url = new URL(cUrl);
			} catch (MalformedURLException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
			try {
				httpConn = (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
			try {
				httpConn.setRequestMethod("POST");
			} catch (ProtocolException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setDoInput(true);
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=\"" + boundary + "\"");
			httpConn.setRequestProperty("User-Agent", "ACMAStoreContentStreamClient");
			// URL.getPort returns -1 when the address carries no explicit port, so the header
			// value then ends in ":-1".
			httpConn.setRequestProperty("Host", url.getHost() + ":" + url.getPort());
			httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			httpConn.setRequestProperty("meta-client-info", clientProps.getProperty("version.info"));
			httpConn.setRequestProperty("Connection", "Keep-Alive");
            //Set headers from storeContentRequestDto
            Iterator<String> itr = storeContentRequestDto.getHeaderMap().keySet().iterator();
            while(itr.hasNext()) {
            	String headerName = itr.next();
            	if(headerName==null) throw new NullPointerException("Null HTTP Header");
            	httpConn.setRequestProperty(headerName, storeContentRequestDto.getHeaderMap().get(headerName));
            }
			
			try {
				// Obtaining the output stream opens the connection, so every request header has to
				// be set before this point.
				outputStream = httpConn.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			try {
				// Text parts go through this UTF-8 writer, and the file bytes go straight to
				// outputStream. Each text section is flushed before raw bytes follow, which keeps
				// the two writers' output in order on the wire. The two leading CRLFs come before
				// the first boundary.
				requestBodywriter = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				requestBodywriter.append(LINE_FEED);
				requestBodywriter.append(LINE_FEED);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw e;
			}

			ObjectMapper objectMapper = new ObjectMapper();
            StringBuffer contentMD = new StringBuffer();
            contentMD.append("--" +boundary).append(LINE_FEED);
            contentMD.append("Content-Disposition: form-data; name=\"contentMetadata\"").append(LINE_FEED).append(LINE_FEED);
            try {
            	// When the metadata map is null, an empty map is stored back on the request and
            	// the part body becomes {}. This also keeps the FileName lookup further down from
            	// failing on a null map.
            	if (null!=storeContentRequestDto.getContentMetaData() && storeContentRequestDto.getContentMetaData().get("")!="")
            		contentMD.append(objectMapper.writeValueAsString(storeContentRequestDto.getContentMetaData()));
            	else {
            		HashMap<String, String> contentMetadata = new HashMap<String, String>();
            		storeContentRequestDto.setContentMetaData(contentMetadata);
            		contentMD.append(objectMapper.writeValueAsString(storeContentRequestDto.getContentMetaData()));
            	}
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				throw e;
			}
            contentMD.append(LINE_FEED);
            logger.log(Level.INFO,":ContentMD " + "{0}",contentMD);
            requestBodywriter.append(contentMD);
            requestBodywriter.flush();

            StringBuffer additionalParams = new StringBuffer();
            additionalParams.append("--" +boundary).append(LINE_FEED);
            additionalParams.append("Content-Disposition: form-data; name=\"additionalParams\"").append(LINE_FEED).append(LINE_FEED);
            
            // A null additional-params map is likewise replaced on the request by an empty map, so
            // this part always carries a JSON object, at least {}.
            if(storeContentRequestDto.getAddtionalParams() != null) {
            	try {
					additionalParams.append(objectMapper.writeValueAsString(storeContentRequestDto.getAddtionalParams()));
				} catch (JsonProcessingException e) {
					logger.log(Level.SEVERE,"JSON Processing Exception occured",e);
					throw e;
				}
            }
            else {
            	HashMap<String, String> addParams = new HashMap<String, String>(); 
            	storeContentRequestDto.setAddtionalParams(addParams);
            	try {
					additionalParams.append(objectMapper.writeValueAsString(storeContentRequestDto.getAddtionalParams()));
				} catch (JsonProcessingException e) {
					logger.log(Level.SEVERE,"JSON Processing Exception occured",e);
					throw e;
				}
            }
            additionalParams.append(LINE_FEED);
            logger.log(Level.INFO,": {0}",additionalParams);
            requestBodywriter.append(additionalParams);
            requestBodywriter.flush();
			      
            StringBuffer fileDesc = new StringBuffer();
            // Without a FileName entry, the part is named "dummy". The content type is guessed
            // from the name, for example "notes.txt" gives text/plain. When no type is guessed,
            // application/octet-stream is passed to ACMAUtil.replaceNull as the fallback.
            String fileName = storeContentRequestDto.getContentMetaData().get("FileName");
            if(fileName==null || fileName.isEmpty()) {
            	fileName="dummy";
            }
            
            fileDesc.append("--" +boundary).append(LINE_FEED);
            fileDesc.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append(LINE_FEED);
            fileDesc.append("Content-Type: " + ACMAUtil.replaceNull(URLConnection.guessContentTypeFromName(fileName), "application/octet-stream")).append(LINE_FEED);
            fileDesc.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            fileDesc.append(LINE_FEED);
            logger.log(Level.INFO,": {0}",fileDesc);
            requestBodywriter.append(fileDesc);
            requestBodywriter.flush();
            
           			
            // Null content is replaced by an empty stream, so the file part is still sent, just
            // with no bytes.
            InputStream inputStreamToFileContent = null;
            if(storeContentRequestDto.getContentData()!=null) {
            	inputStreamToFileContent = storeContentRequestDto.getContentData();
            }
            else {
            	inputStreamToFileContent = new ByteArrayInputStream (new byte[0]);
            }          
            
            bufferSize = 1024 * 10;
            byte[] dataBuffer = new byte[bufferSize];
            int totalBytes = 0;            
            try 
            {
            	//Write data already read during a non-streaming attempt
                if(byteArrayOutputStream!=null) {
                	byteArrayOutputStream.flush();
                    byte[] previouslyRead = byteArrayOutputStream.toByteArray();
                    outputStream.write(previouslyRead);
                    totalBytes +=previouslyRead.length;
                    byteArrayOutputStream.close();
                    byteArrayOutputStream = null;
                    previouslyRead = null;
                }
            	
                //Write current data
                while ((bytesRead = inputStreamToFileContent.read(dataBuffer)) != -1) {
                outputStream.write(dataBuffer, 0, bytesRead);
                totalBytes += bytesRead;
                }
                outputStream.flush();
            } catch (IOException e) {
            	logger.log(Level.SEVERE,"IOException occured",e);
            	throw e;
            }
            
               
    		logger.log(Level.INFO,"--boundary: {0}",boundary);
    		
            // Ends the file part with CRLF, then closes the multipart body with "--boundary--" and
            // a final CRLF.
            requestBodywriter.append(LINE_FEED);  
            requestBodywriter.append("--" + boundary + "--").append(LINE_FEED);
            requestBodywriter.flush();
    		logger.log(Level.INFO,"total bytes: {0}",totalBytes);
			try {
			// The caller's content stream is closed here, after all of its bytes have been sent.
			inputStreamToFileContent.close();
			} catch (IOException e) {				
				logger.log(Level.SEVERE,"IOException occured",e);
				throw e;
			}
            StringBuilder responseBuilder = new StringBuilder();
    		try {
				// The first getResponseCode call completes the request and reads the status line;
				// the later calls below return that same code.
				logger.log(Level.INFO,"Recieved response code: {0}",httpConn.getResponseCode());
			} catch (IOException e1) {
				logger.log(Level.SEVERE,"IOException occured",e1);
				throw e1;
			}
    		try {
				// Only status 200 counts as success. For any other code the error stream is read,
				// and for a 2xx code HttpURLConnection gives no error stream, so the message falls
				// back to the "(2)" text.
				if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The body is passed through ACMAUtil.decodeContentEncoding with the reported
					// Content-Encoding, since the request offered gzip and deflate. Lines are
					// joined with no separator, and the reader uses the platform default charset.
					httpResponseReader = new BufferedReader(new InputStreamReader(ACMAUtil.decodeContentEncoding(httpConn.getInputStream(), httpConn.getContentEncoding())));
					String lineRead = null;
					while ((lineRead = httpResponseReader.readLine()) != null) {
						responseBuilder.append(lineRead);
					}
					storeContentResponseDto.setMessage(responseBuilder.toString());
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
					// Jackson maps the raw body onto StoreContentResponse. A body that does not
					// fit that type throws an IOException subtype, which is logged and rethrown
					// below, after the message and status have already been set on the DTO.
					storeContentStreamResponse =  objMapper.readValue(responseBuilder.toString(), StoreContentResponse.class);
					storeContentResponseDto.setAdditionalParams(storeContentStreamResponse.getAdditionalParams());
					storeContentResponseDto.setContentID(storeContentStreamResponse.getContentId());
					storeContentResponseDto.setSize(storeContentStreamResponse.getContentSize());
				}
				else
				{
					storeContentResponseDto.setMessage(getHttpErrorMessage(ACMAUtil.decodeContentEncoding(httpConn.getErrorStream(), httpConn.getContentEncoding())));
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE,"IOException occured",e);
				throw e;
			}
    		try {
				storeContentResponseDto.setStatus(httpConn.getResponseCode());
			} catch (IOException e) {
				logger.log(Level.SEVERE,"IOException occured",e);
				throw e;
			}
    		
    		// The meta-transid response header is copied whether or not the call succeeded.
    		storeContentResponseDto.setResponseHeader("meta-transid", httpConn.getHeaderField("meta-transid"));
    		logger.info(responseBuilder.toString());
    		logger.info("meta-transid: " + httpConn.getHeaderField("meta-transid"));
    		logger.info("storeContentAsStream processing ends..");
		} finally {
			// Exceptions raised while closing are only logged, so they never replace an exception
			// already thrown from the try block. Closing the writer afterwards closes the same
			// underlying stream it wraps.
			try {
				if(outputStream!=null) {
					outputStream.flush();
					outputStream.close();
				}
				if(httpResponseReader != null) {
					httpResponseReader.close();
				}
			} catch (IOException e) {
			    logger.log(Level.SEVERE,"IO exception occured while closing objects",e);
			}
			if(requestBodywriter != null)
				requestBodywriter.close();
			if(httpConn!=null) {
				httpConn.disconnect();							
			}
		}
				
		return storeContentResponseDto;
	}	
	
	/**
	 * Method to store content using content store non-streaming service
	 * 
	 * @param storeContentRequestDto request data
	 * @return StoreContentResponseDto object data
	 * @throws Exception
	 * 
	 */	
	
	public StoreContentResponseDto storeContentAsNonStreamToFilenet(StoreContentRequestDto storeContentRequestDto)
			throws Exception
	{
		HttpURLConnection httpConn = null;
		OutputStream outputStream = null;
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();
		BufferedReader httpResponseReader = null;
		ObjectMapper objMapper = new ObjectMapper();
		StoreContentResponse storeContentNonStreamResponse = null;
		try 
		{
			logger.info("storeContent NonStream processing starts..");
			String storeContentNonStreamBaseURL = clientProps.getProperty("BASE_URL_STORECONTENTNONSTREAM");
			String cUrl = storeContentNonStreamBaseURL + "/ecmStoreContent/storeContent/";

            if(null!=storeContentRequestDto.getRepository()) {
            	cUrl = cUrl + storeContentRequestDto.getRepository().toString() + "/";
			}                   
                             
            if(null!=storeContentRequestDto.getApplicationID()) {
            	cUrl = cUrl + storeContentRequestDto.getApplicationID();
			}     
			
			URL url = null;
			try {
				url = new URL(cUrl);
			} catch (MalformedURLException e1) {
				logger.log(Level.SEVERE,"Exception occured",e1);
				throw e1;
			}
			try {
				httpConn = (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
			try {
				httpConn.setRequestMethod("POST");
			} catch (ProtocolException e1) {
				logger.log(Level.SEVERE,"Protocol Exception occured",e1);
				throw e1;
			}
			  
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setDoInput(true);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("User-Agent", "ACMAStoreServicesClient");
			httpConn.setRequestProperty("Host", url.getHost() + ":" + url.getPort());
			httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
            //Set headers from storeContentRequestDto
            Iterator<String> itr = storeContentRequestDto.getHeaderMap().keySet().iterator();
            while(itr.hasNext()) {
            	String headerName = itr.next();
            	if(headerName==null) throw new NullPointerException("Null HTTP Header");
            	httpConn.setRequestProperty(headerName, storeContentRequestDto.getHeaderMap().get(headerName));
            }
			
			// Unlike the streaming call, this header is set after the caller's headers, so here it
			// overrides a caller header of the same name.
			httpConn.setRequestProperty("meta-client-info", clientProps.getProperty("version.info"));
			StoreContentNonStreamDto requestBody = new StoreContentNonStreamDto();
			// The whole stream is read into memory here, before getOutputStream is called, so a
			// MaxSizeExceededException leaves the connection without any request sent. The finally
			// block then disconnects it, and storeContent can retry through the streaming service.
			if(null!=storeContentRequestDto.getContentData()) {
				requestBody.setContentData(convertStreamToBase64(storeContentRequestDto.getContentData()));
			}
			// Metadata is sent as a list of name/value objects rather than as a map. A null map is
			// first replaced on the request by an empty one, which gives an empty list.
			if(null!=storeContentRequestDto.getContentMetaData() && storeContentRequestDto.getContentMetaData().get("")!="")
				requestBody.setContentMetadata(formatContentMetaData(storeContentRequestDto.getContentMetaData()));
			else {
        		HashMap<String, String> contentMetadata = new HashMap<String, String>();
        		storeContentRequestDto.setContentMetaData(contentMetadata);
        		requestBody.setContentMetadata(formatContentMetaData(storeContentRequestDto.getContentMetaData()));
			}
			// An empty or null params map leaves the field null. A default ObjectMapper still
			// writes null fields, so the JSON then carries "additionalParams":null. Likewise,
			// contentData stays null when the request has no content.
			if(storeContentRequestDto.getAddtionalParams() != null && !storeContentRequestDto.getAddtionalParams().isEmpty()) {
				requestBody.setAdditionalParams(storeContentRequestDto.getAddtionalParams());
			}
			String requestBodyAsJSON = null;
			try {
				requestBodyAsJSON = objMapper.writeValueAsString(requestBody);
			} catch (JsonProcessingException e) {
				logger.log(Level.SEVERE,"JsonProcessingException occured",e);
				throw e;
			}
			logger.info(requestBodyAsJSON);
			// try-with-resources closes this stream itself, so the outputStream local stays null
			// and the flush/close branch in finally does not run for this method.
			try(OutputStream os = httpConn.getOutputStream()) {
				byte[] input = requestBodyAsJSON.getBytes("UTF-8");
				os.write(input, 0, input.length);	
			}
			catch(IOException e)
			{
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
			StringBuilder responseBuilder = new StringBuilder();
    		try {
				logger.log(Level.INFO,"Recieved response code: {0}",httpConn.getResponseCode());
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
    		try {
				if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					httpResponseReader = new BufferedReader(new InputStreamReader(ACMAUtil.decodeContentEncoding(httpConn.getInputStream(), httpConn.getContentEncoding())));
					String lineRead = null;
					while ((lineRead = httpResponseReader.readLine()) != null) {
						responseBuilder.append(lineRead);
					}
					storeContentResponseDto.setMessage(responseBuilder.toString());
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
					storeContentNonStreamResponse =  objMapper.readValue(responseBuilder.toString(), StoreContentResponse.class);
					storeContentResponseDto.setAdditionalParams(storeContentNonStreamResponse.getAdditionalParams());
					storeContentResponseDto.setContentID(storeContentNonStreamResponse.getContentId());
					storeContentResponseDto.setSize(storeContentNonStreamResponse.getContentSize());
				}
				else
				{
					storeContentResponseDto.setMessage(getHttpErrorMessage(ACMAUtil.decodeContentEncoding(httpConn.getErrorStream(), httpConn.getContentEncoding())));
					storeContentResponseDto.setStatus(httpConn.getResponseCode());
				}
			} catch (MismatchedInputException e) {
				logger.log(Level.SEVERE,"Mismatch Exception occured",e.getCause());
				throw e;
			} catch (IOException e) {
				logger.log(Level.SEVERE,"Exception occured",e);
				throw e;
			}
    		
    		storeContentResponseDto.setResponseHeader("meta-transid", httpConn.getHeaderField("meta-transid"));
    		logger.info(responseBuilder.toString());
    		logger.info(storeContentResponseDto.toString());
    		logger.info("meta-transid: " + httpConn.getHeaderField("meta-transid"));
    		logger.info("storeContentAsNonStream processing ends..");				         
		} finally {
			try {
				if(outputStream!=null) {
					outputStream.flush();
					outputStream.close();
				}
				if(httpResponseReader != null) {
					httpResponseReader.close();
				}
			} catch (IOException e) {
			    logger.log(Level.SEVERE,"IO exception occured while closing objects",e);
			}
			if(httpConn!=null) {
				httpConn.disconnect();							
			}
		}
		return storeContentResponseDto;
	}	

	/**
	 * Returns the caller's stream as one Base64 string, or "" for an empty stream. Only size
	 * overflow leaves bytes in the byteArrayOutputStream field; success and other failures clear
	 * it. The stream itself is not closed here.
	 */
	private String convertStreamToBase64(InputStream contentData) throws Exception  {
		byte[] b = new byte[0];
		// A new buffer replaces whatever the field held, so each call starts from zero buffered
		// bytes.
		byteArrayOutputStream = new ByteArrayOutputStream();
			try {			
				byte[] buffer = new byte[1024*10];
				int totalBytesRead = 0;
			    int length = 0;
				// With full 10 KiB reads, 1024 reads reach exactly 10,485,760 bytes without
				// tripping the check. A source one byte larger makes the next read return 1,
				// bringing the total to 10,485,761 and triggering the exception, with all of those
				// bytes kept in the buffer.
				while ((length = contentData.read(buffer))!=-1) {
					byteArrayOutputStream.write(buffer, 0, length);
					totalBytesRead += length;
					//check limit and exit
					if(totalBytesRead > NON_STREAM_UPLOAD_LIMIT_BYTES) {						
						logger.log(Level.WARNING,String.format("Total bytes read exceeds allowed limit %d", totalBytesRead));						
						//Data read so far stays in byteArrayOutputStream for the streaming fallback
						throw new MaxSizeExceededException();
					}
				}			
				// On success the field is cleared, so a later streaming call on this instance has
				// no leftover bytes to prepend.
				byteArrayOutputStream.flush();
				b = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				byteArrayOutputStream = null;
				logger.log(Level.INFO,"total bytes: {0}",totalBytesRead);
			} catch (Exception e) {
				e.printStackTrace();				
				// Only the size-limit case keeps the buffered bytes, because storeContent hands
				// them on to the streaming upload. Any other failure drops them, since no fallback
				// follows.
				if(!(e instanceof MaxSizeExceededException)) {
					byteArrayOutputStream = null;
				}
				throw e;
			} 
		return Base64.getEncoder().encodeToString(b);			
	}	
	
	/**
	 * Converts each map entry into one ValuePairs object. The list order follows HashMap
	 * iteration, not the order the entries were added.
	 */
	private ArrayList<ValuePairs> formatContentMetaData(HashMap<String, String> contentMetaData) {
		ArrayList<ValuePairs> listvaluePairs = new ArrayList<ValuePairs>();
		contentMetaData.forEach((k,v) ->
		{
			ValuePairs valuePairs = new ValuePairs();
			valuePairs.setName(k);
			valuePairs.setValue(v);
			listvaluePairs.add(valuePairs);
		});
		return listvaluePairs;
	}
	
	class ContentMetaData
	{
		List<ValuePairs> listofValuePairs;

		public List<ValuePairs> getListofValuePairs() {
			return listofValuePairs;
		}

		public void setListofValuePairs(List<ValuePairs> listofValuePairs) {
			this.listofValuePairs = listofValuePairs;
		}
	}
	

	
	
	/**
	 * Jackson serializes each instance through its getters as {"name":...,"value":...}, which is
	 * the shape of each contentMetadata entry in the non-streaming body.
	 */
	class ValuePairs
	{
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
	
	/**
	 * The JSON body of the non-streaming request, serialized through its getters as contentData
	 * (Base64 text), contentMetadata (list of name/value objects) and additionalParams (flat map).
	 */
	class StoreContentNonStreamDto
	{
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
	 * Method to store content using the non-streaming service, falling back to
	 * the streaming service when the content exceeds the non-streaming limit
	 * 
	 * @param storeContentRequestDto request data
	 * @return StoreContentResponseDto object data
	 * @throws Exception
	 * 
	 */
	@Override
	public StoreContentResponseDto storeContent(StoreContentRequestDto storeContentRequestDto) throws Exception
	{
		// Any failure other than MaxSizeExceededException propagates unchanged from the
		// non-streaming call, and any failure in the streaming fallback propagates as well. Both
		// calls receive the same request object, so the empty maps stored by the first call are
		// still present for the second.
		StoreContentResponseDto storeContentResponseDto = new StoreContentResponseDto();	
        LocalDateTime startDateTime = LocalDateTime.now();
        logger.info("Store Content service call starts at  : " + startDateTime);
        
        try {
			storeContentResponseDto = storeContentAsNonStreamToFilenet(storeContentRequestDto);
		} catch (MaxSizeExceededException mse) {
			logger.log(Level.WARNING,"Size exceeds 10 MB limit for non streaming. Trying to call Streaming service");
			storeContentResponseDto = storeContentAsStreamToFilenet(storeContentRequestDto);				
			}
		
        LocalDateTime endTime = LocalDateTime.now();
        logger.info("Store Content service call ends at  : " + endTime);
        // ChronoUnit.SECONDS truncates, so a call lasting 1.9 seconds is logged as 1 SECONDS.
        logger.info("Response time : " + startDateTime.until( endTime, ChronoUnit.SECONDS) + " " + ChronoUnit.SECONDS);
        return storeContentResponseDto;
    }	
	
	/**
	 * Builds a comma-joined string: the fixed client name, then each value from
	 * build_storeContent.properties. A null value is written as "NA" through replaceNull.
	 * Properties iterates in hash order, so the order of the values is not the order in the file.
	 * A missing file, or any Throwable while reading it, appends a single "NA" instead. The result
	 * is cached in clientVersion.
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
				p.entrySet().forEach(o -> versionInfo.add(ACMAUtil.replaceNull(o.getValue(),"NA")));
			} else {
				logger.warning("Could not read info from Manifest");
				versionInfo.add("NA");
			}
			} catch (Throwable t) {
				t.printStackTrace();
				logger.warning("Could not read info from Manifest: "+t.getMessage());
				versionInfo.add("NA");
			}
			clientVersion = versionInfo.toString();
		}
		logger.info("ClientVersion Info:"+clientVersion);
		return clientVersion;
	}

	/**
	 * Returns the error body with its lines joined and no separator. A null stream gives the "(2)"
	 * text. A failure while reading appends the "(1)" text after whatever was read before the
	 * failure.
	 */
	private String getHttpErrorMessage(InputStream errorStream) {
		StringBuilder errorBuilder = new StringBuilder();
		if(errorStream != null) {
			try (  BufferedReader br = new BufferedReader(new InputStreamReader(errorStream))) {
				String output = null;
				while ((output = br.readLine()) != null) {
					errorBuilder.append(output);
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.log(Level.WARNING,"IOException occured while reading ErrorMessage",e);
				errorBuilder.append("Unknown error occured while calling web service(1)");
			}
		}
		else {
			errorBuilder.append("Unknown error occured while calling web service(2)");
		}
		return errorBuilder.toString();
	}	

	
}
