package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.LocalService.Answer;

/**
 * Stands in for the maker's properties service (the url_properties_api setting, read by
 * PropertiesRestAPI): GET properties/{name} answers one global property and GET
 * properties?group={group} the properties of a group, both from the properties table of the
 * global database (its stand-in is stubs/global-db), read through the program's own global
 * database access. An unknown or inactive property is 404.
 */
public final class PropertiesService {

	private static final ObjectMapper OM = new ObjectMapper();

	public final LocalService service;

	private PropertiesService() throws IOException {
		service = new LocalService();
		service.on("GET /properties", c -> {
			DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
			if (db == null) {
				return Answer.text(503, "no global database");
			}
			if (c.path.startsWith("/properties/")) {
				SMoKEProperty p = db.propertyGetByName(URLDecoder.decode(c.path.substring("/properties/".length()), StandardCharsets.UTF_8));
				return p == null || !p.isActive() ? null : Answer.json(200, json(p).toString());
			}
			String group = c.query == null || !c.query.startsWith("group=") ? null
					: URLDecoder.decode(c.query.substring("group=".length()), StandardCharsets.UTF_8);
			ArrayNode list = OM.createArrayNode();
			for (SMoKEProperty p : db.getProperties().values()) {
				if (p.isActive() && p.getGroupName() != null && p.getGroupName().equals(group)) {
					list.add(json(p));
				}
			}
			return Answer.json(200, list.toString());
		});
	}

	/** Starts the service and points url_properties_api at it where that is unset. */
	public static PropertiesService start() throws IOException {
		PropertiesService s = new PropertiesService();
		LocalServers.point(PropertiesRestAPI.PROPERTY_URL_PROPERTIES_API, s.service.url());
		return s;
	}

	private static ObjectNode json(SMoKEProperty p) {
		ObjectNode o = OM.createObjectNode();
		o.put("name", p.getName());
		o.put("group", p.getGroupName());
		o.put("value", p.getValue());
		return o;
	}
}
