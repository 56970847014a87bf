/*
 * Pushes the store's hours to other services in one pass, and only on the main station when it is
 * not a dev station. It serializes the website hours to JSON once and sends that same body by PUT
 * to the store-hours endpoint of every e-commerce site, then asks the call-forwarding actions to
 * update. Each run is one-shot: complete becomes true when run returns, whether or not anything
 * was sent. isSuccess reports the outcome of the last site request.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wordpress.tools.InterceptorAuthorizationWordpress;
import com.solvitor.modules.voiceModule.data.CallForwardingActions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.json.StoreHoursForWebsite;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ThreadUpdateStoreHours implements ThreadSolvitorBAEInterface {

	private final static String THREAD_NAME = "UPLOAD STORE HOURS";

	/**
	 * Cleared by stop() and reported through stillDoingThangs.
	 */
	private boolean doThangs = true;
	private boolean complete = false;

	/**
	 * Each site's response overwrites this, so after the loop it reflects only the last site that
	 * answered. A site whose request throws IOException leaves the previous value in place. It
	 * stays false when no site exists or module 7 is not allowed.
	 */
	private boolean success = false;

	public ThreadUpdateStoreHours() {

	}

	@Override
	public void run() {
		boolean update = SmokeUtils.getStation().isMainStation();
		// A dev station is excluded even when it is the main station, so on such a station none of
		// the three updates below run.
		if(SystemAccess.isThisStationDev())
			update = false;

		if(update) {
			updateECommSites();
			updateVoiceModule();
			updateSMSMenuResponses();
		}
		this.complete = true;
	}

	private void updateSMSMenuResponses() {

	}

	private void updateVoiceModule() {
		CallForwardingActions.update(-1);
	}

	private void updateECommSites() {
		// Module 7 gates the whole website push; when it is not allowed, no JSON is built and no
		// request is sent.
		if(ModuleFactory.allowModuleToBeUsed(7)) {
			StoreHoursForWebsite sh = StoreHoursLoader.getStoreHoursForWebsite();
			// The body is built once and reused, so every site receives identical hours.
			String bodyString = Utils.getJSON(sh);
			LOGGER.info("Updating Website Hours");
			LOGGER.info(sh);
			LOGGER.info(bodyString);
			for(ECommSite ecs : ECommSiteFactory.getECommSitesAll().values()) {
				LOGGER.info("Updating " + ecs.getWebsiteAddress(true));
				// A new client is built per site because the authorization interceptor is
				// constructed with that site; requests are limited to HTTP/1.1.
				OkHttpClient client = new OkHttpClient.Builder()
						.protocols(Arrays.asList(Protocol.HTTP_1_1))
						.addInterceptor(new InterceptorAuthorizationWordpress(ecs)).build();
				// The path is appended directly to the site address, so the address must end with
				// a slash for the URL to be well formed.
				String url = ecs.getWebsiteAddress(true) + "wp-json/wickedpath/v1/store_hours";
				try {
					RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
					Request request = new Request.Builder()
							.url(url)
							.put(body)
							.build();
					Call call = client.newCall(request);
					Response response = call.execute();
					success = response.isSuccessful();
					if(!success) {
						LOGGER.info("FAILED TO UPDATE WEBSITE HOURS.");
						LOGGER.error(ecs.getWebsiteAddress(true));
						LOGGER.info("ERROR MESSAGE: " + response.message());
						LOGGER.info("FULL RESPONSE: " + response.toString());
						LOGGER.info("");
					}
				} catch(IOException e) {
					LOGGER.error("Endpoint Url: " + url);
					LOGGER.error(e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean trigger() {
		// No trigger work is defined; all the work happens in run.
		return false;
	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	public boolean isSuccess() {
		return this.success;
	}
}
