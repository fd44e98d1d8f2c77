/*
 * Stand-in for the REST store-content service, which cannot be had here: its own endpoints and
 * the same service behind the Apigee gateway. It really stores the bytes it receives, a file per
 * content ID in the folder it is given, and answers as the two clients expect. It is not the
 * real service and checks nothing but the repository and the request's form.
 */
package com.ixtavio.acma.commonclient.storecontent.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StoreContentServiceStub {

	private static final String NON_STREAM_PATH = "/ecmStoreContent/storeContent/";
	private static final String STREAM_PATH = "/ecmStoreContentStream/v1.0/storeContentAsStream/";
	private static final String APIGEE_NON_STREAM_PATH = "/ecm/v1/acma/content/storecontent/";
	private static final String APIGEE_STREAM_PATH = "/ecm/v2/acma/content/storecontent/";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Path folder;
	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Listens on the loopback address; port 0 takes a free port.
	 */
	public StoreContentServiceStub(int port, Path folder) throws IOException {
		this.folder = Files.createDirectories(folder);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		StoreContentServiceStub stub = new StoreContentServiceStub(Integer.parseInt(args[0]), Paths.get(args[1]));
		stub.start();
		System.out.println("Store-content service stand-in on port " + stub.getPort() + ", storing in " + stub.folder.toAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String clientInfo = exchange.getRequestHeaders().getFirst("meta-client-info");
		byte[] body = readAll(exchange.getRequestBody());
		String prefix = null;
		for (String known : new String[] { NON_STREAM_PATH, STREAM_PATH, APIGEE_NON_STREAM_PATH, APIGEE_STREAM_PATH }) {
			if (path.startsWith(known)) {
				prefix = known;
			}
		}
		if (prefix == null) {
			answerError(exchange, path, clientInfo, 404, "Unknown path " + path);
			return;
		}
		String[] segments = path.substring(prefix.length()).split("/");
		if (segments.length != 2 || segments[0].isEmpty() || segments[1].isEmpty()) {
			answerError(exchange, path, clientInfo, 400, "Repository and application ID are required");
			return;
		}
		if (!"FilenetCE".equals(segments[0])) {
			answerError(exchange, path, clientInfo, 400, "Unknown repository " + segments[0]);
			return;
		}
		byte[] content;
		JsonNode additionalParams;
		try {
			if (prefix.equals(STREAM_PATH) || prefix.equals(APIGEE_STREAM_PATH)) {
				Map<String, byte[]> parts = readParts(body, exchange.getRequestHeaders().getFirst("Content-Type"));
				if (!parts.containsKey("file")) {
					throw new IOException("No file part");
				}
				content = parts.get("file");
				readObject(parts.get("contentMetadata"));
				additionalParams = readObject(parts.get("additionalParams"));
			} else {
				JsonNode request = readObject(body);
				JsonNode contentData = request.get("contentData");
				content = contentData == null || contentData.isNull() ? new byte[0]
						: Base64.getDecoder().decode(contentData.asText());
				additionalParams = request.get("additionalParams");
			}
		} catch (IOException | IllegalArgumentException e) {
			answerError(exchange, path, clientInfo, 400, "Cannot read the request: " + e.getMessage());
			return;
		}
		String contentId = UUID.randomUUID().toString();
		Files.write(folder.resolve(contentId), content);
		ObjectNode answer = objectMapper.createObjectNode();
		answer.put("contentId", contentId);
		answer.put("checksum", sha256Hex(content));
		answer.put("contentSize", content.length);
		answer.set("additionalParams", additionalParams);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		answer(exchange, 200, objectMapper.writeValueAsBytes(answer));
		System.out.println(path + " [meta-client-info: " + clientInfo + "] stored " + content.length + " bytes as " + contentId);
	}

	private JsonNode readObject(byte[] json) throws IOException {
		JsonNode node = json == null ? null : objectMapper.readTree(json);
		if (node == null || !node.isObject()) {
			throw new IOException("a JSON object is expected");
		}
		return node;
	}

	/**
	 * Splits a multipart/form-data body into its parts by name. The boundary may stand in quotes.
	 */
	private static Map<String, byte[]> readParts(byte[] body, String contentType) throws IOException {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			throw new IOException("No multipart boundary");
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int position = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		if (position < 0) {
			throw new IOException("No multipart boundary in the body");
		}
		position += delimiter.length - 2;
		while (!(position + 1 < body.length && body[position] == '-' && body[position + 1] == '-')) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), position);
			int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (end < 0) {
				throw new IOException("Malformed multipart body");
			}
			Matcher name = PART_NAME.matcher(new String(body, position, headersEnd - position, StandardCharsets.UTF_8));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
			}
			position = end + delimiter.length;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 64];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}

	private static String sha256Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answerError(HttpExchange exchange, String path, String clientInfo, int status, String message)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		answer(exchange, status, message.getBytes(StandardCharsets.UTF_8));
		System.out.println(path + " [meta-client-info: " + clientInfo + "] " + status + " " + message);
	}

	/**
	 * Compresses the body, errors too, when the request accepts gzip, as both clients ask for it.
	 */
	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("meta-transid", UUID.randomUUID().toString());
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
