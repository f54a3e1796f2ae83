package gr.belvitor.sns.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the web services the app talks to: one HTTPS server on 127.0.0.1:443 answering, by the Host header, for
 * api.example (the app's service: news by language, the user check, the shop's SKUs and its purchase records; register,
 * a licence server's part, always refuses), downloads.example (a purchased pack's zip, for a recorded purchase only),
 * vendor.example (the tutorials pages), openclipart.org and pixabay.com (clip-art search and pictures) and
 * www.googleapis.com (the Google Fonts list and its font files), from the data files in stubs/server/data.
 * The hosts file stubs/hosts (-Djdk.net.hosts.file) points those names here; the build's key store
 * (-Djavax.net.ssl.trustStore) holds the server's self-signed certificate.
 * One server per JVM: it is kept in the system properties, as Robolectric loads this class once per sandbox.
 */
public class WebServer {
	static final String KEY = "sns.stubs.webserver";
	static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");
	/** The purchases posted to q=purchase: purchase token to SKU. */
	static final Map<String, String> purchases = new HashMap<>();

	/** Starts the server unless it runs already. */
	public static synchronized void Start() {
		if (System.getProperties().get(KEY) != null)
			return;
		try {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", WebServer::Answer);
			server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "web-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put(KEY, server);
		} catch (Exception e) {
			throw new RuntimeException("web services stand-in: " + e, e);
		}
	}

	/** Stops the server (the app then finds no network). */
	public static synchronized void Stop() {
		Object server = System.getProperties().remove(KEY);
		if (server != null)
			((HttpServer) server).stop(0);
	}

