package standin;

import standin.LocalService.Answer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the link shortening service (the url_tinyurl setting, TinyURL.makeTiny): GET
 * {@link #url()}?url=LONG&amp;alias=NAME gives LONG the short link .../tinyurl/s/NAME (a number
 * when no alias is asked for) and answers it as plain text; an alias already given to another
 * link is refused (422). The short link answers with a redirect (301) to the long one.
 */
public final class LocalTinyUrl {

	private static final String CREATE = "/tinyurl/create";
	private static final String SHORT = "/tinyurl/s/";

	public final LocalService service;
	/** The links it holds, long by alias. */
	public final Map<String, String> links = new LinkedHashMap<String, String>();

	public LocalTinyUrl(LocalService service) {
		this.service = service;
		service.on("GET " + CREATE, c -> {
			Map<String, String> q = new LinkedHashMap<String, String>();
			for (String kv : c.query == null ? new String[0] : c.query.split("&")) {
				String[] p = kv.split("=", 2);
				q.put(p[0], p.length == 2 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
			String url = q.get("url");
			if (url == null || url.isEmpty()) {
				return Answer.text(400, "Invalid URL.");
			}
			synchronized (links) {
				String alias = q.getOrDefault("alias", String.valueOf(links.size() + 1));
				String held = links.putIfAbsent(alias, url);
				if (held != null && !held.equals(url)) {
					return Answer.text(422, "Alias is not available.");
				}
				return Answer.text(200, service.url() + SHORT.substring(1) + alias + "\n");
			}
		});
		service.on("GET " + SHORT, c -> {
			String url;
			synchronized (links) {
				url = links.get(c.path.substring(SHORT.length()));
			}
			return url == null ? null : Answer.text(301, "").withHeader("Location", url);
		});
	}

	/** The service's create address (the url_tinyurl setting). */
	public String url() {
		return service.url() + CREATE.substring(1);
	}
}
