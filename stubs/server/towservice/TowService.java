// Stand-in for the towing web service at Vars.webServicesUrl (.../api/towing/<lang>), which no
// machine here can reach. It answers the driver app's calls from state kept in memory; tests play
// the customer's app and the service's own data through the public methods below.
package towservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import towservice.Http.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TowService {

	/** Average speed that turns distances into minutes. */
	public static final double AVG_SPEED_KMH = 40;
	/** A truck this close to the client's car has arrived. */
	public static final double ARRIVAL_METERS = 100;
	/** How long a client request takes offers, from its creation. */
	public static final int REQUEST_LIFE_SECONDS = 180;

	// Order statuses as GET /orders/{o}/offer/{f} and GET /orders report them.
	static final int OPEN = 1, TAKEN = 0, PAYMENT_PENDING = 2, TO_CLIENT = 4, ARRIVED = 5, TO_DESTINATION = 6,
			COMPLETED = 20, CANCELLED = -1, PAYMENT_FAILED = -5, CLOSED = -10;

	static final String PREFIX = "/api/towing/";
	static final String[] EXTRAS = { "extra_crane", "extra_winch" };

	/** What the customer's app sends when it asks for a tow truck. */
	public static final class Request implements Cloneable {
		public String clientName = "", clientPhone = "", message = "";
		public String plate = "", carType = "car", maker = "", model = "", year = "";
		/** tip_problema, "1".."6". */
		public String problem = "1";
		/** The client's answers about the problem, e.g. has_spare_weel -> true. */
		public Map<String, Boolean> answers = new LinkedHashMap<>();
		public double carLat, carLng;
		public String carAddress = "";
		/** 0, 0 means no destination: the job is done on the spot. */
		public double destLat, destLng;
		public String destAddress = "";
		/** Number of photos of the car. */
		public int photos;

		/** The service keeps its own copy, so a test may reuse the object for the next request. */
		@Override
		protected Request clone() {
			try {
				Request c = (Request) super.clone();
				c.answers = new LinkedHashMap<>(answers);
				return c;
			}
			catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static final class Driver {
		int id;
		String name = "", email, password, phone = "";
		boolean confirmed, online;
		double lat, lng, bearing;
		List<String> devices = new ArrayList<>();
		int polls;
	}

	static final class Truck {
		int id, driverId;
		String plate, maker, model, description;
	}

	static final class Order {
		int id, status = OPEN, driverId;
		long createdAt;
		Request r;
	}

	static final class Offer {
		int id, orderId, driverId, truckId, status;
		boolean sent, crane, winch;
		double km;
	}

	private HttpServer server;
	private int nextId = 1;
	private final Map<Integer, Driver> drivers = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<Integer, Truck> trucks = new LinkedHashMap<>();
	private final Map<Integer, Order> orders = new LinkedHashMap<>();
	private final Map<Integer, Offer> offers = new LinkedHashMap<>();
	private final Map<String, Integer> images = new HashMap<>();

	// ---- for tests: life, and the other side (the customer's app, the service's own data)

	/** Starts on a free port of 127.0.0.1 and returns "http://127.0.0.1:PORT". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("TowService at " + base);
		return base;
	}

	/** The value to give Vars.webServicesUrl for a language code, e.g. url("en"). */
	public String url(String lang) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + lang;
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Adds a driver whose e-mail is confirmed; returns the uid. */
	public synchronized int addDriver(String name, String email, String password, String phone) {
		Driver d = newDriver(email, password);
		d.name = name;
		d.phone = phone;
		d.confirmed = true;
		return d.id;
	}

	/** Adds a tow truck to a driver's fleet; returns its id. */
	public synchronized int addTowTruck(int driverId, String plate, String maker, String model, String description) {
		if (!drivers.containsKey(driverId)) throw new IllegalArgumentException("no driver " + driverId);
		Truck t = new Truck();
		t.id = nextId++;
		t.driverId = driverId;
		t.plate = plate;
		t.maker = maker;
		t.model = model;
		t.description = description;
		trucks.put(t.id, t);
		images.put("truck-" + t.id, 0x2E7D32);
		return t.id;
	}

	/** A client asks for a tow truck now; returns the order id. */
	public synchronized int addRequest(Request r) {
		Order o = new Order();
		o.id = nextId++;
		o.createdAt = System.currentTimeMillis();
		o.r = r.clone();
		orders.put(o.id, o);
		images.put("client-" + o.id, 0xEF6C00);
		for (int i = 0; i < r.photos; i++) images.put("car-" + o.id + "-" + i, 0x1565C0 + 0x202000 * (i % 4));
		return o.id;
	}

	/** The client takes the offer the driver sent for the order (offer 1, order 0). */
	public synchronized void takeOffer(int orderId, int driverId) {
		Order o = order(orderId);
		Offer f = sentOffer(o, driverId);
		boolean again = o.driverId == driverId && (o.status == TAKEN || o.status == PAYMENT_PENDING);
		if (o.status != OPEN && !again) throw new IllegalStateException("order " + orderId + " is " + o.status);
		f.status = 1;
		o.driverId = driverId;
		o.status = TAKEN;
	}

	/** The client turns the driver's offer down: offerStatus -2, -3 or -4. */
	public synchronized void declineOffer(int orderId, int driverId, int offerStatus) {
		if (offerStatus > -2 || offerStatus < -4) throw new IllegalArgumentException("offer status " + offerStatus);
		Order o = order(orderId);
		sentOffer(o, driverId).status = offerStatus;
		if (o.driverId == driverId && o.status == TAKEN) {
			o.driverId = 0;
			o.status = OPEN;
		}
	}

	/** The taken order waits for the client's payment (order 2). */
	public synchronized void paymentPending(int orderId) {
		taken(orderId).status = PAYMENT_PENDING;
	}

	/** The client's payment failed (order -5). */
	public synchronized void paymentFailed(int orderId) {
		taken(orderId).status = PAYMENT_FAILED;
	}

	/** The service closes the order (order -10). */
	public synchronized void closeOrder(int orderId) {
		unfinished(orderId).status = CLOSED;
	}

	/** The client cancels the order (order -1). */
	public synchronized void cancelOrder(int orderId) {
		unfinished(orderId).status = CANCELLED;
	}

	/** The service ends the driver's sessions (e.g. the account is suspended): their calls get err_auth. */
	public synchronized void endSessions(int driverId) {
		tokens.values().removeIf(id -> id == driverId);
	}

	/** The push ids the driver's devices registered, each "player_id\tregistration_id". */
	public synchronized List<String> devices(int driverId) {
		return new ArrayList<>(drivers.get(driverId).devices);
	}

	/** How many times the driver's app has asked for the requests list or for an offer's answer. */
	public synchronized int polls(int driverId) {
		return drivers.get(driverId).polls;
	}

	private Order order(int orderId) {
		Order o = orders.get(orderId);
		if (o == null) throw new IllegalArgumentException("no order " + orderId);
		return o;
	}

	private Offer sentOffer(Order o, int driverId) {
		for (Offer f : offers.values())
			if (f.orderId == o.id && f.driverId == driverId && f.sent) return f;
		throw new IllegalStateException("driver " + driverId + " sent no offer for order " + o.id);
	}

	private Order taken(int orderId) {
		Order o = order(orderId);
		if (o.status != TAKEN && o.status != PAYMENT_PENDING) throw new IllegalStateException("order " + orderId + " is " + o.status);
		return o;
	}

	private Order unfinished(int orderId) {
		Order o = order(orderId);
		if (o.status == COMPLETED) throw new IllegalStateException("order " + orderId + " is completed");
		return o;
	}

	private Driver newDriver(String email, String password) {
		Driver d = new Driver();
		d.id = nextId++;
		d.email = email.trim();
		d.password = password;
		drivers.put(d.id, d);
		return d;
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (path.startsWith("/img/") && path.endsWith(".png")) serveImage(ex, path.substring(5, path.length() - 4));
		else Http.json(ex, PREFIX, this::route);
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		Integer rgb;
		synchronized (this) {
			rgb = images.get(name);
		}
		if (rgb == null) Http.send(ex, 404, "text/plain", new byte[0]);
		else Http.send(ex, 200, "image/png", Http.png(rgb));
	}

	private String image(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + name + ".png";
	}

	// ---- the service's work

	private synchronized JSONObject route(String method, String[] s, Map<String, String> p, String token, boolean ro) throws JSONException {
		// s[0] is the empty text before the leading slash.
		String r = method + " " + (s.length > 1 ? s[1] : "");
		if (s.length == 2) {
			if (r.equals("POST login")) return login(p);
			if (r.equals("POST signup")) return signup(p);
			if (r.equals("POST forgot_password")) return forgotPassword(p);
		}
		Driver d = drivers.get(tokens.get(token));
		if (d == null) throw new Fail(401, "err_auth");
		if (s.length == 2) {
			if (r.equals("POST logout")) return logout(d, p, token);
			if (r.equals("GET profile")) return profile(d);
			if (r.equals("POST position")) return position(d, p, true);
			if (r.equals("POST offline")) return position(d, p, false);
			if (r.equals("POST orders")) return requests(d, p, ro);
			if (r.equals("GET orders")) return history(d, ro);
		}
		if (s.length == 4 && r.equals("POST notifications") && s[2].equals("register") && s[3].equals("device"))
			return registerDevice(d, p);
		if (s.length == 5 && s[1].equals("orders") && s[3].equals("offer")) {
			Offer f = offers.get(id(s[4]));
			if (f == null || f.driverId != d.id || f.orderId != id(s[2])) throw new Fail(404, "err_order");
			if (method.equals("POST")) return makeOffer(d, f, p);
			if (method.equals("GET")) {
				d.polls++;
				return offerState(f);
			}
		}
		if (s.length == 4 && r.equals("POST order")) {
			Order o = orders.get(id(s[2]));
			if (o == null) throw new Fail(404, "err_order");
			if (s[3].equals("to-client")) return toClient(d, o);
			if (o.driverId != d.id) throw new Fail(403, "err_not_yours");
			if (s[3].equals("position")) return orderPosition(d, o, p);
			if (s[3].equals("to-destination")) return move(o, ARRIVED, ARRIVED, TO_DESTINATION);
			if (s[3].equals("complete")) return move(o, ARRIVED, TO_DESTINATION, COMPLETED);
		}
		throw new Fail(404, "err_route");
	}

	private static int id(String s) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private Driver byEmail(String email) {
		for (Driver d : drivers.values())
			if (d.email.equalsIgnoreCase(email.trim())) return d;
		return null;
	}

	private String newToken(Driver d) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, d.id);
		return t;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		Driver d = byEmail(str(p, "email"));
		if (d == null || !d.password.equals(str(p, "password"))) throw new Fail(401, "err_login");
		return new JSONObject().put("status_code", 200).put("uid", d.id).put("token", newToken(d))
				.put("data", new JSONObject().put("name", d.name).put("phone", d.phone)).put("not_confirmed", d.confirmed ? 0 : 1);
	}

	private JSONObject signup(Map<String, String> p) throws JSONException {
		String email = str(p, "email").trim(), password = str(p, "password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6) throw new Fail(400, "err_signup");
		if (byEmail(email) != null) throw new Fail(409, "err_email_taken");
		Driver d = newDriver(email, password);
		return new JSONObject().put("status_code", 0).put("uid", d.id).put("token", newToken(d));
	}

	private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
		Driver d = byEmail(str(p, "email"));
		if (d == null) throw new Fail(404, "err_email_unknown");
		return new JSONObject().put("status_code", 0).put("data", new JSONObject().put("uid", d.id).put("ukey", newToken(d)));
	}

	/** Ends this session and drops the device whose push ids the app sends. */
	private JSONObject logout(Driver d, Map<String, String> p, String token) throws JSONException {
		tokens.remove(token);
		d.devices.remove(str(p, "player_id") + "\t" + str(p, "registration_id"));
		return new JSONObject().put("data", new JSONObject().put("code", 1));
	}

	private JSONObject registerDevice(Driver d, Map<String, String> p) throws JSONException {
		String player = str(p, "player_id"), registration = str(p, "registration_id");
		if (!"add".equals(p.get("action")) || player.isEmpty() && registration.isEmpty()) throw new Fail(400, "err_device");
		if (!d.devices.contains(player + "\t" + registration)) d.devices.add(player + "\t" + registration);
		return new JSONObject().put("data", new JSONObject().put("code", d.devices.size()));
	}

	private JSONObject profile(Driver d) throws JSONException {
		return new JSONObject().put("status_code", 200).put("not_confirmed", d.confirmed ? 0 : 1)
				.put("data", new JSONObject().put("name", d.name).put("email", d.email).put("phone", d.phone));
	}

	/** POST /position puts the driver online where they are; POST /offline takes them off. */
	private JSONObject position(Driver d, Map<String, String> p, boolean online) throws JSONException {
		if (online) keepPosition(d, p, true);
		d.online = online;
		return new JSONObject().put("data", new JSONObject().put("online", online ? 1 : 0));
	}

	private static void keepPosition(Driver d, Map<String, String> p, boolean required) {
		if (!p.containsKey("latitude") && !p.containsKey("longitude") && !required) return;
		try {
			double lat = Double.parseDouble(str(p, "latitude")), lng = Double.parseDouble(str(p, "longitude"));
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException();
			d.lat = lat;
			d.lng = lng;
			if (p.containsKey("bearing")) d.bearing = Double.parseDouble(str(p, "bearing"));
		}
		catch (NumberFormatException e) {
			throw new Fail(400, "err_position");
		}
	}

	/** POST /orders: the open client requests, as this driver would serve them from where they are. */
	private JSONObject requests(Driver d, Map<String, String> p, boolean ro) throws JSONException {
		d.polls++;
		keepPosition(d, p, false);
		Labels.Tr t = new Labels.Tr(ro);
		JSONArray data = new JSONArray();
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if (!d.online || o.status != OPEN || now - o.createdAt >= REQUEST_LIFE_SECONDS * 1000L) continue;
			Request r = o.r;
			Offer f = offerOf(o, d);
			if (f.status != 0) continue;
			double toClient = km(d.lat, d.lng, r.carLat, r.carLng);
			double toDest = hasDest(r) ? km(r.carLat, r.carLng, r.destLat, r.destLng) : 0;
			JSONObject it = carFields(o)
					.put("order_id", o.id).put("offer_id", f.id)
					.put("created_at", time(o.createdAt)).put("timestamp", time(now))
					.put("client_phone", r.clientPhone).put("mesaj_sofer", r.message)
					.put("distance", Math.round(toClient + toDest)).put("distance_to_client", Math.round(toClient))
					.put("distance_to_destination", Math.round(toDest)).put("duration", minutes(toClient + toDest))
					.put("time_to_client", minutes(toClient)).put("time_to_destination", minutes(toDest))
					.put("masina_lat", r.carLat).put("masina_long", r.carLng)
					.put("destination_latitude", r.destLat).put("destination_longitude", r.destLng)
					.put("destination_address", r.destAddress);
			JSONArray extras = new JSONArray();
			for (String x : EXTRAS) extras.put(new JSONObject().put("input_name", x).put("name", t.key(x)));
			it.put("details", new JSONArray().put(t.group("services", services(r, t, false)))
					.put(t.group("car", car(r, t))).put(t.group("extras", extras)));
			JSONArray files = new JSONArray();
			for (int i = 0; i < r.photos; i++) files.put(image("car-" + o.id + "-" + i));
			it.put("files", files);
			JSONArray fleet = new JSONArray();
			for (Truck k : trucks.values())
				if (k.driverId == d.id)
					fleet.put(new JSONObject().put("id", k.id).put("registration_number", k.plate)
							.put("brand", (k.maker + " " + k.model).trim()).put("description", k.description).put("picture", image("truck-" + k.id)));
			data.put(it.put("tow_trucks", fleet));
		}
		return new JSONObject().put("data", data).put("trans", t.trans);
	}

	/** This driver's offer slot for the order, made the first time the order is shown to them. */
	private Offer offerOf(Order o, Driver d) {
		for (Offer f : offers.values())
			if (f.orderId == o.id && f.driverId == d.id) return f;
		Offer f = new Offer();
		f.id = nextId++;
		f.orderId = o.id;
		f.driverId = d.id;
		offers.put(f.id, f);
		return f;
	}

	private JSONObject makeOffer(Driver d, Offer f, Map<String, String> p) throws JSONException {
		Order o = orders.get(f.orderId);
		if (o.status != OPEN || f.status != 0 || System.currentTimeMillis() - o.createdAt >= REQUEST_LIFE_SECONDS * 1000L)
			throw new Fail(410, "err_gone");
		Truck k = trucks.get(id(str(p, "tow_truck")));
		if (k == null || k.driverId != d.id) throw new Fail(400, "err_truck");
		f.truckId = k.id;
		f.crane = "1".equals(p.get("extra_crane"));
		f.winch = "1".equals(p.get("extra_winch"));
		f.km = km(d.lat, d.lng, o.r.carLat, o.r.carLng) + (hasDest(o.r) ? km(o.r.carLat, o.r.carLng, o.r.destLat, o.r.destLng) : 0);
		f.sent = true;
		return new JSONObject().put("data", new JSONObject().put("offer_id", f.id).put("offer_status", f.status));
	}

	/**
	 * GET of the offer: an order another driver got is closed (-10) for this one, and a sent offer
	 * that no client took within the request's life has expired (-3).
	 */
	private JSONObject offerState(Offer f) throws JSONException {
		Order o = orders.get(f.orderId);
		if (f.sent && f.status == 0 && o.status == OPEN && System.currentTimeMillis() - o.createdAt >= REQUEST_LIFE_SECONDS * 1000L)
			f.status = -3;
		int orderStatus = o.driverId != 0 && o.driverId != f.driverId ? CLOSED : o.status;
		return new JSONObject().put("data", new JSONObject().put("offer_status", f.status).put("order_status", orderStatus));
	}

	private JSONObject toClient(Driver d, Order o) throws JSONException {
		boolean go = o.driverId == d.id && (o.status == TAKEN || o.status == TO_CLIENT);
		if (go) o.status = TO_CLIENT;
		return new JSONObject().put("data", new JSONObject().put("code", go ? 1 : 0));
	}

	/** The truck's position during a job: -1 when the order is off, 5 once at the client's car. */
	private JSONObject orderPosition(Driver d, Order o, Map<String, String> p) throws JSONException {
		keepPosition(d, p, true);
		if (o.status == TO_CLIENT && km(d.lat, d.lng, o.r.carLat, o.r.carLng) * 1000 <= ARRIVAL_METERS) o.status = ARRIVED;
		int status = o.status == CANCELLED || o.status == PAYMENT_FAILED || o.status == CLOSED ? -1 : o.status == ARRIVED ? 5 : 1;
		return new JSONObject().put("data", new JSONObject().put("status", status));
	}

	/** Moves the order from either of two statuses to the next; repeating a done step is fine. */
	private JSONObject move(Order o, int from1, int from2, int to) throws JSONException {
		if (o.status != from1 && o.status != from2 && o.status != to) throw new Fail(409, "err_state");
		o.status = to;
		return new JSONObject().put("data", new JSONObject().put("code", 1));
	}

	/** GET /orders: this driver's finished, cancelled and unpaid orders, newest first. */
	private JSONObject history(Driver d, boolean ro) throws JSONException {
		Labels.Tr t = new Labels.Tr(ro);
		List<JSONObject> items = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.driverId != d.id || o.status != COMPLETED && o.status != CANCELLED && o.status != PAYMENT_FAILED) continue;
			Request r = o.r;
			Offer f = sentOffer(o, d.id);
			Truck k = trucks.get(f.truckId);
			JSONArray extras = new JSONArray();
			if (f.crane) extras.put(new JSONObject().put("name", t.key("extra_crane")).put("value", Labels.text("yes", ro)));
			if (f.winch) extras.put(new JSONObject().put("name", t.key("extra_winch")).put("value", Labels.text("yes", ro)));
			JSONArray info = new JSONArray()
					.put(new JSONObject().put("category", t.key("services")).put("value", "").put("childs", services(r, t, true)))
					.put(new JSONObject().put("category", t.key("car")).put("value", r.plate).put("childs", car(r, t)))
					.put(new JSONObject().put("category", t.key("extras")).put("value", "").put("childs", extras));
			items.add(0, carFields(o).put("order_id", o.id).put("status", o.status).put("created_at", time(o.createdAt))
					.put("towtruck_registration_number", k.plate).put("towtruck_maker", k.maker).put("towtruck_model", k.model)
					.put("details", new JSONObject().put("distance_full_text", Math.round(f.km) + " km")
							.put("destination_address", hasDest(r) ? r.destAddress : "").put("info", info)));
		}
		return new JSONObject().put("data", new JSONArray(items)).put("trans", t.trans);
	}

	/** Fields of the client and the car that request items and history items share. */
	private JSONObject carFields(Order o) throws JSONException {
		Request r = o.r;
		return new JSONObject().put("client_name", r.clientName).put("client_picture", image("client-" + o.id))
				.put("numar_inmatriculare", r.plate).put("tip_auto", r.carType).put("marca", r.maker).put("model", r.model)
				.put("an_fabricatie", r.year).put("tip_problema", r.problem).put("masina_adresa", r.carAddress);
	}

	/** The problem and the client's answers: {name, selected} in requests, {name, value} in history. */
	private static JSONArray services(Request r, Labels.Tr t, boolean history) throws JSONException {
		Map<String, Boolean> asked = new LinkedHashMap<>();
		asked.put("problem_" + r.problem, true);
		asked.putAll(r.answers);
		JSONArray l = new JSONArray();
		for (Map.Entry<String, Boolean> a : asked.entrySet()) {
			JSONObject c = new JSONObject().put("name", t.key(a.getKey()));
			l.put(history ? c.put("value", Labels.text(a.getValue() ? "yes" : "no", t.ro)) : c.put("selected", a.getValue() ? 1 : 0));
		}
		return l;
	}

	private static JSONArray car(Request r, Labels.Tr t) throws JSONException {
		String[][] facts = { { "car_type", Labels.text("car_" + r.carType, t.ro) }, { "plate", r.plate }, { "maker", r.maker },
				{ "model", r.model }, { "year", r.year } };
		JSONArray l = new JSONArray();
		for (String[] f : facts) l.put(new JSONObject().put("name", t.key(f[0])).put("value", f[1]));
		return l;
	}

	private static boolean hasDest(Request r) {
		return r.destLat != 0 || r.destLng != 0;
	}

	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** Great-circle (haversine) distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static long minutes(double km) {
		return Math.round(km / AVG_SPEED_KMH * 60);
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
