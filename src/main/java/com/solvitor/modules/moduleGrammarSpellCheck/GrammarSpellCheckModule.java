package com.solvitor.modules.moduleGrammarSpellCheck;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.modules.moduleGrammarSpellCheck.data.GrammarSpellCheckResult;
import com.solvitor.modules.moduleGrammarSpellCheck.data.json.Root;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Grammar and spell checking of text through the grammar check service. The service's check
 * address is the url_grammar_spell_check setting; the text is posted to it as the form fields
 * text and language, and it answers with the matches it found (data.json.Root). Every check is
 * kept in grammarspellcheckcall: a store has FREE_CALLS_PER_MONTH free checks a month, and a
 * registered store's checks past them are billed.
 */
public class GrammarSpellCheckModule {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Module id used for the registration check and the module name;
	 * GrammarSpellCheckModuleBilling bills under the same id.
	 */
	public static final int MODULE_GRAMMAR_SPELL_CHECK = 15;

	public static final String PROPERTY_URL_GRAMMAR_SPELL_CHECK = "url_grammar_spell_check";

	public static final int FREE_CALLS_PER_MONTH = 20;
	/**
	 * Longer text is cut to this many characters before it is sent, and the kept character count
	 * is the cut length.
	 */
	public static final int MAX_CHARACTERS = 10000;
	private static final String LANGUAGE = "en-US";

	private static OkHttpClient client = null;

	private GrammarSpellCheckModule() {
	}

	/**
	 * Whether a check can be run now, with this month's count of checks. The error is set when the
	 * service address is not set, or when an unregistered store has used its free checks.
	 */
	public static ModuleStatusResult processingAvailable() {
		boolean registered = ModuleFactory.allowModuleToBeUsed(MODULE_GRAMMAR_SPELL_CHECK);
		// Counts the checks kept from the first day of this month up to now, so the free allowance
		// starts again each month.
		int callsCompleted = ModuleStatusResult.getCallsCompleted(GrammarSpellCheckResult.TABLE_NAME, Utils.getFirstDateOfCurrentMonth(), new DateTime(), null);
		String error = null;
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_GRAMMAR_SPELL_CHECK) == null) {
			error = "Grammar & Spell Check service is not set up (" + PROPERTY_URL_GRAMMAR_SPELL_CHECK + ").";
		} else if (!registered && callsCompleted >= FREE_CALLS_PER_MONTH) {
			error = "All " + FREE_CALLS_PER_MONTH + " free Grammar & Spell Checks for this month are used.<br>Contact Support to subscribe to the "
					+ ModuleFactory.getModuleName(MODULE_GRAMMAR_SPELL_CHECK) + ".";
		}
		return new ModuleStatusResult(error, callsCompleted, FREE_CALLS_PER_MONTH, registered);
	}

	public static boolean processingAvailableBoolean() {
		return processingAvailable().proceed();
	}

	/**
	 * Checks the text (its first MAX_CHARACTERS characters) and keeps the call. Matches give their
	 * place by offset and length in the text. When the service cannot be reached or answers with
	 * an error, the result holds no matches and nothing is kept.
	 */
	public static GrammarSpellCheckResult check(String text, Integer userId, Integer itemId) {
		ModuleStatusResult status = processingAvailable();
		// Null text is treated as empty, which the blank test below keeps from being sent.
		String textToCheck = text == null ? "" : text;
		if (textToCheck.length() > MAX_CHARACTERS) {
			textToCheck = textToCheck.substring(0, MAX_CHARACTERS);
		}
		// Decided from the status taken before this check, so the check is judged on the count
		// without itself.
		boolean billable = status.isRegistered() && status.isBillable();
		GrammarSpellCheckResult result = new GrammarSpellCheckResult(null, new DateTime(), userId, itemId, textToCheck.length(), 0, billable);

		// A refused status or blank text skips the service; the result then reports zero matches
		// and no row is kept.
		if (status.proceed() && textToCheck.trim().length() > 0) {
			String url = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_GRAMMAR_SPELL_CHECK);
			FormBody body = new FormBody.Builder()
					.add("text", textToCheck)
					.add("language", LANGUAGE)
					.build();
			try {
				Request request = new Request.Builder().url(url).post(body).build();
				Call call = getClient().newCall(request);
				try (Response response = call.execute()) {
					// The body is read before the status test so that a failed reply's text still
					// reaches the log.
					String json = response.body().string();
					if (!response.isSuccessful()) {
						LOGGER.error("GRAMMAR & SPELL CHECK FAILED [" + response.code() + "] " + json);
					} else {
						ObjectMapper om = new ObjectMapper();
						// Reply fields that Root does not model are skipped instead of failing the
						// parse.
						om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						Root root = om.readValue(json, Root.class);
						// setMatches also sets matchCount, so it has to run before the row is
						// kept.
						result.setMatches(root.getMatches());
						result.updateOrInsert(SmokeUtils.getDB());
						LOGGER.info("GRAMMAR & SPELL CHECK -> " + result.toString() + (billable ? " (billable)" : ""));
					}
				}
			} catch (IOException | IllegalArgumentException e) {
				// An I/O error or a bad address in the setting lands here; the result is returned
				// unsaved with zero matches.
				LOGGER.error("GRAMMAR & SPELL CHECK FAILED -> " + url + " " + e.getMessage());
			}
		}
		return result;
	}

	private static OkHttpClient getClient() {
		if (client == null) {
			// Built on first use and shared by all later checks; a read waits up to 60 seconds for
			// the service.
			client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
		}
		return client;
	}
}
