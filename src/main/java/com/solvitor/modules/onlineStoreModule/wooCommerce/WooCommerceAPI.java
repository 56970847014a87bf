/*
 * Keeps one online store, reached through the WooCommerce REST API (wc/v3), in step with local
 * data: it reads orders, coupons and customers, and creates, updates or deletes products, product
 * variations, categories, global attributes and attribute terms. Public calls go through
 * initialized() first, which combines a configuration latch with a site reachability check cached
 * for ten minutes. When that check fails, calls return empty maps, null or an empty SyncResult
 * instead of sending requests. Construction can preload global attributes and the Root, Category
 * and Brand category trees into in-memory caches, and the get-or-create methods consult these
 * before asking the store. Product sync runs productSync, then productAdd or productUpdate, then
 * the per-SKU variation add or update calls, and writes the store ids and permalinks back to the
 * local database. List calls page through results using the X-WP-TotalPages response header.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.SyncResult;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Image;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.coupon.WC_Coupon;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Customer;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Order;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_AttributeGlobal;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_Category;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_Product;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_ProductVariation2;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WC_Term;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceCategory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.tools.InterceptorAuthorization;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.CallbackOnlineStoreSyncTool;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.item.WooCommerceItemSkuInformation;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * An instance serves exactly one site and owns one OkHttp client, so every request carries that
 * site's authorization interceptor. The caches (categoryMap, attributes, attributeTerms) and the
 * reachability timestamp are plain mutable fields with no synchronization, so they are only as
 * current as the last call that refreshed them.
 */
public class WooCommerceAPI {

    private final static Logger LOGGER = LogManager.getLogger();

    /**
     * Latches to true the first time the site reports itself configured, and is never reset. Read
     * it only through initialized(), because a direct read skips the reachability check that
     * initialized() still applies on every call.
     */
    private boolean initializedNEVER_CHECK_DIRECTLY = false;
    /**
     * Set once by the constructor. initialized(), connectedToInternet() and every URL builder
     * dereference it, so an instance cannot work with a null site.
     */
    private ECommSite eCommSite = null;

    /**
     * Filled lazily by getECommSiteId() from eCommSite.getId(), and stays null while the site is
     * null.
     */
    private Integer eCommSiteId = null;
    /**
     * Relative path that each endpoint constant is built on; callers prefix it with
     * eCommSite.getWebsiteAddress(true), giving for example <site address> +
     * "wp-json/wc/v3/orders".
     */
    private final static String API = "wp-json/wc/v3/";
    private final static String ENDPOINT_PRODUCTS = API + "products";
    /**
     * The "?" is swapped for the parent product id with String.replace before use, so product 42
     * gives "wp-json/wc/v3/products/42/variations"; update calls then append "/" and the variation
     * id.
     */
    private final static String ENDPOINT_PRODUCT_VARIATIONS = API + "products/?/variations";
    private final static String ENDPOINT_PRODUCT_BRANDS = API + "products/brands";
    private final static String ENDPOINT_PRODUCT_ATTRIBUTE = API + "products/attributes";
    /**
     * Same "?" placeholder, filled with a global attribute id, for example attribute 3 gives
     * "wp-json/wc/v3/products/attributes/3/terms".
     */
    private final static String ENDPOINT_PRODUCT_ATTRIBUTE_TERMS = API + "products/attributes/?/terms";
    private final static String ENDPOINT_PRODUCT_TAGS = API + "products/tags";
    private final static String ENDPOINT_PRODUCT_CATEGORIES = API + "products/categories";
    private final static String ENDPOINT_ORDERS = API + "orders";
    private final static String ENDPOINT_CUSTOMERS = API + "customers";
    private final static String ENDPOINT_COUPONS = API + "coupons";
    /**
     * Built in the four-argument constructor before anything else runs, because the preload calls
     * in that constructor already send requests through it.
     */
    private OkHttpClient client = null;

    /** Attribute Types */
    public final static String PRODUCT_ATTRIBUTE_QUANTITY = "Quantity";
    /**
     * Public attribute names. The attributes cache is keyed by name, so a name passed to
     * productAttributeGetOrCreate must match the store's spelling exactly to hit the cache.
     */
    public final static String PRODUCT_ATTRIBUTE_LENGTH = "Length";
    public final static String PRODUCT_ATTRIBUTE_RING_GAUGE = "Ring Gauge";
    public final static String PRODUCT_ATTRIBUTE_STRENGTH = "Strength";

    /** Category Types */
    public final static String PRODUCT_CATEGORY_ROOT = "Root";
    /**
     * PRODUCT_CATEGORY_ROOT is only a categoryMap key for top-level categories (parent 0). "Brand"
     * and "Category" are real top-level categories, created by name if missing, and their names
     * also key the maps of their child categories.
     */
    public final static String PRODUCT_CATEGORY_BRAND = "Brand";
    public final static String PRODUCT_CATEGORY_PRODUCT_TYPE = "Category";

    /**
     * Outer key is a parent category name, inner map is that parent's direct children by store id.
     * Because the key is a name, two parents with the same name would share one entry. Entries are
     * replaced wholesale by reloadExistingCategories, and productCategoryGetOrCreate adds newly
     * created children to them.
     */
    private HashMap<String, HashMap<Long, WC_Category>> categoryMap = new HashMap<>();
    /**
     * Global attributes keyed by the name the store returns. Replaced in the constructor when
     * loadAttributes is true, and extended by productAttributeGetOrCreate when it creates one.
     */
    private HashMap<String, WC_AttributeGlobal> attributes = new HashMap<>();

    /**
     * Response header giving the total page count. Each paged loop reads it after every page and
     * raises its loop bound to match.
     */
    public static final String HEADER_X_WP_TotalPages = "X-WP-TotalPages";

    /**
     * Convenience form that loads attributes and categories and allows cleanup of empty brand and
     * product type categories.
     */
    public WooCommerceAPI(Integer eCommSiteId) {
        this(eCommSiteId, true, true);
    }

    public WooCommerceAPI(ECommSite eCommSite) {
        this(eCommSite, true, true);
    }

    /**
     * Resolves the site through ECommSiteFactory and then behaves like the ECommSite constructor
     * with cleanup enabled.
     */
    public WooCommerceAPI(Integer eCommSiteId, boolean loadAttributes, boolean loadCats) {
        this(ECommSiteFactory.getECommSiteById(eCommSiteId), loadAttributes, loadCats, true);
    }

    public WooCommerceAPI(ECommSite eCommSite, boolean loadAttributes, boolean loadCats) {
        this(eCommSite, loadAttributes, loadCats, true);
    }

    /**
     * Site and client must be set before initialized() runs, because the reachability check reads
     * eCommSite and the loaders send requests through client. Attributes load before categories.
     * If the site is unreachable or unconfigured at this point, nothing is preloaded: the caches
     * stay empty and getCategoryProductType() and getCategoryBrand() return null until
     * loadBrandsAndProductTypes is called again.
     */
    public WooCommerceAPI(ECommSite eCommSite, boolean loadAttributes, boolean loadCats, boolean cleanupUnusedProductTypesAndBrands) {
        this.eCommSite = eCommSite;
        // The protocol list holds only HTTP/1.1, so OkHttp will not negotiate HTTP/2 with the
        // store. The authorization interceptor is attached to every call made through this client.
        this.client = new OkHttpClient.Builder().protocols(Arrays.asList(Protocol.HTTP_1_1)).addInterceptor(new InterceptorAuthorization(eCommSite)).build();
        // This is the first initialized() call on the instance, and it also runs the first real
        // reachability check, because lastCheckedDateTime starts ten hours in the past.
        if (this.initialized()) {
            if (loadAttributes) {
                attributes = this.productAttributeGet();
            }
            if (loadCats) {
                loadBrandsAndProductTypes(cleanupUnusedProductTypesAndBrands);
            }
        }
    }

    public ECommSite getECommSite() {
        return this.eCommSite;
    }

