package standin;

import standin.LocalService.Answer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the IP address information service (the url_ip_address_information setting,
 * IPAddressInformationModule): it holds where address blocks are ({@link #put}, a block as
 * "203.0.113.0/24") and answers GET {@link #url()}/ADDRESS as the service does: status "success"
 * with the place of the block holding the address, or status "fail" with the reason ("reserved
 * range" for a private or local address, "unknown address" for one in no block it holds,
 * "invalid query" for what is no address).
 */
public final class LocalIpInformation {

	private static final String PATH = "/ip/";

	public final LocalService service;
	private final ObjectMapper om = new ObjectMapper();
	/** The places it holds, by address block. */
	private final Map<String, ObjectNode> blocks = new LinkedHashMap<String, ObjectNode>();

	public LocalIpInformation(LocalService service) {
		this.service = service;
		service.on("GET " + PATH, c -> {
			String query = c.path.substring(PATH.length());
			ObjectNode reply = null;
			// A host name counts as an invalid query here, where the service looks the name up and
			// answers for that address.
			String failure = "invalid query";
			// only an address written out is read (a name would be looked up)
			if (query.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
				try {
					InetAddress address = InetAddress.getByName(query);
					failure = address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() ? "reserved range" : "unknown address";
					synchronized (blocks) {
						for (Map.Entry<String, ObjectNode> b : blocks.entrySet()) {
							if (reply == null && inBlock(address, b.getKey())) {
								reply = b.getValue().deepCopy();
							}
						}
					}
				} catch (UnknownHostException e) {
					// no address: an invalid query
				}
			}
			if (reply == null) {
				reply = om.createObjectNode().put("status", "fail").put("message", failure);
			} else {
				reply.put("status", "success");
			}
			return Answer.json(200, om.writeValueAsString(reply.put("query", query)));
		});
	}

	private static boolean inBlock(InetAddress address, String block) throws UnknownHostException {
		String[] b = block.split("/");
		byte[] start = InetAddress.getByName(b[0]).getAddress();
		byte[] a = address.getAddress();
		int bits = Integer.parseInt(b[1]);
		return a.length == start.length
				&& new BigInteger(1, a).shiftRight(a.length * 8 - bits).equals(new BigInteger(1, start).shiftRight(a.length * 8 - bits));
	}

	/**
	 * Adds where a block of addresses is, as the service's JSON fields (country, countryCode,
	 * region, regionName, city, zip ...).
	 */
	public void put(String block, String placeJson) throws IOException {
		ObjectNode place = (ObjectNode) om.readTree(placeJson);
		synchronized (blocks) {
			blocks.put(block, place);
		}
	}

	/** The service's address (the url_ip_address_information setting). */
	public String url() {
		return service.url() + PATH.substring(1, PATH.length() - 1);
	}
}
