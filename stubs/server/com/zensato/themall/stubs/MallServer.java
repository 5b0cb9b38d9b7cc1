/* Stand-in for the mall server (shared/API.md): answers the app's requests on loopback from stubs/mall-data.json and stubs/media. */
package com.zensato.themall.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves countries, cities, malls and each mall's own tables, filtered by mall and by the
 * "updated" time as the real server does, counts shares and serves media files. Objects without
 * a "mall" key (categories, facility types) belong to every mall. Tests change the data through
 * put().
 */
public class MallServer {

	private final JSONObject data;
	private final File mediaDir;
	private final Map<String, Integer> shares = new HashMap<String, Integer>();
	private HttpServer server;

	public MallServer(File stubsDir) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(stubsDir, "mall-data.json").toPath()), StandardCharsets.UTF_8));
		mediaDir = new File(stubsDir, "media");
	}

	/* starts on a free loopback port and answers the server URL, ending in "/" */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/* adds the object to the resource, or replaces the one with its id */
	public synchronized void put(String resource, JSONObject object) throws JSONException {
		JSONArray objects = data.getJSONArray(resource);
		for (int i = 0; i < objects.length(); i++) {
			if (objects.getJSONObject(i).getInt("id") == object.getInt("id")) {
				objects.put(i, object);
				return;
			}
		}
		objects.put(object);
	}

	public synchronized JSONObject get(String resource, int id) throws JSONException {
		JSONArray objects = data.getJSONArray(resource);
		for (int i = 0; i < objects.length(); i++) {
			if (objects.getJSONObject(i).getInt("id") == id)
				return objects.getJSONObject(i);
		}
		return null;
	}

	public synchronized int shareCount(String key) {
		Integer count = shares.get(key);
		return count == null ? 0 : count;
	}

	private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		String[] parts = path.substring(1).split("/");
		if (path.equals("/mall/countries/")) {
			sendJson(exchange, select("countries", query).toString());
		} else if (path.equals("/mall/cities/")) {
			sendJson(exchange, select("cities", query).toString());
		} else if (parts.length == 3 && parts[0].equals("mall") && parts[1].equals("api") && data.has(parts[2])) {
			sendJson(exchange, new JSONObject().put("objects", select(parts[2], query)).toString());
		} else if (parts.length == 3 && parts[0].equals("phileo") && parts[1].equals("share")) {
			shares.put(parts[2], shareCount(parts[2]) + 1);
			sendJson(exchange, new JSONObject().put("count", shareCount(parts[2])).toString());
		} else if (parts.length == 2 && parts[0].equals("media") && new File(mediaDir, parts[1]).isFile()) {
			send(exchange, 200, Files.readAllBytes(new File(mediaDir, parts[1]).toPath()));
		} else {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/* the objects of the mall named by "mall" (all without it) changed after "updated" */
	private JSONArray select(String resource, Map<String, String> query) throws JSONException {
		JSONArray objects = data.getJSONArray(resource);
		JSONArray selected = new JSONArray();
		long updated = query.containsKey("updated") ? Long.parseLong(query.get("updated")) : Long.MIN_VALUE;
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			String mallKey = resource.equals("mall") ? "id" : "mall";
			boolean ofMall = !query.containsKey("mall") || !object.has(mallKey)
					|| object.getInt(mallKey) == Integer.parseInt(query.get("mall"));
			if (ofMall && object.getLong("updated") > updated)
				selected.put(object);
		}
		return selected;
	}

	private static void sendJson(HttpExchange exchange, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