    /**
     * Caches the site id after the first successful lookup, so later calls skip getECommSite().
     */
    public Integer getECommSiteId() {
        if (this.eCommSiteId == null) {
            ECommSite eCommSite = getECommSite();
            if (eCommSite != null) {
                this.eCommSiteId = eCommSite.getId();
            }
        }
        return this.eCommSiteId;
    }

    /**
     * Reachability and the module permission must pass before the site's configuration is
     * consulted. Once the latch is true, later calls ignore both the module check and
     * configuration changes and only re-test reachability. Example: first call with the site up,
     * the module allowed and the site configured sets the latch and returns true; a later call
     * while the cached check says the site is down returns false, and the same instance returns
     * true again once a recheck succeeds.
     */
    public boolean initialized() {
        if (!this.initializedNEVER_CHECK_DIRECTLY && connectedToInternet() && ModuleFactory.allowModuleToBeUsed(8)) {
            this.initializedNEVER_CHECK_DIRECTLY = this.eCommSite.isConfigured();
        }
        if (this.initializedNEVER_CHECK_DIRECTLY) {
            return connectedToInternet();
        } else {
            return false;
        }
    }

    /**
     * Initialised ten hours in the past so the first connectedToInternet() call always performs a
     * real check instead of returning the default false.
     */
    private DateTime lastCheckedDateTime = new DateTime().minusHours(10);
    private boolean siteIsUp = false;
    /**
     * Result is cached for ten minutes. Example: a check at 12:00 is reused by every call up to
     * and including 12:10, and the first call strictly after 12:10 checks again. While cached,
     * repeated initialized() calls cost no network traffic.
     */
    private boolean connectedToInternet() {
        DateTime nowMinus10Minutes = new DateTime().minusMinutes(10);
        if (lastCheckedDateTime.isBefore(nowMinus10Minutes)) {
            siteIsUp = ThreadCheckInternet.isECommSiteUp(eCommSite.getId());
            lastCheckedDateTime = new DateTime();
        }
        return siteIsUp;
    }

    /**
     * Replaces the cache entry for categoryName with the current direct children of categoryId
     * (null means top level). When the site is not initialized, the old entry is left untouched
     * instead of being emptied.
     */
    private void reloadExistingCategories(String categoryName, Long categoryId) {

        if (this.initialized()) {

            HashMap<Long, WC_Category> map = this.productCategoryGetAll(categoryId);
            this.categoryMap.remove(categoryName);
            this.categoryMap.put(categoryName, map);
        }
    }

    /**
     * Status is an index into WC_Constants.STATUS; null fetches orders of every status.
     */
    public HashMap<Long, WC_Order> ordersGet(Integer status) {
        return ordersGet(status, null);
    }

