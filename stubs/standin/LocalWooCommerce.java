package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.LocalService.Answer;
import standin.LocalService.Call;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the store's online store: a WordPress site with WooCommerce (the website address of
 * an online store site, ECommSite), answering over https for the calls the program makes. The
 * WooCommerce REST API (wp-json/wc/v3/): a collection answers GET with its list (filtered by the
 * query fields it holds, one page, X-WP-TotalPages), POST creates a record with a new id; a record
 * answers GET, PUT/POST (changes merged) and DELETE. The store hours endpoint
 * (wp-json/wickedpath/v1/store_hours) keeps the hours put to it and answers GET with them.
 */
public final class LocalWooCommerce {

	private static final String API = "/wp-json/wc/v3/";
	private static final String STORE_HOURS = "/wp-json/wickedpath/v1/store_hours";
	private static final Set<String> NOT_FILTERS = Set.of("page", "per_page", "orderby", "order", "context", "force", "hide_empty");

	public final LocalService service;
	private final ObjectMapper om = new ObjectMapper();
	private final Map<String, Map<Long, ObjectNode>> collections = new LinkedHashMap<String, Map<Long, ObjectNode>>();
	private final AtomicLong ids = new AtomicLong(500);
	/** The store hours last put to the site, as sent. */
	public volatile String storeHours = null;

	/** On an https LocalService: the program reaches the site only as https://. */
	public LocalWooCommerce(LocalService service) {
		this.service = service;
		service.on("GET /", c -> c.path.startsWith(API) ? answer(c) : Answer.text(200, "site up"));
		service.on("PUT " + STORE_HOURS, c -> {
			storeHours = c.body;
			return Answer.json(200, c.body);
		});
		service.on("GET " + STORE_HOURS, c -> storeHours == null ? Answer.json(404, "{\"code\":\"rest_no_route\"}") : Answer.json(200, storeHours));
		service.on("HEAD /", c -> Answer.text(200, ""));
		for (String m : new String[] { "POST", "PUT", "DELETE" }) {
			service.on(m + " " + API, this::answer);
		}
	}

	/** The website address as the store's online store settings hold it (no scheme). */
	public String websiteAddress() {
		return service.hostAndPort() + "/";
	}

	/** Points the store at this site: saves it as the store's online store "WEB", returned as ECommSiteFactory, reloaded, holds it. */
	public ECommSite saveSite(DatabaseAccessLocal db) {
		ECommSite site = new ECommSite(null, "WEB", "Web Store", websiteAddress(), "ck_test", "cs_test", "wp_user", "wp_password",
				new HashSet<Integer>(), new HashSet<Integer>(), 0, new HashSet<Integer>(), new HashSet<Integer>(), false, true, false,
				null, null, true);
		site.updateOrInsert(db);
		ECommSiteFactory.reload();
		return ECommSiteFactory.getECommSiteById(site.getId());
	}

	/** Puts a record in a collection, e.g. ("orders", an order), keeping its id. */
	public synchronized ObjectNode put(String collection, String json) throws IOException {
		ObjectNode o = (ObjectNode) om.readTree(json);
		collections.computeIfAbsent(collection, k -> new LinkedHashMap<Long, ObjectNode>()).put(o.get("id").asLong(), o);
		return o;
	}

	public synchronized Map<Long, ObjectNode> records(String collection) {
		return collections.getOrDefault(collection, Map.of());
	}

	private synchronized Answer answer(Call c) throws IOException {
		String rest = c.path.substring(API.length());
		while (rest.endsWith("/")) {
			rest = rest.substring(0, rest.length() - 1);
		}
		String[] parts = rest.split("/");
		Long id = null;
		String collection = rest;
		if (parts[parts.length - 1].matches("\\d+")) {
			id = Long.valueOf(parts[parts.length - 1]);
			collection = rest.substring(0, rest.lastIndexOf('/'));
		}
		Map<Long, ObjectNode> records = collections.computeIfAbsent(collection, k -> new LinkedHashMap<Long, ObjectNode>());
		if (id == null) {
			if (c.method.equals("GET")) {
				ArrayNode list = om.createArrayNode();
				Map<String, String> filters = query(c.query);
				for (ObjectNode o : records.values()) {
					boolean match = true;
					for (Map.Entry<String, String> f : filters.entrySet()) {
						JsonNode v = o.get(f.getKey());
						match &= v != null && v.asText().equals(f.getValue());
					}
					if (match) {
						list.add(o);
					}
				}
				// Every match comes back in one page whatever page and per_page say, unlike
				// WooCommerce, which returns 10 records per page by default.
				return Answer.json(200, om.writeValueAsString(list)).withHeader("X-WP-TotalPages", "1");
			}
			ObjectNode o = (ObjectNode) om.readTree(c.body);
			long newId = ids.incrementAndGet();
			o.put("id", newId);
			if (collection.equals("products")) {
				o.put("permalink", "https://" + websiteAddress() + "product/" + newId);
			}
			if (collection.endsWith("categories")) {
				o.put("count", o.path("count").asInt(1));
				o.put("parent", o.path("parent").asLong(0));
			}
			records.put(newId, o);
			return Answer.json(201, om.writeValueAsString(o));
		}
		ObjectNode o = records.get(id);
		if (o == null) {
			return Answer.json(404, "{\"code\":\"woocommerce_rest_invalid_id\",\"message\":\"Invalid ID.\",\"data\":{\"status\":404}}");
		}
		if (c.method.equals("DELETE")) {
			// The record is removed outright whatever force says; WooCommerce, without force=true,
			// moves a product or an order to the trash instead.
			records.remove(id);
		} else if (!c.method.equals("GET")) {
			o.setAll((ObjectNode) om.readTree(c.body));
			o.put("id", id);
		}
		return Answer.json(200, om.writeValueAsString(o));
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q != null) {
			for (String kv : q.split("&")) {
				String[] p = kv.split("=", 2);
				String k = URLDecoder.decode(p[0], StandardCharsets.UTF_8);
				if (!NOT_FILTERS.contains(k) && p.length == 2) {
					m.put(k, URLDecoder.decode(p[1], StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}
}
