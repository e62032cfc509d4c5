// HTTP plumbing of the stand-in towing web service (see TowService): form and query parameters
// and the bearer token in, JSON and placeholder PNG pictures out.
package towservice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Http {

	/** An error reply: the HTTP status and the key of its message in Labels. */
	@SuppressWarnings("serial")
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String key) {
			super(key);
			this.code = code;
		}
	}

	/** Answers a call below prefix/<lang>/ from the route's segments, form and query, bearer token and language. */
	interface Route {
		JSONObject answer(String method, String[] segments, Map<String, String> p, String token, boolean ro) throws JSONException;
	}

	/** Every reply is JSON, whatever its HTTP status; a Fail becomes {status_code, message}. */
	static void json(HttpExchange ex, String prefix, Route route) throws IOException {
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getRawPath();
			String lang = "", rest = "";
			if (path.startsWith(prefix)) {
				rest = path.substring(prefix.length());
				int slash = rest.indexOf('/');
				lang = slash < 0 ? rest : rest.substring(0, slash);
				rest = slash < 0 ? "" : rest.substring(slash);
			}
			boolean ro = lang.equalsIgnoreCase("ro");
			Map<String, String> p = params(ex);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
			JSONObject reply;
			int code = 200;
			try {
				if (!path.startsWith(prefix)) throw new Fail(404, "err_route");
				reply = route.answer(ex.getRequestMethod(), rest.split("/"), p, token, ro);
			}
			catch (Fail f) {
				code = f.code;
				reply = new JSONObject().put("status_code", f.code).put("message", Labels.text(f.getMessage(), ro));
			}
			send(ex, code, type, reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, type, "{\"status_code\":500,\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Form body and query string together; a bare "?" or a trailing "&" adds nothing. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		addPairs(p, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded"))
			addPairs(p, new String(b.toByteArray(), StandardCharsets.UTF_8));
		return p;
	}

	private static void addPairs(Map<String, String> p, String s) throws IOException {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A small picture of one solid colour. */
	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