    /**
     * Walks the pages in order, keying orders by id so an order seen on two pages is kept once.
     * totalPages begins at 1 and is raised from each response header, so a header of 3 on page 1
     * makes the loop fetch pages 2 and 3. A page that fails to download or parse is logged and
     * skipped, and the loop moves on. The callback, when given, receives a progress message before
     * each page.
     */
    public HashMap<Long, WC_Order> ordersGet(Integer status, CallbackOnlineStoreSyncTool callback) {
        HashMap<Long, WC_Order> orders = new HashMap<>();
        if (this.initialized()) {

            // Get All Pages - Majority is page 1, but in case there are a large number of items for sync
            Integer pageNumber = 1;
            int totalPages = 1;
            // Within the ten-minute cache window this returns the value initialized() just used,
            // so it sends no extra request.
            if (this.connectedToInternet()) {
                String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_ORDERS;
                while (pageNumber <= totalPages) {

                    if (callback != null) {
                        // Progress is pageNumber over the total known so far. On page 1 the total
                        // is still 1, so 100% shows first; with 4 pages, page 2 shows 50%.
                        double percentage = (double) pageNumber / totalPages;
                        callback.updateOrderSyncingStatus("<center>Retrieving All Orders...<br>" + Constants.PERCENTAGE.format(percentage));
                    }

                    // The site address plus endpoint must form a valid http or https URL, because
                    // HttpUrl.parse returns null for anything else.
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                    if (status != null) {
                        // status must be a valid index into WC_Constants.STATUS, or the array
                        // access throws before any request is sent.
                        httpBuilder.addQueryParameter("status", WC_Constants.STATUS[status]);
                    }
                    // Page 1 is requested without a page parameter, which the REST API treats as
                    // the first page.
                    if (pageNumber > 1) {
                        httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                    }
                    Request request = new Request.Builder().url(httpBuilder.build()).build();
                    Call call = client.newCall(request);
                    try {
                        Response response = call.execute();
                        // A missing header leaves totalPages as it was, and a non-numeric one is
                        // ignored by the empty catch. Either way the loop ends once pageNumber
                        // passes the last known total.
                        String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                        if (totalPagesString != null) {
                            try {
                                totalPages = Integer.parseInt(totalPagesString);
                            } catch (NumberFormatException e) {
                            } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                        }
                        // The body is read whatever the HTTP status. An error reply is a JSON
                        // object rather than an array, so Jackson rejects it with an IOException
                        // subtype that the catch below logs.
                        String json = response.body().string();
                        ObjectMapper om = new ObjectMapper();
                        // Fields of the API response with no matching property in WC_Order are
                        // ignored instead of failing the whole page.
                        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        List<WC_Order> ordersList = om.readValue(json, new TypeReference<List<WC_Order>>() {});
                        for (WC_Order order : ordersList) {
                            orders.put(order.getId(), order);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pageNumber++;
                }
            }
        }
        return orders;
    }

    /**
     * Single-order fetch by store id. The result is null when the site is not initialized or the
     * body cannot be read or mapped.
     */
    public WC_Order ordersGetById(Long wooCommerceId) {
        WC_Order order = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_ORDERS + "/" + wooCommerceId;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            Request request = new Request.Builder().url(httpBuilder.build()).build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                order = om.readValue(json, new TypeReference<WC_Order>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    /**
     * Single-coupon fetch following the same pattern as ordersGetById, with null on any failure.
     */
    public WC_Coupon couponGetById(Long wooCommerceId) {
        WC_Coupon o = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_COUPONS + "/" + wooCommerceId;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            Request request = new Request.Builder().url(httpBuilder.build()).build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                o = om.readValue(json, new TypeReference<WC_Coupon>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    /**
     * Fetches one customer, logs the raw JSON, and maps it leniently. A mapping mismatch is logged
     * with its position and the method returns null. Transport errors are printed, and the result
     * is also null.
     */
    public WC_Customer customerGet(Long id) {
        WC_Customer customer = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_CUSTOMERS + "/" + id;
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
            Request request = new Request.Builder().url(httpBuilder.build()).build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();
                LOGGER.info(eCommSite.getName() + " -> " + json);
                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    customer = om.readValue(json, new TypeReference<WC_Customer>() {});
                } catch (MismatchedInputException ex) {
                    // sourceText is whatever the parser's source reference prints as, and column
                    // is the parser's column number for the mismatch.
                    JsonLocation location = ex.getLocation();
                    String sourceText = location.getSourceRef().toString();
                    int column = location.getColumnNr();
                    LOGGER.error(eCommSite.getName() + " -> BAD JSON: " + sourceText);
                    LOGGER.error(eCommSite.getName() + " -> BAD CHAR COLUMN: " + column);
                    // Logs a window of up to ten characters on each side of the column, clamped to
                    // the text. Example: column 5 in 100 characters gives substring(0, 15); column
                    // 98 gives substring(88, 100).
                    LOGGER.error(eCommSite.getName() + " -> BAD CHAR BUFFER: " + sourceText.substring(Math.max(0, column - 10), Math.min(sourceText.length(), Math.max(0, column + 10))));
                    // Logs the single character at index column, clamped so that a column past the
                    // end gives an empty string instead of throwing.
                    LOGGER.error(eCommSite.getName() + " -> BAD CHAR BUFFER: " + sourceText.substring(Math.min(sourceText.length(), Math.max(0, column)), Math.min(sourceText.length(), Math.max(0, column + 1))));
                    ex.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return customer;
    }

    /**
     * Looks up the child category under parentCategory in categoryMap (the Root entry when the
     * parent is null). With no stored id in wcCategory, it matches by name three ways: plain, then
     * URL-encoded, then XML-encoded, taking the first hit. With a stored id, it looks up by id
     * only. If nothing matches, it creates the category in the store and adds it to the cached
     * map. The found or created id is then saved back into wcCategory in the local database.
     */
    public WC_Category productCategoryGetOrCreate(WooCommerceCategory wcCategory, String categoryName, WC_Category parentCategory) {
        LOGGER.info(eCommSite.getName() + " -> Obtaining Category...");
        LOGGER.info(eCommSite.getName() + " ->   Category Id: " + wcCategory);
        LOGGER.info(eCommSite.getName() + " ->   Category Name: " + categoryName);
        WC_Category category = null;
        if (parentCategory != null) {
            LOGGER.info(eCommSite.getName() + " ->   Parent Category Name: " + parentCategory.getName() + " - Looking for " + categoryName);
        } else {
            LOGGER.info(eCommSite.getName() + " ->   Parent Category Name: null - Looking for " + categoryName);
        }
        if (this.initialized()) {
            String parentCategoryName = PRODUCT_CATEGORY_ROOT;
            if (parentCategory != null) {
                parentCategoryName = parentCategory.getName();
            }
            // On the name-matching branch this entry must already exist, since map.values() is
            // iterated without a null check. loadBrandsAndProductTypes fills the Root, Category
            // and Brand entries.
            HashMap<Long, WC_Category> map = categoryMap.get(parentCategoryName);

            // A stored id takes precedence over the name. If that id is no longer among the
            // parent's cached children, category stays null, a new category is created below, and
            // wcCategory is repointed at it.
            if (wcCategory == null || wcCategory.getWooCommerceId() == null) {

                String categoryNameURL = Utils.encodeSpecialURLCharacters(categoryName);
                String categoryNameXML = Utils.encodeSpecialXMLCharacters(categoryName);

                for (WC_Category cat : map.values()) {
                    if (categoryName.equals(cat.getName())) {
                        category = cat;
                        break;
                    }
                }

                if (category == null) {
                    for (WC_Category cat : map.values()) {
                        if (categoryNameURL.equals(cat.getName())) {
                            category = cat;
                            break;
                        }
                    }
                }

                if (category == null) {
                    for (WC_Category cat : map.values()) {
                        if (categoryNameXML.equals(cat.getName())) {
                            category = cat;
                            break;
                        }
                    }
                }
            } else {
                category = map.get(wcCategory.getWooCommerceId());
            }

            String s = "Category Located -> ";
            if (category == null) {
                try {
                    Long parentId = null;
                    if (parentCategory != null) {
                        parentId = parentCategory.getId();
                    }
                    // The new category is created under the parent's store id, or at top level
                    // when parentCategory is null.
                    category = productCategoryAdd(categoryName, parentId);
                    if (map != null) {
                        map.put(category.getId(), category);
                    }
                    s = "Category Created -> ";
                } catch (ExceptionSmokeBasic e) {
                    e.printStackTrace();
                }
            }
            if (parentCategory != null) {
                s += parentCategory.getName() + " [id=" + parentCategory.getId() + "] ";
            }
            // If creation threw, category is still null, so only the parent is logged and null is
            // returned.
            if (category != null) {
                s += category.getName() + " [id=" + category.getId() + "] ";
            }
            LOGGER.info(eCommSite.getName() + " -> " + s);
            // Writes the same map object back under the parent's name. It was already modified in
            // place, so this only matters when the entry was absent.
            categoryMap.put(parentCategoryName, map);
        }

        // Runs outside the initialized block, but category can only be non-null if the lookup ran,
        // so nothing is persisted when the site was unavailable.
        if (wcCategory != null && category != null) {
            wcCategory.setWooCommerceId(category.getId());
            wcCategory.updateOrInsert(SmokeUtils.getDB());
        }

        return category;
    }

    /**
     * Sends DELETE with force=true, which asks the API to remove the category permanently instead
     * of moving it to trash. Any HTTP response, whatever its status, sets success. Only an I/O
     * failure throws, and it is wrapped in ExceptionSmokeBasic with the endpoint URL. The result
     * is false when not initialized.
     */
    private boolean productCategoryDelete(Long categoryId) throws ExceptionSmokeBasic {
        boolean success = false;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_PRODUCT_CATEGORIES + "/" + categoryId;
            try {

                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                httpBuilder.addQueryParameter("force", "true");
                Request request = new Request.Builder().url(httpBuilder.build()).delete().build();
                Call call = client.newCall(request);
                call.execute();
                success = true;

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                success = false;
                throw new ExceptionSmokeBasic("Failed to delete category from Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return success;
    }

    /**
     * POSTs a new category built from the name and parent id, and maps the response leniently into
     * the returned object. The response is parsed whatever its status. It returns null when not
     * initialized, and an I/O or mapping failure is rethrown as ExceptionSmokeBasic carrying the
     * URL.
     */
    private WC_Category productCategoryAdd(String name, Long parent) throws ExceptionSmokeBasic {
        WC_Category resultObject = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_CATEGORIES;
            try {

                ObjectMapper om = new ObjectMapper();
                WC_Category createObject = new WC_Category(name, parent, name);
                String bodyString = om.writeValueAsString(createObject);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).post(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                resultObject = om2.readValue(json, new TypeReference<WC_Category>() {});

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                throw new ExceptionSmokeBasic("Failed to add new category to Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return resultObject;
    }

    /**
     * Returns the direct children of parentId across all pages, keyed by id; a null parentId is
     * sent as parent=0, which lists top-level categories. Failed pages are skipped, so the map may
     * be partial. When not initialized, the map is empty without any request.
     */
    public HashMap<Long, WC_Category> productCategoryGetAll(Long parentId) {
        Integer pageNumber = 1;
        int totalPages = 1;
        HashMap<Long, WC_Category> subCategories = new HashMap<>();
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_PRODUCT_CATEGORIES;
            String parentIdString = "0";
            if (parentId != null) {
                parentIdString = String.valueOf(parentId);
            }
            while (pageNumber <= totalPages) {
                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                httpBuilder.addQueryParameter("parent", parentIdString);
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }
                Request request = new Request.Builder().url(httpBuilder.build()).build();
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    if (totalPagesString != null) {
                        try {
                            totalPages = Integer.parseInt(totalPagesString);
                        } catch (NumberFormatException e) {
                        } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                    }
                    String json = response.body().string();
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    List<WC_Category> productCategories = om.readValue(json, new TypeReference<List<WC_Category>>() {});
                    for (WC_Category pa : productCategories) {
                        subCategories.put(pa.getId(), pa);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pageNumber++;
            }
        }
        return subCategories;
    }

    /**
     * The store's top-level "Category" and "Brand" categories, found or created by
     * loadBrandsAndProductTypes and null until it runs with the site available.
     */
    private WC_Category categoryProductType = null;
    private WC_Category categoryBrand = null;
    /**
     * The order matters. Root must be reloaded first so that productCategoryGetOrCreate finds
     * existing "Category" and "Brand" categories instead of creating duplicates. Their children
     * can only be reloaded once the two parents' ids are known, and cleanup depends on those
     * children maps.
     */
    public void loadBrandsAndProductTypes(boolean cleanupUnusedProductTypesAndBrands) {

        if (this.initialized()) {

            // Get and load all existing categories before adding the Category and Brand Categories
            reloadExistingCategories(PRODUCT_CATEGORY_ROOT, null);

            // Passing no WooCommerceCategory forces the name search among top-level categories.
            categoryProductType = productCategoryGetOrCreate(null, PRODUCT_CATEGORY_PRODUCT_TYPE, null);
            categoryBrand = productCategoryGetOrCreate(null, PRODUCT_CATEGORY_BRAND, null);

            // Product Type Cats And Brands
            reloadExistingCategories(PRODUCT_CATEGORY_PRODUCT_TYPE, categoryProductType.getId());
            reloadExistingCategories(PRODUCT_CATEGORY_BRAND, categoryBrand.getId());

            // Show what we loaded
            for (Map.Entry<String, HashMap<Long, WC_Category>> e : categoryMap.entrySet()) {
                LOGGER.info(eCommSite.getName() + " -> Loaded: " + e.getKey() + " - " + e.getValue().size() + " Entries");
                for (WC_Category wc : e.getValue().values()) {
                    LOGGER.info(eCommSite.getName() + " ->    [" + wc.getId() + "] " + wc.getName());
                }
            }

            if (cleanupUnusedProductTypesAndBrands) {
                cleanupUnusedProductTypesAndBrands();
            }
        }
    }

    /**
     * Deletes empty product type and brand categories from the Online Store (main, non-development station only).
     */
    private void cleanupUnusedProductTypesAndBrands() {
        // Cleanup runs only on the main station and never on a development station, so at most one
        // station deletes categories from the store.
        boolean isMainStationAndNotDevelopmentMachine = SmokeUtils.getStation().isMainStation() && !Utils.isThisStationDev();
        if (isMainStationAndNotDevelopmentMachine) {
            // Product types are processed before brands. Each call deletes that parent's empty
            // children and reloads its cache entry.
            LinkedList<String> pt = cleanupUnusedProductTypesAndBrands(categoryProductType);
            LinkedList<String> brand = cleanupUnusedProductTypesAndBrands(categoryBrand);
            // The HTML message lists removed names under their group. Example: two product types
            // and no brands give a count line "2 Product Types were removed from the Online
            // Store." followed by the two names and the restart request.
            if (pt.size() > 0 || brand.size() > 0) {
                String s = "<html>A sync of your Online Store was performed and the following items are forcing your system to be restarted:<br>";
                s += "<br>";
                if (pt.size() > 0) {
                    s += pt.size() + " Product Types were removed from the Online Store.<br>";
                    for (String x : pt) {
                        s += x + "<br>";
                    }
                }
                if (brand.size() > 0) {
                    s += brand.size() + " Brands were removed from the Online Store.<br>";
                    for (String x : brand) {
                        s += x + "<br>";
                    }
                }
                s += "<br>Please restart " + SMoKEMetaData.getSystemName() + " now.";
            }
        }
    }

    /**
     * Deletes every cached child of category whose count is exactly 0; a null count is left alone.
     * For each child that was deleted it clears the matching wooCommerceId in the local
     * producttype or brand table, chosen by the parent's name. It then reloads the cache entry and
     * returns the deleted names. The categoryMap entry for the parent's name must exist before the
     * call.
     */
    private LinkedList<String> cleanupUnusedProductTypesAndBrands(WC_Category category) {
        String parentCategoryName = category.getName();
        LOGGER.info(eCommSite.getName() + " -> START " + parentCategoryName.toUpperCase() + " -> " + categoryMap.get(parentCategoryName).size());
        LinkedList<String> removed = new LinkedList<>();
        // Deletions happen only in the store while iterating, and the cached map is replaced only
        // after the loop, so the iteration is never disturbed by changes to the map.
        for (WC_Category wc : categoryMap.get(parentCategoryName).values()) {
            if (wc.getCount() != null && wc.getCount() == 0) {
                LOGGER.info(eCommSite.getName() + " -> DELETING " + parentCategoryName.toUpperCase() + " -> " + wc.getName());
                try {
                    // A failed delete is logged and skipped, so one failure does not stop the
                    // remaining deletions.
                    boolean deleted = productCategoryDelete(wc.getId());
                    if (deleted) {
                        if (parentCategoryName.equals(PRODUCT_CATEGORY_PRODUCT_TYPE)) {
                            // Local product types that pointed at the deleted category lose the
                            // link, so later syncs no longer reference the removed store id.
                            SmokeUtils.getDB().executeUpdateOrDelete("update producttype set wooCommerceId = null where wooCommerceId = " + wc.getId());
                        } else if (parentCategoryName.equals(PRODUCT_CATEGORY_BRAND)) {
                            SmokeUtils.getDB().executeUpdateOrDelete("update brand set wooCommerceId = null where wooCommerceId = " + wc.getId());
                        }
                        removed.add(wc.getName());
                    }
                } catch (ExceptionSmokeBasic e) {
                    e.printStackTrace();
                }
            }
        }
        LOGGER.info(eCommSite.getName() + " -> DELETED " + parentCategoryName.toUpperCase() + " -> " + removed.size());
        for (String s : removed) {
            LOGGER.info(eCommSite.getName() + " -> DELETED - " + s);
        }
        // Reloading drops the deleted categories from the cache, so the FINAL count logged below
        // reflects the store after cleanup.
        reloadExistingCategories(parentCategoryName, category.getId());
        LOGGER.info(eCommSite.getName() + " -> FINAL " + parentCategoryName.toUpperCase() + " -> " + categoryMap.get(parentCategoryName).size());
        return removed;
    }

    private void addAnItem() {
        if (this.initialized()) {

            Long productId = 4958L;
            HBItem item = SmokeUtils.getDB().itemGetFromId(10002503);
            int inventoryResult = eCommSite.allowItemOnWebsite(item);
            this.productSync(item, inventoryResult);

            productId = item.getWooCommerceId(eCommSite.getId());
            productsListAll();
            productVariationsListForProductId(productId);
        }
    }

    /**
     * Logs each global attribute and its terms. Each productAttributeTermsGet call also refreshes
     * that attribute's entry in attributeTerms.
     */
    private void testAttributes() {
        if (this.initialized()) {
            HashMap<String, WC_AttributeGlobal> productAttributes = this.productAttributeGet();
            for (WC_AttributeGlobal attrib : productAttributes.values()) {
                LOGGER.info(eCommSite.getName() + " -> Attribute: " + attrib.getId() + " -> " + attrib.getName());
                HashMap<String, WC_Term> terms = this.productAttributeTermsGet(attrib.getId());
                for (WC_Term term : terms.values()) {
                    LOGGER.info(eCommSite.getName() + " ->    Term: " + term.getId() + " -> " + term.getName());
                }
            }
        }
    }

    /**
     * Chooses update when the item already has a store id for this site and add otherwise, then
     * copies the item's quantity on hand into the result. inventoryResult 0 or 1 means the product
     * should be shown; any other value hides an existing product or skips adding a new one.
     * Example: value 2 on an item with a store id gives a private, hidden product, and the same
     * value on an item without one adds nothing.
     */
    public SyncResult productSync(HBItem item, int inventoryResult) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {
            if (item.getWooCommerceId(eCommSite.getId()) != null) {
                syncResult = this.productUpdate(item, inventoryResult);
                syncResult.setQOH(item.getQOH());
            } else {
                syncResult = this.productAdd(item, inventoryResult);
                syncResult.setQOH(item.getQOH());
            }
        } else {
            syncResult.addNotes("WooCommerce is not initilized.");
        }
        return syncResult;
    }

    /**
     * exists becomes true as soon as any HTTP response arrives, whatever its status. Only a null
     * id, an unavailable site or an I/O failure leaves it false.
     */
    private boolean productDoesExist(Long wooCommerceId) {
        boolean exists = false;
        if (this.initialized() && wooCommerceId != null) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS + "/" + wooCommerceId;
            LOGGER.info(eCommSite.getName() + " -> DOES PRODUCT EXIST URL: " + url);
            try {

                Request request = new Request.Builder().url(url).get().build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();

                LOGGER.info(eCommSite.getName() + " -> " + json);

                // If we get this far it exists
                exists = true;

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
            }
        }
        return exists;
    }

    /**
     * Sends the whole product with PUT to its stored id, then reconciles variations. Each current
     * SKU is updated if it has a store variation id and added otherwise. Each id the store returns
     * is removed from the set of variations found on the product beforehand, and the variations
     * left over are marked private and unpurchasable. A reply without an id clears the item's
     * store link, so the next productSync adds the item again instead of updating it.
     */
    private SyncResult productUpdate(HBItem item, int inventoryResult) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS + "/" + item.getWooCommerceId(this.getECommSiteId());
            LOGGER.info(eCommSite.getName() + " -> UPDATE ITEM -> [" + item.getId() + "] " + item.getName() + " - HOW TO SYNC = " + inventoryResult);
            try {

                ObjectMapper om = new ObjectMapper();
                WC_Product wcp = new WC_Product(item, inventoryResult, this);
                // Example: inventoryResult 1 or 0 gives "visible" and "publish", while 2 or -1
                // gives "hidden" and "private".
                if (inventoryResult == 1 || inventoryResult == 0) {
                    // Item is to show on Online Store
                    wcp.setCatalog_visibility("visible");
                    wcp.setStatus("publish");
                } else {
                    // Item is to be hidden on Online Store
                    wcp.setCatalog_visibility("hidden");
                    wcp.setStatus("private");
                }
                String bodyString = om.writeValueAsString(wcp);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).put(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Unknown fields are ignored, so an error reply maps to a product with a null id
                // rather than throwing, and lands in the else branch below.
                WC_Product newProduct = om2.readValue(json, new TypeReference<WC_Product>() {});
                Long wooProductId = newProduct.getId();
                syncResult.setId(wooProductId);
                if (wooProductId != null) {

                    // Store images are matched to local web images by position, so both lists must
                    // be in the same order.
                    this.updateDatabaseImages(item.getId(), newProduct.getImages());

                    // Insert the ProductId and Product Permalink into the database for future reference
                    if (item.getWooCommercePermalink(this.getECommSiteId()) == null) {
                        item.updateWooCommerceInfo(this.getECommSiteId(), item.getWooCommerceId(this.getECommSiteId()), newProduct.getPermalink());
                    }

                    // Fetched before any SKU is processed, so after the loop the map holds exactly
                    // the variations that no current SKU claimed.
                    HashMap<Long, WC_ProductVariation2> existingVariationIds = productVariationsListForProductId(item.getWooCommerceId(this.getECommSiteId()));
                    for (WC_ProductVariation2 variationToHide : existingVariationIds.values()) {
                        String s = "Existing Variations of Product [Item {id=" + item.getId() + " | wid=" + item.getWooCommerceId(this.getECommSiteId()) + "] ";
                        s += "VARIATION: sku-" + variationToHide.getSku() + " | id=" + variationToHide.getId() + " | " + variationToHide.getDescription();
                        syncResult.addNotes(s);
                    }

                    // Every current variation is sent with menu order 1, while leftover hidden
                    // variations get 1000, which places them after the visible ones.
                    int menuOrder = 1;
                    for (ItemSku is : wcp.getSkus().values()) {

                        String s = "Updating Item Sku - " + item.getName() + " - " + is.getPackagingTypeWithQuantity() + " [Item {id=" + item.getId() + " | wid=" + item.getWooCommerceId(this.getECommSiteId()) + "] ";
                        s += " [Item Sku {id=" + is.getId() + " | wid-" + is.getWooCommerceItemSkuInformation(this.getECommSiteId()).getWooCommerceId() + "]";
                        syncResult.addNotes(s);

                        SyncResult syncResultItemSku = new SyncResult();
                        WooCommerceItemSkuInformation wooCommerceItemSkuInformation = is.getWooCommerceItemSkuInformation(this.getECommSiteId());
                        if (wooCommerceItemSkuInformation != null && wooCommerceItemSkuInformation.getWooCommerceId() != null) {
                            syncResultItemSku = this.productVariationUpdate(item, is, menuOrder, inventoryResult);
                        } else {
                            syncResultItemSku = this.productVariationAdd(item, is, menuOrder, inventoryResult);
                        }

                        // Removing by the id returned from the add or update means a failed SKU
                        // (null id) removes nothing, and its old variation, if any, is hidden
                        // below.
                        existingVariationIds.remove(syncResultItemSku.getId());
                        syncResult.addNotes(syncResultItemSku.getNotes());
                    }

                    for (WC_ProductVariation2 variationToHide : existingVariationIds.values()) {
                        variationToHide.setStatus("private");
                        variationToHide.setPurchasable(false);
                        SyncResult syncResultItemSku = new SyncResult();
                        // Uses the lower-level update with the variation as fetched from the
                        // store, so only its status, purchasable flag and menu order change from
                        // what the store already holds.
                        syncResultItemSku = this.productVariationUpdate(item.getWooCommerceId(this.getECommSiteId()), variationToHide, 1000); // Update and hide variation. Pushing hiding variation to end of menu
                        syncResult.addNotes(syncResultItemSku.getNotes());
                    }

                } else {
                    // Clearing both values makes the item look unsynced for this site.
                    item.updateWooCommerceInfo(this.getECommSiteId(), null, null);
                }
            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                syncResult.addNotes("Endpoint Url: " + url);
                syncResult.addNotes(e.getMessage());
            }
        }
        return syncResult;
    }

    /**
     * Copies the store id and source URL of the i-th store image onto the i-th local web image and
     * saves it. The local list must be at least as long as the store list, or get(i) throws. Extra
     * local images are left unchanged.
     */
    private void updateDatabaseImages(Integer id, List<WC_Image> images) {
        if (this.initialized()) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            LinkedList<HBWebImage> dbImages = db.webImageGet(this.getECommSiteId(), id, 0, true);
            for (int i = 0; i < images.size(); i++) {
                WC_Image wcImage = images.get(i);
                HBWebImage wi = dbImages.get(i);
                wi.setWooCommerceId(wcImage.getId());
                wi.setUrlWordPress(wcImage.getSrc());
                wi.updateOrInsert(db);
            }
        }
    }

    /**
     * Adds only items meant to be shown (inventoryResult 0 or 1). It first searches the store by
     * SKU: a matching product is linked locally and handed to productUpdate, so nothing is
     * duplicated. Otherwise it POSTs a new product, stores the returned id and permalink, and adds
     * one variation per SKU. Failures are reported through the notes and never thrown.
     */
    private SyncResult productAdd(HBItem item, int inventoryResult) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {

            if (inventoryResult == 1 || inventoryResult == 0) {

                // If the item is suppose to be on the website, determine if it exists as a product
                KeyValuePair kvp = null;
                WC_Product wcp = new WC_Product(item, inventoryResult, this);
                // The search can delete non-matching products with the same SKU from the store as
                // a side effect; see productGetBySku.
                kvp = this.productGetBySku(item, wcp.getSkus());

                // If the product already exists, update it; otherwise add it
                if (kvp != null) {
                    WooCommerceItemInformation wcii = item.getWooCommerceItemInformation(this.getECommSiteId());
                    // The pair carries the store product id as a Long key and its permalink as a
                    // String value, as built in productGetBySku.
                    wcii.setWooCommerceInfo(this.getECommSiteId(), (Long) kvp.getKey(), (String) kvp.getValue());
                    wcii.updateOrInsert(SmokeUtils.getDB());
                    item.updateWooCommerceItemInfo(wcii);
                    syncResult = this.productUpdate(item, inventoryResult);
                } else {
                    LOGGER.info(eCommSite.getName() + " -> NEW ITEM -> [" + item.getId() + "] " + item.getName());
                    String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS;
                    try {
                        ObjectMapper om = new ObjectMapper();
                        String bodyString = om.writeValueAsString(wcp);
                        RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                        Request request = new Request.Builder().url(url).post(body).build();
                        Call call = client.newCall(request);
                        Response response = call.execute();
                        String json = response.body().string();
                        // A rejected request records the response body in the notes and saves
                        // nothing locally, so the next sync tries the add again.
                        if (!response.isSuccessful()) {
                            syncResult.addNotes("Failed to add new item to Online Store.<br><br>" + json);
                        } else {
                            ObjectMapper om2 = new ObjectMapper();
                            om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            WC_Product newProduct = om2.readValue(json, new TypeReference<WC_Product>() {});
                            Long wooCommerceId = newProduct.getId();
                            syncResult.setId(wooCommerceId);
                            if (wooCommerceId == null) {
                                syncResult.addNotes("Failed to add new item to Online Store.<br><br>" + json);
                            } else {

                                // The id must be stored before adding variations, because
                                // productVariationAdd reads it from the item to build its URL.
                                item.updateWooCommerceInfo(this.getECommSiteId(), wooCommerceId, newProduct.getPermalink());

                                int menuOrder = 1;
                                for (ItemSku is : wcp.getSkus().values()) {
                                    SyncResult pvSR = this.productVariationAdd(item, is, menuOrder, inventoryResult);
                                    syncResult.addNotes(pvSR.getNotes());
                                }
                            }
                        }
                    } catch (IOException e) {
                        LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                        e.printStackTrace();
                        syncResult.addNotes("Failed to add new item to Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
                    }
                }
            } else {
                String s = "NOT ADDING ITEM -> [" + item.getId() + "] " + item.getName() + " (check website settings in HB)";
                syncResult.addNotes(s);
                LOGGER.info(eCommSite.getName() + " -> " + s);
            }
        }
        return syncResult;
    }

    /**
     * Looks for an existing variation whose SKU is the item id and the SKU id joined by "|", for
     * example item 12 and SKU 7 give "12|7". A hit is linked locally and updated instead of being
     * duplicated. Otherwise a variation is POSTed only when the SKU's display setting equals 1,
     * and its new id is saved on the SKU. The item must already carry a store product id, which is
     * used both in the search and in the URL.
     */
    private SyncResult productVariationAdd(HBItem item, ItemSku is, int menuOrder, int inventoryResult) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {
            // In this case need to search for the variation to see if it exists
            Long pvId = this.productVariationGetBySku(item.getWooCommerceId(this.getECommSiteId()), item.getId() + "|" + is.getId());
            if (pvId != null) {
                WooCommerceItemSkuInformation wcisi = is.getWooCommerceItemSkuInformation(this.getECommSiteId());
                wcisi.setWooCommerceId(pvId);
                wcisi.updateOrInsert(SmokeUtils.getDB());
                is.updateWooCommerceItemSkuInformation(wcisi);
                syncResult = this.productVariationUpdate(item, is, menuOrder, inventoryResult);
            } else {
                // The display setting must be non-null, since equals is called on it; any value
                // other than 1 skips the add and leaves a note.
                if (is.getWooCommerceItemSkuInformation(this.getECommSiteId()).getOnlineStoreConfigurationDisplay().equals(1)) {
                    String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_VARIATIONS.replace("?", item.getWooCommerceId(this.getECommSiteId()).toString());
                    try {
                        ObjectMapper om = new ObjectMapper();
                        WC_ProductVariation2 wcpv = new WC_ProductVariation2(this, item, is, inventoryResult);
                        wcpv.setMenu_order(menuOrder);
                        String bodyString = om.writeValueAsString(wcpv);
                        RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                        Request request = new Request.Builder().url(url).post(body).build();
                        Call call = client.newCall(request);
                        Response response = call.execute();
                        String json = response.body().string();
                        // A rejected request puts the response body in the notes and leaves the
                        // SKU without a store id.
                        if (!response.isSuccessful()) {
                            syncResult.addNotes(item.getName() + "<br><br>" + "Failed to add Product Variation for Product Id " + item.getWooCommerceId(this.getECommSiteId()) + "<br><br>HB Item Sku Id " + is.getId() + " from HB Item Id " + item.getId() + " as a Product Variation.<br><br>" + json);
                        } else {
                            ObjectMapper om2 = new ObjectMapper();
                            om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            WC_ProductVariation2 newProductVariation = om2.readValue(json, new TypeReference<WC_ProductVariation2>() {});
                            Long wooProductVariationId = newProductVariation.getId();
                            syncResult.setId(wooProductVariationId);
                            if (wooProductVariationId == null) {
                                syncResult.addNotes(item.getName() + "<br><br>" + "Failed to add Product Variation for Product Id " + item.getWooCommerceId(this.getECommSiteId()) + "<br><br>HB Item Sku Id " + is.getId() + " from HB Item Id " + item.getId() + " as a Product Variation.<br><br>" + json);
                            } else {
                                is.updateWooCommerceInformation(this.getECommSiteId(), wooProductVariationId);
                            }
                        }
                    } catch (IOException e) {
                        String s = item.getName() + "<br><br>Failed to add Product Variation for Product Id " + item.getWooCommerceId(this.getECommSiteId()) + "<br><br>Attempting to add HB Item Sku Id " + is.getId() + " from HB Item Id " + item.getId() + " as a Product Variation.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage();
                        syncResult.addNotes(s);
                    }
                } else {
                    String s = "NOT PUTTING IN ONLINE STORE DUE TO BEING SET TO HIDE ONLINE";
                    syncResult.addNotes(s);
                    LOGGER.info(eCommSite.getName() + " -> " + s);
                }
            }
        }
        return syncResult;
    }

    /**
     * Scans the variations of the product and returns the id of the last one whose SKU equals sku,
     * or null if none does. Every listed variation must carry a non-null SKU, since equals is
     * called on it. Only the variations returned by productVariationsListForProductId are
     * searched.
     */
    private Long productVariationGetBySku(Long productId, String sku) {
        Long productVariationId = null;
        HashMap<Long, WC_ProductVariation2> variations = this.productVariationsListForProductId(productId);
        for (WC_ProductVariation2 pv : variations.values()) {
            if (pv.getSku().equals(sku)) {
                productVariationId = pv.getId();
            }
        }
        return productVariationId;
    }

    /**
     * Rebuilds the variation from local data and sets it published and purchasable when the
     * display setting is 1, private and unpurchasable otherwise, then sends it with the
     * lower-level update. The id from the store's reply, which is null when the reply carried
     * none, is recorded on the SKU and returned in the result.
     */
    private SyncResult productVariationUpdate(HBItem item, ItemSku is, int menuOrder, int inventoryResult) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {
            // Determine if this SKU will be displayed online.
            WC_ProductVariation2 wcpv = new WC_ProductVariation2(this, item, is, inventoryResult);
            if (is.getWooCommerceItemSkuInformation(this.getECommSiteId()).getOnlineStoreConfigurationDisplay().equals(1)) {
                wcpv.setPurchasable(true);
                wcpv.setStatus("publish");
            } else {
                wcpv.setPurchasable(false);
                wcpv.setStatus("private");
            }
            SyncResult updateResult = this.productVariationUpdate(item.getWooCommerceId(this.getECommSiteId()), wcpv, menuOrder);
            syncResult.setId(updateResult.getId());
            syncResult.addNotes(updateResult.getNotes());
            is.updateWooCommerceInformation(this.getECommSiteId(), syncResult.getId());
        }
        return syncResult;
    }

    /**
     * PUTs the variation to products/{productId}/variations/{variation id}. It sets the menu order
     * on the passed object, so the caller's instance is changed. A reply without an id, or an I/O
     * or mapping failure, is reported through the notes only, with no exception and no stack
     * trace.
     */
    private SyncResult productVariationUpdate(Long productId, WC_ProductVariation2 wcpv, int menuOrder) {
        SyncResult syncResult = new SyncResult();
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_VARIATIONS.replace("?", String.valueOf(productId)) + "/" + wcpv.getId();
            try {
                ObjectMapper om = new ObjectMapper();
                wcpv.setMenu_order(menuOrder);
                String bodyString = om.writeValueAsString(wcpv);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).put(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                WC_ProductVariation2 newProductVariation = om2.readValue(json, new TypeReference<WC_ProductVariation2>() {});
                Long wooCommerceProductVariationId = newProductVariation.getId();
                syncResult.setId(wooCommerceProductVariationId);
                if (wooCommerceProductVariationId == null) {
                    syncResult.addNotes("Failed to update Product Variation [wcid=" + wcpv.getId() + "]<br><br>Endpoint Url: " + url + "<br><br>" + json);
                }

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);

                syncResult.addNotes("Failed to update Product Variation [wcid=" + wcpv.getId() + "]<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return syncResult;
    }

    /**
     * Resolves a term in three steps: the cached terms for the attribute, then a fresh fetch of
     * all its terms, then creation through termAdd. The result is cached under its name. Example:
     * a name missing from a stale cache but present in the store is found by the refetch and not
     * created twice. It returns null when the site is not initialized.
     */
    public WC_Term productAttributeTermGetOrCreate(Long attributeId, String termName) throws ExceptionSmokeBasic {
        WC_Term term = null;
        if (this.initialized()) {

            HashMap<String, WC_Term> terms = this.attributeTerms.get(attributeId);
            if (terms != null) {
                term = terms.get(termName);
            }

            if (term == null) {
                terms = this.productAttributeTermsGet(attributeId);
                term = terms.get(termName);
            }

            if (term == null) {
                term = this.termAdd(attributeId, termName);
                LOGGER.info(eCommSite.getName() + " -> Creating Term for Attribute " + attributeId + ": " + termName);
            }
            // terms is non-null here, since productAttributeTermsGet always returns a map when the
            // cache had none.
            terms.put(term.getName(), term);
            this.attributeTerms.put(attributeId, terms);
        }
        return term;
    }

    /**
     * POSTs a new term with termName in its name fields and maps the reply leniently. It returns
     * null when not initialized, and an I/O or mapping failure is rethrown as ExceptionSmokeBasic
     * with the URL.
     */
    private WC_Term termAdd(Long attributeId, String termName) throws ExceptionSmokeBasic {
        WC_Term resultTerm = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_ATTRIBUTE_TERMS.replace("?", attributeId.toString());
            try {
                ObjectMapper om = new ObjectMapper();
                WC_Term termToCreate = new WC_Term(null, termName, termName, termName, null, null);
                String bodyString = om.writeValueAsString(termToCreate);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).post(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                resultTerm = om2.readValue(json, new TypeReference<WC_Term>() {});

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                throw new ExceptionSmokeBasic("Failed to add new item to Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return resultTerm;
    }

    /**
     * Term cache: global attribute id, then term name, then term. It is filled by
     * productAttributeTermsGet and extended by productAttributeTermGetOrCreate.
     */
    private HashMap<Long, HashMap<String, WC_Term>> attributeTerms = new HashMap<>();
    /**
     * Fetches all pages of an attribute's terms, keyed by name so that a later term with the same
     * name replaces an earlier one. The cache entry is overwritten even when some pages failed, so
     * it holds whatever pages succeeded.
     */
    private HashMap<String, WC_Term> productAttributeTermsGet(Long attributeId) {
        HashMap<String, WC_Term> terms = new HashMap<>();
        if (this.initialized()) {
            Integer pageNumber = 1;
            int totalPages = 1;
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_ATTRIBUTE_TERMS.replace("?", attributeId.toString());
            while (pageNumber <= totalPages) {

                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }

                Request request = new Request.Builder().url(httpBuilder.build()).build();
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    if (totalPagesString != null) {
                        try {
                            totalPages = Integer.parseInt(totalPagesString);
                        } catch (NumberFormatException e) {
                        } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                    }
                    String json = response.body().string();
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    List<WC_Term> attributeTerm = om.readValue(json, new TypeReference<List<WC_Term>>() {});
                    for (WC_Term term : attributeTerm) {
                        terms.put(term.getName(), term);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pageNumber++;
            }
            attributeTerms.put(attributeId, terms);
        }
        return terms;
    }

    /**
     * Only the cache is checked before creating. If the instance was built with loadAttributes
     * false, the map starts empty and the first request for each name goes straight to
     * productAttributeAdd. The new attribute is cached under the name the store returns, so later
     * lookups hit only if that equals attributeName.
     */
    public WC_AttributeGlobal productAttributeGetOrCreate(String attributeName) throws ExceptionSmokeBasic {
        WC_AttributeGlobal attribute = null;
        if (this.initialized()) {
            attribute = this.attributes.get(attributeName);
            if (attribute == null) {
                attribute = this.productAttributeAdd(attributeName);
                this.attributes.put(attribute.getName(), attribute);
            }
        }
        return attribute;
    }

    /**
     * POSTs a new global attribute named attributeName and maps the reply leniently. It returns
     * null when not initialized, and an I/O or mapping failure is rethrown as ExceptionSmokeBasic
     * with the URL.
     */
    private WC_AttributeGlobal productAttributeAdd(String attributeName) throws ExceptionSmokeBasic {
        WC_AttributeGlobal resultObject = null;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_ATTRIBUTE;
            try {

                ObjectMapper om = new ObjectMapper();
                WC_AttributeGlobal createObject = new WC_AttributeGlobal(null, attributeName, attributeName, null, false);
                String bodyString = om.writeValueAsString(createObject);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).post(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                resultObject = om2.readValue(json, new TypeReference<WC_AttributeGlobal>() {});

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                throw new ExceptionSmokeBasic("Failed to add new attribute to Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return resultObject;
    }

    /**
     * Collects all pages of global attributes keyed by name; a later attribute with the same name
     * replaces an earlier one. Failed pages are skipped, so the map may be partial. It returns an
     * empty map without a request when not initialized.
     */
    private HashMap<String, WC_AttributeGlobal> productAttributeGet() {
        Integer pageNumber = 1;
        int totalPages = 1;
        HashMap<String, WC_AttributeGlobal> attributes = new HashMap<>();
        if (this.initialized()) {
            while (pageNumber <= totalPages) {

                String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_ATTRIBUTE;
                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }

                Request request = new Request.Builder().url(httpBuilder.build()).build();
                LOGGER.info(eCommSite.getName() + " -> " + url);
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    if (totalPagesString != null) {
                        try {
                            totalPages = Integer.parseInt(totalPagesString);
                        } catch (NumberFormatException e) {
                        } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                    }
                    String json = response.body().string();
                    LOGGER.info(eCommSite.getName() + " -> " + json);
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    List<WC_AttributeGlobal> productAttributes = om.readValue(json, new TypeReference<List<WC_AttributeGlobal>>() {});
                    for (WC_AttributeGlobal pa : productAttributes) {
                        attributes.put(pa.getName(), pa);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pageNumber++;
            }
        }
        return attributes;
    }

    /**
     * Searches products whose SKU is the item id and keeps the first one whose variation list
     * contains every store variation id already stored on the given SKUs. Every other returned
     * product is deleted from the store, whether it is incomplete, has no variation list, or is a
     * later match. Example: stored ids {101, 102}; product A lists [101, 102, 103] and is chosen,
     * B lists [101] and is deleted, C lists [101, 102] after A and is deleted too. The result
     * pairs A's id with its permalink.
     */
    public KeyValuePair productGetBySku(HBItem item, LinkedHashMap<Integer, ItemSku> skus) {
        Integer pageNumber = 1;
        int totalPages = 1;
        KeyValuePair kvp = null;
        if (this.initialized()) {
            while (pageNumber <= totalPages) {

                String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS;
                LOGGER.info(eCommSite.getName() + " -> " + url);
                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }
                // With item null no SKU filter is sent and every product is listed.
                if (item != null) {
                    String sku = String.valueOf(item.getId());
                    httpBuilder.addQueryParameter("sku", sku);
                    LOGGER.info(eCommSite.getName() + " -> QUERY PARAM: sku=" + sku);
                }

                Request request = new Request.Builder().url(httpBuilder.build()).build();
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    if (totalPagesString != null) {
                        try {
                            totalPages = Integer.parseInt(totalPagesString);
                        } catch (NumberFormatException e) {
                        } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                    }
                    String json = response.body().string();
                    LOGGER.info(eCommSite.getName() + " -> " + json);
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    List<WC_Product> products = om.readValue(json, new TypeReference<List<WC_Product>>() {});

                    if (products != null) {

                        HashSet<Long> variationsToFind = new HashSet<>();
                        // skus must be non-null, and every SKU must return store information for
                        // this site, since getWooCommerceId is called on it directly. When no SKU
                        // has a stored id, the set is empty and any product with a non-null
                        // variation list passes.
                        for (ItemSku itemSku : skus.values()) {
                            Long wooCommerceVariationId = itemSku.getWooCommerceItemSkuInformation(this.getECommSiteId()).getWooCommerceId();
                            if (wooCommerceVariationId != null) {
                                variationsToFind.add(wooCommerceVariationId);
                            }
                        }

                        // Check Each Product to validate product has all of the variations I expect
                        ArrayList<WC_Product> productsToRemove = new ArrayList<>();
                        for (WC_Product product : products) {

                            List<Long> variations = product.getVariations();
                            HashSet<Long> variationsInExistingProduct = new HashSet<>();
                            if (variations != null) {

                                boolean correctProduct = true;
                                for (Long variationId : variations) {
                                    variationsInExistingProduct.add(variationId);
                                }

                                for (Long v : variationsToFind) {
                                    if (!variationsInExistingProduct.contains(v)) {
                                        correctProduct = false;
                                    }
                                }

                                // Once kvp is set, later products that also pass are treated as
                                // duplicates and queued for deletion.
                                if (correctProduct && kvp == null) {
                                    kvp = new KeyValuePair(product.getId(), product.getPermalink());
                                } else {
                                    productsToRemove.add(product);
                                }
                            } else {
                                // mark this product as invalid
                                productsToRemove.add(product);
                            }
                        }

                        // Remove products that didn't pass
                        for (WC_Product productToRemove : productsToRemove) {
                            // A failed deletion is logged and the remaining deletions continue.
                            try {
                                this.productDelete(productToRemove.getId());
                            } catch (ExceptionSmokeBasic e) {
                                LOGGER.error(eCommSite.getName() + " -> " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pageNumber++;
            }
        }
        return kvp;
    }

    /**
     * Permanently deletes a product with force=true. Any HTTP response counts as success; only an
     * I/O failure throws, wrapped in ExceptionSmokeBasic with the URL. It returns false when not
     * initialized.
     */
    private boolean productDelete(Long productId) throws ExceptionSmokeBasic {
        boolean success = false;
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + ENDPOINT_PRODUCTS + "/" + productId;
            try {

                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                httpBuilder.addQueryParameter("force", "true");
                Request request = new Request.Builder().url(httpBuilder.build()).delete().build();
                Call call = client.newCall(request);
                call.execute();
                success = true;

            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
                success = false;
                throw new ExceptionSmokeBasic("Failed to delete WC Product #" + productId + " from Online Store.<br><br>Endpoint Url: " + url + "<br><br>" + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Fetches one product by id. The loop runs again only if the reply carries an X-WP-TotalPages
     * value above 1, in which case each later page overwrites product. It returns null when not
     * initialized or when the body cannot be read or mapped.
     */
    public WC_Product productGet(Long wooCommerceId) {
        Integer pageNumber = 1;
        int totalPages = 1;
        WC_Product product = null;
        if (this.initialized()) {
            while (pageNumber <= totalPages) {

                String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS + "/" + wooCommerceId;
                HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                if (pageNumber > 1) {
                    httpBuilder.addQueryParameter("page", String.valueOf(pageNumber));
                }

                Request request = new Request.Builder().url(httpBuilder.build()).build();
                LOGGER.info(eCommSite.getName() + " -> " + url);
                Call call = client.newCall(request);
                try {
                    Response response = call.execute();
                    String totalPagesString = response.headers().get(HEADER_X_WP_TotalPages);
                    if (totalPagesString != null) {
                        try {
                            totalPages = Integer.parseInt(totalPagesString);
                        } catch (NumberFormatException e) {
                        } // we'll only get here in the totally out of the ordinary situation where the service sends back a non-integer for total page count
                    }
                    String json = response.body().string();
                    LOGGER.info(eCommSite.getName() + " -> " + json);
                    ObjectMapper om = new ObjectMapper();
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    product = om.readValue(json, new TypeReference<WC_Product>() {});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pageNumber++;
            }
        }
        return product;
    }

    /**
     * Logs the raw JSON and each product mapped from a single unpaged GET on the products
     * endpoint.
     */
    private void productsListAll() {
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCTS;
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                List<WC_Product> products = om.readValue(json, new TypeReference<List<WC_Product>>() {});

                LOGGER.info(eCommSite.getName() + " -> " + json);

                for (WC_Product p : products) {
                    LOGGER.info(eCommSite.getName() + " -> " + p);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists a product's variations keyed by store id from a single GET with no page or per_page
     * parameter, so only the server's first page is returned. The product id must be non-null,
     * since toString is called on it. Failures leave the map empty.
     */
    private HashMap<Long, WC_ProductVariation2> productVariationsListForProductId(Long wooCommerceProductId) {
        HashMap<Long, WC_ProductVariation2> variations = new HashMap<>();
        if (this.initialized()) {
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_PRODUCT_VARIATIONS.replace("?", wooCommerceProductId.toString());
            LOGGER.info(eCommSite.getName() + " -> " + url);
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String json = response.body().string();

                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                List<WC_ProductVariation2> productVariations = om.readValue(json, new TypeReference<List<WC_ProductVariation2>>() {});

                for (WC_ProductVariation2 p : productVariations) {
                    variations.put(p.getId(), p);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return variations;
    }

    /**
     * Reports the site's configuration directly, without the reachability check and latch used by
     * initialized().
     */
    public boolean isConfigured() {
        return this.eCommSite.isConfigured();
    }

    /**
     * Null until loadBrandsAndProductTypes has run with the site available.
     */
    public WC_Category getCategoryProductType() {
        return this.categoryProductType;
    }

    public WC_Category getCategoryBrand() {
        return this.categoryBrand;
    }

    /**
     * PUTs an order carrying only the id and the new status, then compares the status in the
     * reply. It returns true only when they match, for example requesting "completed" and getting
     * "completed" back; a reply with any other status, or an I/O or mapping failure, returns
     * false. It also returns false without a request when not initialized.
     */
    public boolean orderUpdateStatus(Long wooCommerceId, String status) {
        boolean updated = false;
        if (this.initialized()) {
            LOGGER.info(eCommSite.getName() + " -> UPDATE ORDER #" + wooCommerceId + " TO " + status);
            String url = eCommSite.getWebsiteAddress(true) + WooCommerceAPI.ENDPOINT_ORDERS + "/" + wooCommerceId;
            try {

                ObjectMapper om = new ObjectMapper();
                WC_Order wooOrder = new WC_Order();
                wooOrder.setId(wooCommerceId);
                wooOrder.setStatus(status);
                String bodyString = om.writeValueAsString(wooOrder);
                RequestBody body = RequestBody.create(Utils.MEDIA_TYPE_JSON, bodyString);
                Request request = new Request.Builder().url(url).put(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String json = response.body().string();
                ObjectMapper om2 = new ObjectMapper();
                om2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                WC_Order updatedOrder = om2.readValue(json, new TypeReference<WC_Order>() {});
                LOGGER.info(eCommSite.getName() + " -> ORDER #" + wooCommerceId + " - FUNCTION SETTING STATUS TO " + status + " - NEW STATUS IS " + updatedOrder.getStatus());

                if (updatedOrder != null && updatedOrder.getStatus().equals(status)) {
                    updated = true;
                }
            } catch (IOException e) {
                LOGGER.info(eCommSite.getName() + " -> Endpoint Url: " + url);
                e.printStackTrace();
            }
        }
        return updated;
    }
}
