package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend on loopback: one handler per endpoint path the app calls, over an
 * in-memory store seeded from seed.json beside this file. Every host (api, ad, update, chapter,
 * file, club, download, apps) is this one server. Run it on its own with `main`, or start it
 * in-process.
 */
public class StubServer {
	/** Answers one JSON request with a JSON reply; sd_errno 0 is added when missing. */
	public interface Endpoint {
		JSONObject handle(JSONObject request) throws Exception;
	}

	/** Answers one request with raw bytes (downloads); null means 404. The exchange gives the query and headers. */
	interface RawEndpoint {
		byte[] handle(JSONObject request, HttpExchange exchange) throws Exception;
	}

	public final JSONObject seed;
	public final Map<String, RawEndpoint> raw = new HashMap<String, RawEndpoint>();
	public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Every request body received, by path, in order. */
	public final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
	/** Members by mid: phone, pw (as the app encodes it), name. */
	public final Map<Long, JSONObject> members = new HashMap<Long, JSONObject>();
	final Map<String, Long> deviceUids = new HashMap<String, Long>();
	final Map<Long, String> nonces = new HashMap<Long, String>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	final Random random = new Random();
	private HttpServer server;

	public StubServer() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
		endpoints.put("/nonce.php", this::nonce);
		endpoints.put("/auth.php", this::auth);
		endpoints.put("/update_config.php", req -> new JSONObject().put("ver", seed.getInt("config_version")).put("cfg", seed.getJSONObject("config")));
		endpoints.put("/report_active.php", this::reportActive);
		ShelfEndpoints.register(this);
		DiscoverEndpoints.register(this);
		ReadEndpoints.register(this);
		AccountEndpoints.register(this);
		ClubEndpoints.register(this);
		RecommendEndpoints.register(this);
		AdEndpoints.register(this);
	}

	/** Starts on a free loopback port; host() then gives "127.0.0.1:port". */
	public StubServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app's online parameters (the analytics stand-in reads them) at this server. */
	public void pointAppHere() {
		for (String key : new String[] { "server", "ad_server", "chapter_server", "file_server", "club_server", "apps_server",
				"download_server", "update_server" }) {
			System.setProperty("online." + key, host());
		}
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<JSONObject> received(String path) {
		List<JSONObject> list = received.get(path);
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		int status = 200;
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			JSONObject request = type != null && type.startsWith("multipart/") ? AccountEndpoints.readMultipart(exchange)
					: readJson(exchange.getRequestBody());
			synchronized (this) {
				received.computeIfAbsent(path, p -> new ArrayList<JSONObject>()).add(request);
				Endpoint endpoint = endpoints.get(path);
				if (raw.containsKey(path)) {
					reply = raw.get(path).handle(request, exchange);
					if (reply == null) {
						status = 404;
						reply = new byte[0];
					}
				} else if (endpoint == null) {
					status = 404;
					reply = new byte[0];
				} else {
					JSONObject result = endpoint.handle(request);
					if (!result.has("sd_errno")) {
						result.put("sd_errno", 0);
					}
					reply = result.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Unauthorized e) {
			status = 401;
			reply = new byte[0];
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static JSONObject readJson(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		String text = bytes.toString("UTF-8").trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	static class Unauthorized extends Exception {
	}

	static JSONObject error(int errno, String message) throws JSONException {
		return new JSONObject().put("sd_errno", errno).put("sd_errmsg", message);
	}

	/** The app's hash (DateFormatter.digest): MD5 as lower-case hex. */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The member a data call's token belongs to; 401 without a valid one. */
	long memberOf(JSONObject request) throws Unauthorized {
		Long mid = tokens.get(request.optString("token"));
		if (mid == null) {
			throw new Unauthorized();
		}
		return mid;
	}

	private JSONObject nonce(JSONObject request) throws Exception {
		long mid = request.optLong("mid");
		if (!members.containsKey(mid)) {
			throw new Unauthorized();
		}
		String nonce = Long.toHexString(random.nextLong());
		nonces.put(mid, nonce);
		return new JSONObject().put("nonce", nonce);
	}

	private JSONObject auth(JSONObject request) throws Exception {
		long mid = request.optLong("mid");
		String nonce = nonces.remove(mid);
		JSONObject member = members.get(mid);
		if (nonce == null || member == null || !nonce.equals(request.optString("nonce"))
				|| !md5(member.getString("pw") + nonce + mid).equals(request.optString("key"))) {
			throw new Unauthorized();
		}
		String token = Long.toHexString(random.nextLong());
		tokens.put(token, mid);
		return new JSONObject().put("token", token);
	}

	private JSONObject reportActive(JSONObject request) throws Exception {
		String device = request.getString("header_did");
		Long uid = deviceUids.get(device);
		if (uid == null) {
			uid = (long) deviceUids.size() + 1000;
			deviceUids.put(device, uid);
		}
		return new JSONObject().put("uid", uid);
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = new StubServer().start();
		System.out.println("stub server on http://" + stub.host() + "/");
	}
}
