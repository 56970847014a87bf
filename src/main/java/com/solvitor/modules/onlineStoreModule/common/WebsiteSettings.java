/*
 * Static accessors over the shared properties store for one group of online store settings. Each
 * getter reads its PROPERTY_WEBSITE_* key through SMoKEProperties, and each setter writes the same
 * key back. Nothing is cached here, so a get reads whatever the properties store currently holds.
 * Text settings come back null when missing or empty, and the QOH threshold comes back null when
 * missing. The two inventory actions read 0 when missing, and the four id-list filters come back
 * as new HashSets built by getIdSet, or null.
 */
package com.solvitor.modules.onlineStoreModule.common;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Store-wide online store settings kept in the properties table: the site address and its
 * WooCommerce / WordPress credentials, and the item export filters. The inventory actions use the
 * ECommSite INVENTORY_* codes.
 */
public class WebsiteSettings {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The same array object as ECommSite.INVENTORY_OPTIONS, not a copy, so a change to one of its
	 * elements shows through both names.
	 */
	public static final String[] INVENTORY_OPTIONS = ECommSite.INVENTORY_OPTIONS;

	/**
	 * Each key's text equals its constant name. A getter and its setter must use the same key, or
	 * values written are never read back.
	 */
	public static final String PROPERTY_WEBSITE_ADDRESS = "PROPERTY_WEBSITE_ADDRESS";
	public static final String PROPERTY_WEBSITE_WOOCOMMERCE_KEY = "PROPERTY_WEBSITE_WOOCOMMERCE_KEY";
	public static final String PROPERTY_WEBSITE_WOOCOMMERCE_SECRET = "PROPERTY_WEBSITE_WOOCOMMERCE_SECRET";
	public static final String PROPERTY_WEBSITE_WORDPRESS_USERNAME = "PROPERTY_WEBSITE_WORDPRESS_USERNAME";
	public static final String PROPERTY_WEBSITE_WORDPRESS_PASSWORD = "PROPERTY_WEBSITE_WORDPRESS_PASSWORD";
	public static final String PROPERTY_WEBSITE_TIMESTAMP_LOGGING = "PROPERTY_WEBSITE_TIMESTAMP_LOGGING";
	public static final String PROPERTY_WEBSITE_PRODUCT_TYPES = "PROPERTY_WEBSITE_PRODUCT_TYPES";
	public static final String PROPERTY_WEBSITE_BRANDS = "PROPERTY_WEBSITE_BRANDS";
	public static final String PROPERTY_WEBSITE_QOH_THRESHOLD = "PROPERTY_WEBSITE_QOH_THRESHOLD";
	public static final String PROPERTY_WEBSITE_TAGS_DONT_EXPORT = "PROPERTY_WEBSITE_TAGS_DONT_EXPORT";
	public static final String PROPERTY_WEBSITE_TAGS_ONLY_EXPORT = "PROPERTY_WEBSITE_TAGS_ONLY_EXPORT";
	public static final String PROPERTY_WEBSITE_INVENTORY_UNDER_QOH_THRESHOLD = "PROPERTY_WEBSITE_INVENTORY_UNDER_QOH_THRESHOLD";
	public static final String PROPERTY_WEBSITE_INVENTORY_ZERO_QOH = "PROPERTY_WEBSITE_INVENTORY_ZERO_QOH";

	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private WebsiteSettings() {
	}

