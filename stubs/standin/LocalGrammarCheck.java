package standin;

import standin.LocalService.Answer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the grammar and spell check service (the url_grammar_spell_check setting,
 * GrammarSpellCheckModule.check): a plain stand-in that lets the program's checks run. A real
 * checker needs a language's dictionaries and rules, far larger than all its callers, and no
 * served package brings them small; this one knows a single rule, a word written twice in a row
 * ("the the"), which it answers as the service does: POST {@link #url()} with the form fields text
 * and language, answered with the matches found (offset and length in the text, the replacement).
 * The texts checked are kept.
 */
public final class LocalGrammarCheck {

	private static final String CHECK = "/grammar/check";
	private static final Pattern REPEATED = Pattern.compile("\\b(\\w+)\\s+\\1\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);

	public final LocalService service;

	public LocalGrammarCheck(LocalService service) {
		this.service = service;
		service.on("POST " + CHECK, c -> {
			String text = "";
			// The language field is ignored here, where the service checks by it and refuses a
			// call without it.
			for (String kv : c.body.split("&")) {
				if (kv.startsWith("text=")) {
					text = URLDecoder.decode(kv.substring("text=".length()), StandardCharsets.UTF_8);
				}
			}
			ObjectMapper om = new ObjectMapper();
			ObjectNode root = om.createObjectNode();
			root.putObject("software").put("name", "LocalGrammarCheck");
			ArrayNode matches = root.putArray("matches");
			Matcher m = REPEATED.matcher(text);
			while (m.find()) {
				ObjectNode match = matches.addObject();
				match.put("message", "Possible typo: you repeated a word");
				match.put("shortMessage", "Word repetition");
				match.put("offset", m.start());
				match.put("length", m.end() - m.start());
				match.putArray("replacements").addObject().put("value", m.group(1));
				match.put("sentence", text);
				match.putObject("rule").put("id", "ENGLISH_WORD_REPEAT_RULE").put("description", "Word repetition").put("issueType", "duplication");
			}
			return Answer.json(200, om.writeValueAsString(root));
		});
	}

	/** The service's check address (the url_grammar_spell_check setting). */
	public String url() {
		return service.url() + CHECK.substring(1);
	}
}
