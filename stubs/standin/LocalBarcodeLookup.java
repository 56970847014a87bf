package standin;

import standin.LocalService.Answer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the barcode lookup service (the url_barcode_lookup setting,
 * BarcodeLookupResponse.getProducts): it holds a catalogue of products ({@link #put}) and answers
 * GET {@link #url()}?barcode=NUMBER with the products whose barcode_number it is, as the service
 * does ({"products":[...]}), or 404 "Product not found".
 */
public final class LocalBarcodeLookup {

	private static final String PRODUCTS = "/barcode/v3/products";

	public final LocalService service;
	private final ObjectMapper om = new ObjectMapper();
	/** The products it holds, by barcode. */
	private final Map<String, ObjectNode> products = new LinkedHashMap<String, ObjectNode>();

	public LocalBarcodeLookup(LocalService service) {
		this.service = service;
		service.on("GET " + PRODUCTS, c -> {
			String barcode = null;
			// The key parameter is ignored here, where the service refuses a call without a valid
			// one.
			for (String kv : c.query == null ? new String[0] : c.query.split("&")) {
				if (kv.startsWith("barcode=")) {
					barcode = URLDecoder.decode(kv.substring("barcode=".length()), StandardCharsets.UTF_8);
				}
			}
			ObjectNode product;
			synchronized (products) {
				product = products.get(barcode);
			}
			if (product == null) {
				return Answer.json(404, "{\"message\":\"Product not found\"}");
			}
			ObjectNode reply = om.createObjectNode();
			reply.putArray("products").add(product);
			return Answer.json(200, om.writeValueAsString(reply));
		});
	}

	/** Adds a product to the catalogue, as the service's JSON for one product (with its barcode_number). */
	public void put(String productJson) throws IOException {
		ObjectNode product = (ObjectNode) om.readTree(productJson);
		synchronized (products) {
			products.put(product.get("barcode_number").asText(), product);
		}
	}

	/** The service's products address (the url_barcode_lookup setting). */
	public String url() {
		return service.url() + PRODUCTS.substring(1);
	}
}
