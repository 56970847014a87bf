package com.solvitor.modules.removeBackgroundModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleStatusResult;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * One call of the remove background service, kept in removebackgroundcall so the calls can be
 * counted and billed. The service's address is the url_remove_background setting; the image is
 * posted to it as the multipart field image_file together with the profile's settings (size,
 * type, format, crop, add_shadow, bg_color, bg_image_url, bg_image_file, semitransparency; unset
 * ones are not sent), with the remove_background_api_key setting as X-Api-Key when set, and the
 * reply body is the new image.
 */
public class RemoveBackgroundCallHB extends HBObjectDB {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The identity hash of the class object is stable only within one run of the program.
	 */
	public static final int MDI_BASIC = RemoveBackgroundCallHB.class.hashCode();

	/**
	 * Same module id as the licence check and RemoveBackgroundModuleBilling. It must match the
	 * module factory.
	 */
	public static final int MODULE_REMOVE_BACKGROUND = 13;

	public static final String TABLE_NAME = "removebackgroundcall";

	public static final String PROPERTY_URL_REMOVE_BACKGROUND = "url_remove_background";
	public static final String PROPERTY_REMOVE_BACKGROUND_API_KEY = "remove_background_api_key";

	/**
	 * Applies only to stores not registered for the module.
	 */
	public static final int FREE_CALLS_PER_MONTH = 10;

	/**
	 * Built on first use and shared by every call.
	 */
	private static OkHttpClient client = null;

	private DateTime date = null;
	private String filename = null;
	private Integer profileId = null;
	private boolean billable = false;

	public RemoveBackgroundCallHB(Integer id, DateTime date, String filename, Integer profileId, boolean billable) {
		super(id);
		this.date = date;
		this.filename = filename;
		this.profileId = profileId;
		this.billable = billable;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// Binding order must match the column order in getQueryBuilder, with id last.
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, i++, date);
			Utils.psSetParam(ps, i++, filename);
			Utils.psSetParam(ps, i++, profileId);
			Utils.psSetParam(ps, i++, billable);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);
		qb.addColumn("date");
		qb.addColumn("filename");
		qb.addColumn("profileId");
		qb.addColumn("billable");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		return v;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	@Override
	public String toString() {
		return filename;
	}

	/**
	 * Whether a call can be made now, with this month's count of calls. The error is set when the
	 * service address is not set, or when an unregistered store has used its free calls.
	 */
	public static ModuleStatusResult processingAvailable() {
		boolean registered = ModuleFactory.allowModuleToBeUsed(MODULE_REMOVE_BACKGROUND);
		// Counts this month's calls, from the first day of the month until now.
		int callsCompleted = ModuleStatusResult.getCallsCompleted(TABLE_NAME, Utils.getFirstDateOfCurrentMonth(), new DateTime(), null);
		String error = null;
		// Checked first, so a missing service address is reported even to a registered store.
		if (SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_REMOVE_BACKGROUND) == null) {
			error = "Remove background service is not set up (" + PROPERTY_URL_REMOVE_BACKGROUND + ").";
		} else if (!registered && callsCompleted >= FREE_CALLS_PER_MONTH) {
			error = "All " + FREE_CALLS_PER_MONTH + " free background removals for this month are used.<br>Contact Support to subscribe to the "
					+ ModuleFactory.getModuleName(MODULE_REMOVE_BACKGROUND) + ".";
		}
		return new ModuleStatusResult(error, callsCompleted, FREE_CALLS_PER_MONTH, registered);
	}

	/**
	 * Sends the image with the profile's settings, writes the returned image to destination and
	 * keeps the call. Throws when the service is not available to the store or the call fails.
	 */
	public static File removeBackground(File image, RemoveBackgroundSettingsProfile profile, File destination) throws ExceptionSmokeBasic {
		// The availability check comes before the image check, so an unavailable service is
		// reported even for a missing image.
		ModuleStatusResult status = processingAvailable();
		if (!status.proceed()) {
			throw new ExceptionSmokeBasic(status.getError());
		}
		if (image == null || !image.exists()) {
			throw new ExceptionSmokeBasic("Image not found: " + image);
		}
		if (profile == null) {
			profile = RemoveBackgroundSettingsProfile.getDefault();
		}

		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		body.addFormDataPart("image_file", image.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), image));
		addPart(body, "size", profile.getSize());
		addPart(body, "type", profile.getType());
		addPart(body, "format", profile.getFormat());
		addPart(body, "crop", profile.getCrop());
		addPart(body, "add_shadow", profile.getAddShadow());
		addPart(body, "bg_color", profile.getColor());
		addPart(body, "bg_image_url", profile.getBackgroundImageUrl());
		addPart(body, "semitransparency", profile.getSemiTransparent());
		// The background file is read only when the request is sent. A missing file then fails
		// inside execute and is reported as a failed removal.
		if (profile.getBackgroundImageFile() != null) {
			File backgroundImage = new File(profile.getBackgroundImageFile());
			body.addFormDataPart("bg_image_file", backgroundImage.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), backgroundImage));
		}

		String url = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_REMOVE_BACKGROUND);
		Request.Builder request = new Request.Builder().url(url).post(body.build());
		String apiKey = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_REMOVE_BACKGROUND_API_KEY);
		if (apiKey != null) {
			request.header("X-Api-Key", apiKey);
		}

		Call call = getClient().newCall(request.build());
		// try-with-resources closes the response on both the success and error paths.
		try (Response response = call.execute()) {
			if (!response.isSuccessful()) {
				throw new ExceptionSmokeBasic("Background removal failed for " + image.getName() + " [" + response.code() + "]<br><br>" + response.body().string());
			}
			// Overwrites any file already at destination.
			Files.copy(response.body().byteStream(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | IllegalArgumentException e) {
			throw new ExceptionSmokeBasic("Background removal failed for " + image.getName() + "<br><br>" + e.getMessage());
		}

		// Only a call whose image was written gets recorded. Failures throw earlier and are not
		// counted toward the free calls. The call is billable only when the store is registered
		// and the status says billable.
		RemoveBackgroundCallHB rbc = new RemoveBackgroundCallHB(null, new DateTime(), image.getName(), profile.getId(), status.isRegistered() && status.isBillable());
		rbc.updateOrInsert(SmokeUtils.getDB());
		LOGGER.info("BACKGROUND REMOVED -> " + image.getAbsolutePath() + " -> " + destination.getAbsolutePath());

		return destination;
	}

	private static void addPart(MultipartBody.Builder body, String name, Object value) {
		if (value != null) {
			// Null settings are left out. Others go as String.valueOf, e.g. Boolean true becomes
			// "true".
			body.addFormDataPart(name, String.valueOf(value));
		}
	}

	private static OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build();
		}
		return client;
	}
}