	/**
	 * The stored address holds no scheme; https is prefixed when asked for.
	 */
	public static String getWebsiteAddress(boolean addHTTP) {
		String websiteAddress = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEBSITE_ADDRESS);
		if (addHTTP && websiteAddress != null) {
			return "https://" + websiteAddress;
		}
		return websiteAddress;
	}

	public static void setWebsiteAddress(String websiteAddress) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_ADDRESS, websiteAddress);
	}

	public static String getWooCommerceKey() {
		return SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEBSITE_WOOCOMMERCE_KEY);
	}

	public static void setWooCommerceKey(String wooCommerceKey) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_WOOCOMMERCE_KEY, wooCommerceKey);
	}

	public static String getWooCommerceSecret() {
		return SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEBSITE_WOOCOMMERCE_SECRET);
	}

	public static void setWooCommerceSecret(String wooCommerceSecret) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_WOOCOMMERCE_SECRET, wooCommerceSecret);
	}

	public static String getWordpressUsername() {
		return SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEBSITE_WORDPRESS_USERNAME);
	}

	public static void setWordpressUsername(String wordpressUsername) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_WORDPRESS_USERNAME, wordpressUsername);
	}

	public static String getWordpressPassword() {
		return SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEBSITE_WORDPRESS_PASSWORD);
	}

	public static void setWordpressPassword(String wordpressPassword) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_WORDPRESS_PASSWORD, wordpressPassword);
	}

	public static boolean getTimestampLogging() {
		// A missing property reads as false, so timestamp logging stays off until it is set.
		return SMoKEProperties.getBooleanValueFalseIfMissing(PROPERTY_WEBSITE_TIMESTAMP_LOGGING);
	}

	public static void setTimestampLogging(boolean timestampLogging) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_TIMESTAMP_LOGGING, Boolean.valueOf(timestampLogging));
	}

	/**
	 * Null when nothing is stored.
	 */
	public static HashSet<Integer> getProductTypes() {
		return getIdSet(PROPERTY_WEBSITE_PRODUCT_TYPES);
	}

	public static void setProductTypes(Set<Integer> productTypes) {
		// The set is handed to the store as given. getProductTypes later returns a new HashSet
		// built from what the store returns, not this object.
		SMoKEProperties.setValue(PROPERTY_WEBSITE_PRODUCT_TYPES, productTypes);
	}

	/**
	 * Null when nothing is stored.
	 */
	public static HashSet<Integer> getBrandIds() {
		return getIdSet(PROPERTY_WEBSITE_BRANDS);
	}

	public static void setBrands(Set<Integer> brandIds) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_BRANDS, brandIds);
	}

	public static Integer getQOHThreshold() {
		// Unlike the inventory codes, a missing threshold is null rather than 0, so callers can
		// tell "unset" apart from a threshold of zero.
		return SMoKEProperties.getIntegerValueNullIfMissing(PROPERTY_WEBSITE_QOH_THRESHOLD);
	}

	public static void setQOHThreshold(Integer qohThreshold) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_QOH_THRESHOLD, qohThreshold);
	}

	/**
	 * Null when nothing is stored.
	 */
	public static Set<Integer> getTagsToExclude() {
		// Reads the TAGS_DONT_EXPORT key that setTagsDontExport writes; the getter and setter
		// names differ but share this key.
		return getIdSet(PROPERTY_WEBSITE_TAGS_DONT_EXPORT);
	}

	public static void setTagsDontExport(Set<Integer> tagIds) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_TAGS_DONT_EXPORT, tagIds);
	}

	/**
	 * Null when nothing is stored.
	 */
	public static Set<Integer> getTagsToInclude() {
		// Reads the TAGS_ONLY_EXPORT key that setTagsOnlyExport writes; the getter and setter
		// names differ but share this key.
		return getIdSet(PROPERTY_WEBSITE_TAGS_ONLY_EXPORT);
	}

	public static void setTagsOnlyExport(Set<Integer> tagIds) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_TAGS_ONLY_EXPORT, tagIds);
	}

	/**
	 * What to do with an item under the QOH threshold; an ECommSite INVENTORY_* code, 0 when
	 * nothing is stored.
	 */
	public static Integer getInventoryUnderQOHThreshold() {
		return SMoKEProperties.getIntegerValueZeroIfMissing(PROPERTY_WEBSITE_INVENTORY_UNDER_QOH_THRESHOLD);
	}

	public static void setInventoryUnderQOHThreshold(Integer inventoryUnderQOHThreshold) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_INVENTORY_UNDER_QOH_THRESHOLD, inventoryUnderQOHThreshold);
	}

	/**
	 * What to do with an item at zero QOH; an ECommSite INVENTORY_* code, 0 when nothing is
	 * stored.
	 */
	public static Integer getInventoryZeroQOH() {
		return SMoKEProperties.getIntegerValueZeroIfMissing(PROPERTY_WEBSITE_INVENTORY_ZERO_QOH);
	}

	public static void setInventoryZeroQOH(Integer inventoryZeroQOH) {
		SMoKEProperties.setValue(PROPERTY_WEBSITE_INVENTORY_ZERO_QOH, inventoryZeroQOH);
	}

	/**
	 * Shared by the four id-list getters. It turns the stored collection into a new HashSet, so
	 * duplicate ids collapse, and a caller may modify the result without touching the collection
	 * SMoKEProperties returned. A missing property stays null.
	 */
	private static HashSet<Integer> getIdSet(String propertyName) {
		HashSet<Integer> ids = null;
		Collection<Integer> stored = SMoKEProperties.getCollectionIntegerValueNullIfMissing(propertyName);
		if (stored != null) {
			ids = new HashSet<Integer>(stored);
		}
		// Each read leaves a trace line with the key and the resulting set, or null.
		LOGGER.trace(propertyName + " -> " + ids);
		return ids;
	}
}