	static void Answer(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = Query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (host.equals("api.example") && path.equals("/services/"))
				Json(ex, Service(q, body));
			else if (host.equals("api.example") && path.startsWith("/files/"))
				File(ex, path.substring(7), 0);
			else if (host.equals("downloads.example") && path.equals("/services/") && "download".equals(q.get("q")) && Paid(q.get("id"), q.get("token")))
				Send(ex, 200, "application/zip", Pack(q.get("id")));
			else if (host.equals("downloads.example"))
				Send(ex, 403, "text/plain", "no purchase".getBytes());
			else if (host.equals("vendor.example") && path.matches("/tutorials/[\\w.]*"))
				Send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(DATA, "tutorials/" + (path.endsWith("/") ? "index.html" : path.substring(11))).toPath()));
			else if (host.equals("openclipart.org") && path.equals("/search/json/"))
				Json(ex, OpenClipart(q));
			else if (host.equals("openclipart.org") && path.matches("/image/\\d+px/[^/]+"))
				File(ex, path.substring(path.lastIndexOf('/') + 1), Integer.parseInt(path.split("/")[2].replace("px", "")));
			else if (host.equals("pixabay.com") && path.equals("/api/"))
				Json(ex, Pixabay(q));
			else if (host.equals("pixabay.com") && path.matches("/get/[^/]+_\\d+\\.png"))
				File(ex, path.substring(5, path.lastIndexOf('_')) + ".png", Integer.parseInt(path.replaceAll(".*_(\\d+)\\.png", "$1")));
			else if (host.equals("www.googleapis.com") && path.equals("/webfonts/v1/webfonts"))
				Json(ex, Fonts());
			else if (host.equals("www.googleapis.com") && path.startsWith("/webfonts/v1/files/"))
				File(ex, path.substring(19), 0);
			else
				Send(ex, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			Send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		} finally {
			ex.close();
		}
	}

	/**
	 * The app's service (https://api.example/services/?q=...): news, the user check, the SKUs on sale, purchase records
	 * and skipping registration; register, as a licence server here, always refuses.
	 */
	static JsonObject Service(Map<String, String> q, String body) throws IOException {
		JsonObject reply = new JsonObject(), shop = Data("shop.json");
		String step = String.valueOf(q.get("q"));
		if (step.equals("checkemail")) {
			reply.addProperty("status", "SUCCESS");
			reply.addProperty("result", shop.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(q.get("email"))) ? "TRUE" : "FALSE");
			return reply;
		}
		if (step.equals("register")) {
			reply.addProperty("status", "FAILED");
			reply.addProperty("message", "INVALID_EMAIL_PASS");
			return reply;
		}
		if (step.equals("cancelregister")) {
			reply.addProperty("status", "SUCCESS");
			reply.addProperty("result", "CONTINUE");
			return reply;
		}
		if (step.equals("purchase")) {
			JsonObject p = JsonParser.parseString(body).getAsJsonObject();
			synchronized (purchases) {
				purchases.put(p.get("purchaseToken").getAsString(), p.get("productId").getAsString());
				purchases.notifyAll();
			}
			reply.addProperty("status", "SUCCESS");
			reply.addProperty("result", "RECORDED");
			return reply;
		}
		if (step.equals("inapp") && shop.getAsJsonObject("skus").has(q.get("type"))) {
			java.util.List<String> skus = new java.util.ArrayList<>();
			for (JsonElement e : shop.getAsJsonObject("skus").getAsJsonArray(q.get("type")))
				skus.add(e.getAsString());
			reply.addProperty("status", "SUCCESS");
			reply.addProperty("result", String.join(";", skus));
			return reply;
		}
		if (step.equals("news")) {
			JsonArray result = new JsonArray();
			for (JsonElement e : Data("news.json").getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject().deepCopy();
				if (n.remove("lang").getAsString().equals(q.get("lang")))
					result.add(n);
			}
			reply.addProperty("status", "SUCCESS");
			reply.add("result", result);
			return reply;
		}
		reply.addProperty("status", "FAILED");
		reply.addProperty("result", "");
		reply.addProperty("message", "NOT_AVAILABLE");
		return reply;
	}

	/**
	 * Whether the purchase with that token, of that SKU, was posted to q=purchase. The app posts the purchase and asks
	 * for the download at the same time: a token not yet recorded is waited for a few seconds.
	 */
	static boolean Paid(String sku, String token) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		synchronized (purchases) {
			while (sku != null && !sku.equals(purchases.get(token)) && System.currentTimeMillis() < end)
				purchases.wait(100);
			return sku != null && sku.equals(purchases.get(token));
		}
	}

	/** A pack's zip: each entry named in shop.json's packs, holding its file from files/. */
	static byte[] Pack(String sku) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
			for (Entry<String, JsonElement> e : Data("shop.json").getAsJsonObject("packs").getAsJsonObject(sku).entrySet()) {
				zip.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
				zip.write(Files.readAllBytes(new File(DATA, "files/" + e.getValue().getAsString()).toPath()));
			}
		}
		return out.toByteArray();
	}

	/** OpenClipart's search: the pictures whose title or tags hold the query, one page of amount. */
	static JsonObject OpenClipart(Map<String, String> q) throws IOException {
		JsonArray payload = new JsonArray();
		for (JsonObject img : Page(q.get("query"), q.get("page"), q.get("amount"))) {
			String file = img.get("file").getAsString();
			BufferedImage full = ImageIO.read(new File(DATA, "files/" + file));
			JsonObject svg = new JsonObject(), dims = new JsonObject();
			svg.addProperty("png_thumb", "https://openclipart.org/image/250px/" + file);
			svg.addProperty("png_full_lossy", "https://openclipart.org/image/2400px/" + file);
			dims.add("png_thumb", Size(full, 250));
			dims.add("png_full_lossy", Size(full, 2400));
			JsonObject o = new JsonObject();
			o.addProperty("title", img.get("title").getAsString());
			o.add("svg", svg);
			o.add("dimensions", dims);
			payload.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.add("payload", payload);
		return reply;
	}

	/** Pixabay's search: hits with a 150 px preview and the picture at full size. */
	static JsonObject Pixabay(Map<String, String> q) throws IOException {
		JsonArray hits = new JsonArray();
		for (JsonObject img : Page(q.get("q"), q.get("page"), q.get("per_page"))) {
			String file = img.get("file").getAsString(), name = file.substring(0, file.lastIndexOf('.'));
			BufferedImage full = ImageIO.read(new File(DATA, "files/" + file));
			JsonObject preview = Size(full, 150), o = new JsonObject();
			o.addProperty("previewURL", "https://pixabay.com/get/" + name + "_150.png");
			o.add("previewWidth", preview.get("width"));
			o.add("previewHeight", preview.get("height"));
			o.addProperty("imageURL", "https://pixabay.com/get/" + name + "_0.png");
			o.addProperty("imageWidth", full.getWidth());
			o.addProperty("imageHeight", full.getHeight());
			hits.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", hits.size());
		reply.add("hits", hits);
		return reply;
	}

	/** The Google Fonts list: each family with its variants (the keys of its files) and their file addresses. */
	static JsonObject Fonts() throws IOException {
		JsonObject reply = Data("fonts.json");
		reply.remove("about");
		for (JsonElement e : reply.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject(), files = item.getAsJsonObject("files");
			JsonArray variants = new JsonArray();
			for (Entry<String, JsonElement> f : files.entrySet()) {
				variants.add(f.getKey());
				f.setValue(new com.google.gson.JsonPrimitive("https://www.googleapis.com/webfonts/v1/files/" + f.getValue().getAsString()));
			}
			item.add("variants", variants);
		}
		reply.addProperty("kind", "webfonts#webfontList");
		return reply;
	}

	/** The pictures of images.json matching the query (in the title or a tag, any case), page p (from 1) of n. */
	static java.util.List<JsonObject> Page(String query, String p, String n) throws IOException {
		String word = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		java.util.List<JsonObject> found = new java.util.ArrayList<>();
		for (JsonElement e : Data("images.json").getAsJsonArray("images")) {
			JsonObject img = e.getAsJsonObject();
			boolean hit = img.get("title").getAsString().toLowerCase(Locale.ROOT).contains(word);
			for (JsonElement t : img.getAsJsonArray("tags"))
				hit |= t.getAsString().equalsIgnoreCase(word);
			if (hit)
				found.add(img);
		}
		int size = n == null ? 20 : Integer.parseInt(n), from = (p == null ? 0 : Math.max(0, Integer.parseInt(p) - 1)) * size;
		return found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
	}

	/** width and height of the image shrunk to at most px wide (0: as it is). */
	static JsonObject Size(BufferedImage img, int px) {
		int w = img.getWidth(), h = img.getHeight();
		if (px > 0 && w > px) {
			h = Math.max(1, h * px / w);
			w = px;
		}
		JsonObject o = new JsonObject();
		o.addProperty("width", w);
		o.addProperty("height", h);
		return o;
	}

	/** Sends data/files/name; a picture is first shrunk to at most px wide when px > 0. */
	static void File(HttpExchange ex, String name, int px) throws IOException {
		File f = new File(DATA, "files/" + URLDecoder.decode(name, "UTF-8"));
		if (name.contains("..") || !f.isFile()) {
			Send(ex, 404, "text/plain", "no such file".getBytes());
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
		if (type.equals("image/png") && px > 0) {
			BufferedImage img = ImageIO.read(f);
			JsonObject s = Size(img, px);
			if (s.get("width").getAsInt() != img.getWidth()) {
				BufferedImage small = new BufferedImage(s.get("width").getAsInt(), s.get("height").getAsInt(), BufferedImage.TYPE_INT_ARGB);
				small.getGraphics().drawImage(img.getScaledInstance(small.getWidth(), small.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(small, "png", out);
				body = out.toByteArray();
			}
		}
		Send(ex, 200, type, body);
	}

	static void Json(HttpExchange ex, JsonObject o) throws IOException {
		Send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void Send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static JsonObject Data(String name) throws IOException {
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(DATA, name)), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	static Map<String, String> Query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}
}
