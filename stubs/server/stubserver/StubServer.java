// Stand-in for the app's own server, which can't be had: a small working replacement, in memory,
// seeded from a JSON catalogue (stubs/catalogue.json, or one a run gives). Each call of the app is
// a form POSTed to /<call>, answered with JSON computed from the server's state and the request.
// The catalogue's images are served from /images/ as plain placeholders.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class StubServer {

	/** java stubserver.StubServer [port [catalogue]] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18734;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.json"));
		System.out.println("Stub server on http://127.0.0.1:" + port + "/");
	}

	static class Catalogue {
		List<Country> countries;
		List<Category> categories;
		List<Brand> brands;
		List<Offer> offers;
		List<Sponsored> sponsored;
	}

	static class Country {
		int id;
		String name;
		List<City> cities;
	}

	static class City {
		int id;
		String city;
		double lat, lon;
		List<Zone> zones;
	}

	static class Zone {
		int id;
		String point;
		double lat, lon, radius;
		boolean bg_enabled;
	}

	static class Category {
		int id;
		String name;
	}

	static class Brand {
		int id, category_id;
		String name, logo;
		boolean is_suggested;
	}

	static class Offer {
		int id, offer_id, brand_id, type_id, zone_id;
		String type, title, detail, barcode, date_start, date_end, store, image;
		double lat, lon;
	}

	static class Sponsored {
		int id, brand_id, offer_id;
		String title, url, image;
	}

	static class User {
		final int uid;
		String name = "", email, password, source, sourceId;
		int push = 1;
		final Set<Integer> brands = new TreeSet<Integer>();
		final Set<Integer> likes = new HashSet<Integer>();

		User(int uid) {
			this.uid = uid;
		}
	}

	private static final String DATE_FORMAT = "yyyy-MM-dd H:mm:ss";

	private final Catalogue catalogue;
	private final HttpServer server;
	private final String images;
	private final Map<String, Integer> regIdByDevice = new HashMap<String, Integer>();
	private final Map<Integer, Integer> anonymousUidByRegId = new HashMap<Integer, Integer>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> stats = new HashMap<String, Integer>();
	private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<Integer, List<Map<String, Object>>>();
	private int nextUid = 1;

	private StubServer(int port, Catalogue catalogue) throws IOException {
		this.catalogue = catalogue;
		this.images = "http://127.0.0.1:" + port + "/images/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public static StubServer start(int port, Path cataloguePath) throws IOException {
		try (Reader in = Files.newBufferedReader(cataloguePath, StandardCharsets.UTF_8)) {
			return new StubServer(port, new Gson().fromJson(in, Catalogue.class));
		}
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/images/")) {
			send(exchange, 200, "image/png", placeholder(path));
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&"))
			if (pair.contains("="))
				p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));

		Object reply = call(path.substring(1), p);
		if (reply == null)
			send(exchange, 404, "text/plain", ("No call " + path).getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private Object call(String action, Map<String, String> p) {
		switch (action) {
		case "register": {
			Integer regId = regIdByDevice.get(p.get("device_id"));
			if (regId == null)
				regIdByDevice.put(p.get("device_id"), regId = regIdByDevice.size() + 1);
			return reply(1, "", map("reg_id", regId, "country_id", nearestCountry(num(p, "lat"), num(p, "lon"))));
		}
		case "skipProfile": {
			int regId = (int) num(p, "reg_id");
			Integer uid = anonymousUidByRegId.get(regId);
			if (uid == null)
				anonymousUidByRegId.put(regId, uid = newUser().uid);
			return profile(user(uid));
		}
		case "updateProfile": {
			User user = null;
			for (User u : users.values())
				if (p.get("source").equals(u.source) && p.get("source_id").equals(u.sourceId))
					user = u;
			if (user == null)
				user = newUser();
			return profile(setProfile(user, p));
		}
		case "replaceProfile":
			return profile(setProfile(user((int) num(p, "uid")), p));
		case "updateManualProfile": {
			for (User u : users.values())
				if (p.get("email").equalsIgnoreCase(u.email))
					return reply(-1, "This e-mail address is already registered.", null);
			User user = newUser();
			user.name = p.get("name");
			user.email = p.get("email");
			user.password = p.get("password");
			return profile(user);
		}
		case "login":
			for (User u : users.values())
				if (p.get("email").equalsIgnoreCase(u.email) && p.get("password").equals(u.password))
					return profile(u);
			return reply(0, "Wrong e-mail or password.", null);
		case "getPushStatus":
			return reply(1, "", map("push_status", user((int) num(p, "uid")).push));
		case "updatePushStatus":
			user((int) num(p, "uid")).push = (int) num(p, "status");
			return reply(1, "", null);
		case "getUserBrands": {
			User user = user((int) num(p, "uid"));
			List<Object> brands = new ArrayList<Object>();
			for (Brand b : catalogue.brands)
				brands.add(map("id", b.id, "name", b.name, "category_id", b.category_id, "category_name",
						category(b.category_id), "image_logo_url", images + b.logo, "is_selected",
						user.brands.contains(b.id), "is_suggested", b.is_suggested));
			return reply(1, "", map("brands", brands));
		}
		case "updateUserBrands": {
			User user = user((int) num(p, "uid"));
			user.brands.addAll(ids(p.get("follow_ids")));
			user.brands.removeAll(ids(p.get("unfollow_ids")));
			return reply(1, "", null);
		}
		case "getOffers":
			return offers(user((int) num(p, "uid")), num(p, "lat"), num(p, "lon"), 0);
		case "getOffersByZone":
			return offers(user((int) num(p, "uid")), num(p, "lat"), num(p, "lon"), (int) num(p, "zone_id"));
		case "offerStats": {
			String key = p.get("offer_id") + ":" + p.get("action");
			stats.put(key, stats.getOrDefault(key, 0) + 1);
			return reply(1, "", null);
		}
		case "likeOffer": {
			User user = user((int) num(p, "uid"));
			if ("like".equals(p.get("action")))
				user.likes.add((int) num(p, "offer_id"));
			else
				user.likes.remove((int) num(p, "offer_id"));
			return reply(1, "", null);
		}
		case "getOfferComments":
			return reply(1, "", map("comments", comments((int) num(p, "offer_id"))));
		case "commentOffer": {
			User user = user((int) num(p, "uid"));
			List<Map<String, Object>> list = comments((int) num(p, "offer_id"));
			list.add(map("userid", user.uid, "comment", p.get("comment"), "date_commented",
					new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()), "user_name", user.name));
			return reply(1, "", map("comments", list));
		}
		case "getZones":
			for (Country country : catalogue.countries)
				if (country.id == (int) num(p, "country_id"))
					return reply(1, "", map("cities", country.cities));
			return reply(1, "", map("cities", new ArrayList<Object>()));
		default:
			return null;
		}
	}

	/** How many times an action was counted for an offer, e.g. stat(1, "share"). */
	public synchronized int stat(int offerId, String action) {
		return stats.getOrDefault(offerId + ":" + action, 0);
	}

	/**
	 * The live offers of the brands the user follows (of one zone, when zoneId is not 0), grouped
	 * by brand, nearest first, with the sponsored offers.
	 */
	private Map<String, Object> offers(User user, double lat, double lon, int zoneId) {
		Map<Integer, Map<String, Object>> byBrand = new HashMap<Integer, Map<String, Object>>();
		List<Map<String, Object>> offerBrands = new ArrayList<Map<String, Object>>();
		Date now = new Date();
		for (Offer o : catalogue.offers) {
			if (!user.brands.contains(o.brand_id) || zoneId != 0 && o.zone_id != zoneId || now.before(date(o.date_start))
					|| now.after(date(o.date_end)))
				continue;
			int likes = 0;
			for (User u : users.values())
				if (u.likes.contains(o.offer_id))
					likes++;
			double distance = distanceKm(lat, lon, o.lat, o.lon);
			Map<String, Object> brand = byBrand.get(o.brand_id);
			if (brand == null) {
				Brand b = brand(o.brand_id);
				brand = map("id", b.id, "category_id", b.category_id, "category", category(b.category_id), "name",
						b.name, "image_logo_url", images + b.logo, "distance", distance, "offers",
						new ArrayList<Map<String, Object>>());
				byBrand.put(o.brand_id, brand);
				offerBrands.add(brand);
			}
			brand.put("distance", Math.min((Double) brand.get("distance"), distance));
			offersOf(brand).add(map("id", o.id, "offer_id", o.offer_id, "brand_id", o.brand_id, "type_id", o.type_id,
					"type", o.type, "title", o.title, "detail", o.detail, "barcode", o.barcode, "date_start",
					o.date_start, "date_end", o.date_end, "available_at", o.store, "distance", distance, "image_url",
					images + o.image, "no_likes", likes, "no_comments", comments(o.offer_id).size(), "is_liked",
					user.likes.contains(o.offer_id)));
		}
		Comparator<Map<String, Object>> nearest = Comparator.comparingDouble(m -> (Double) m.get("distance"));
		offerBrands.sort(nearest);
		for (Map<String, Object> brand : offerBrands)
			offersOf(brand).sort(nearest);

		List<Object> sponsored = new ArrayList<Object>();
		for (Sponsored s : catalogue.sponsored)
			sponsored.add(map("id", s.id, "brand_id", s.brand_id, "offer_id", s.offer_id, "title", s.title, "url",
					s.url, "image_url", images + s.image));
		// With no offers the list is left out, which the app takes as "follow more brands".
		return reply(1, "", map("offerBrands", offerBrands.isEmpty() ? null : offerBrands, "sponsoredOffers",
				sponsored));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> offersOf(Map<String, Object> brand) {
		return (List<Map<String, Object>>) brand.get("offers");
	}

	private int nearestCountry(double lat, double lon) {
		int countryId = 0;
		double best = Double.MAX_VALUE;
		for (Country country : catalogue.countries)
			for (City city : country.cities) {
				double distance = distanceKm(lat, lon, city.lat, city.lon);
				if (distance < best) {
					best = distance;
					countryId = country.id;
				}
			}
		return countryId;
	}

	private User newUser() {
		User user = new User(nextUid++);
		users.put(user.uid, user);
		return user;
	}

	/** The user of uid, made empty if the server has not seen it. */
	private User user(int uid) {
		User user = users.get(uid);
		if (user == null) {
			users.put(uid, user = new User(uid));
			nextUid = Math.max(nextUid, uid + 1);
		}
		return user;
	}

	private static User setProfile(User user, Map<String, String> p) {
		user.source = p.get("source");
		user.sourceId = p.get("source_id");
		user.name = p.get("name");
		user.email = p.get("email");
		return user;
	}

	private static Map<String, Object> profile(User user) {
		return reply(1, "", map("uid", user.uid, "name", user.name));
	}

	private List<Map<String, Object>> comments(int offerId) {
		List<Map<String, Object>> list = comments.get(offerId);
		if (list == null)
			comments.put(offerId, list = new ArrayList<Map<String, Object>>());
		return list;
	}

	private Brand brand(int id) {
		for (Brand b : catalogue.brands)
			if (b.id == id)
				return b;
		throw new IllegalArgumentException("No brand " + id);
	}

	private String category(int id) {
		for (Category c : catalogue.categories)
			if (c.id == id)
				return c.name;
		return "";
	}

	private static Map<String, Object> reply(int status, String message, Object data) {
		return map("status", status, "message", message, "data", data);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static double num(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/** "3, 7, 12" gives 3, 7 and 12. */
	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		if (list != null)
			for (String id : list.split(","))
				if (!id.trim().isEmpty())
					ids.add(Integer.parseInt(id.trim()));
		return ids;
	}

	private static Date date(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Catalogue date " + text, e);
		}
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A solid image whose colour follows its name. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
