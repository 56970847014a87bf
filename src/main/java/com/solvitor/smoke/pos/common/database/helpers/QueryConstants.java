/*
 * Central store of table names, transaction-type indices and SQL text for the point-of-sale
 * database, all held as static constants with no behaviour. Some queries are complete statements
 * with ? placeholders for parameter binding. Others are prefixes, suffixes or fragments that a
 * caller concatenates, such as an account select plus a where clause, or an item-sales range plus
 * optional filters. The six transaction-type ids index three parallel arrays of table names, so
 * one id selects the matching item, tax and header tables. Fragment order matters: filters go in
 * before any group-by suffix, and ? values bind in the order the fragments were joined.
 */
package com.solvitor.smoke.pos.common.database.helpers;

public class QueryConstants {

    // Table Names
    public static final String TABLE_PAYROLL = "payroll";
    public static final String TABLE_EMPLOYEE_HOURS = "employeehours";
    public static final String TABLE_EMP_CHECK = "empcheck";
    public static final String TABLE_PURCHASE_ORDER = "purchaseorder";
    /**
     * Each of the six line-item tables has a tax table named by appending tax to it. For example,
     * transactionlineitemvoided pairs with transactionlineitemvoidedtax, and accountitem and
     * woocommerceorderlineitem follow the same rule.
     */
    public static final String TABLE_TRANSACTION_LINE_ITEM = "transactionlineitem";
    public static final String TABLE_TRANSACTION_LINE_ITEM_VOIDED = "transactionlineitemvoided";
    public static final String TABLE_TRANSACTION_LINE_ITEM_LAYAWAY = "transactionlineitemlayaway";
    public static final String TABLE_TRANSACTION = "transaction";
    public static final String TABLE_TRANSACTION_VOIDED = "transactionvoided";
    public static final String TABLE_TRANSACTION_LAYAWAY = "transactionlayaway";
    public static final String TABLE_TAB_ITEM = "tabitem";
    public static final String TABLE_ACCOUNT_TRANSACTION_ITEM = "accountitem";
    public static final String TABLE_ONLINE_STORE_TRANSACTION_ITEM = "woocommerceorderlineitem";
    private static final String TABLE_TRANSACTION_ITEM_TAX = "tax";
    public static final String TABLE_TRANSACTION_LINE_ITEM_TAX = "transactionlineitemtax";
    public static final String TABLE_TRANSACTION_LINE_ITEM_VOIDED_TAX = "transactionlineitemvoidedtax";
    public static final String TABLE_ACCOUNT_TRANSACTION_ITEM_TAX = "accountitemtax";
    public static final String TABLE_TAB_ITEM_TAX = "tabitemtax";
    public static final String TABLE_ONLINE_STORE_TRANSACTION_ITEM_TAX = "woocommerceorderlineitemtax";
    public static final String TABLE_LAYAWAY_TRANSACTION_ITEM_TAX = "transactionlineitemlayawaytax";

    // Transaction Type
    public static final int TABLE_TRANSACTION_ID = 0;
    /**
     * Starting from TABLE_TRANSACTION_ID = 0, the six type ids 0 to 5 are positions in the three
     * table arrays below. Their values and the array order must change together.
     */
    public static final int TABLE_TRANSACTION_VOIDED_ID = 1;
    public static final int TABLE_TAB_ID = 2;
    public static final int TABLE_ACCOUNT_TRANSACTION_ID = 3;
    public static final int TABLE_ONLINE_STORE_TRANSACTION_ID = 4;
    public static final int TABLE_TRANSACTION_LAYAWAY_ID = 5;

    // table arrays
    public static final String[] TRANSACTION_ITEM_TABLES = {TABLE_TRANSACTION_LINE_ITEM, TABLE_TRANSACTION_LINE_ITEM_VOIDED, TABLE_TAB_ITEM, TABLE_ACCOUNT_TRANSACTION_ITEM, TABLE_ONLINE_STORE_TRANSACTION_ITEM, TABLE_TRANSACTION_LINE_ITEM_LAYAWAY};
    /**
     * Same order as TRANSACTION_ITEM_TABLES, so one type id picks an item table and its tax table.
     * For example, TABLE_TAB_ID = 2 gives tabitem there and tabitemtax here.
     */
    public static final String[] TRANSACTION_ITEM_TAX_TABLES = {TABLE_TRANSACTION_LINE_ITEM_TAX, TABLE_TRANSACTION_LINE_ITEM_VOIDED_TAX, TABLE_TAB_ITEM_TAX, TABLE_ACCOUNT_TRANSACTION_ITEM_TAX, TABLE_ONLINE_STORE_TRANSACTION_ITEM_TAX, TABLE_LAYAWAY_TRANSACTION_ITEM_TAX};
    /**
     * Only the plain, voided and layaway types have a header table name. Slots 2 to 4, for tab,
     * account and online-store, hold empty strings.
     */
    public static final String[] TRANSACTION_TABLES = {TABLE_TRANSACTION, TABLE_TRANSACTION_VOIDED, "", "", "", TABLE_TRANSACTION_LAYAWAY};

    // Fields
    //Items
    public static String ITEM_FIELD_BARCODE_ITEM_STORE = "barcodeItemStore";
    public static String ITEM_FIELD_BARCODE_BOX_STORE = "barcodeBoxStore";

    public static final String FIELD_MARKUP_TO_MSRP = "markupToMSRP";
    public static final String FIELD_MARKUP_TO_RETAIL = "markupToRetail";

    // Query statements
    //items
    public static final String Q_GET_BRANDS = "select * from brand order by name";
    /**
     * Limits brands to those with at least one cigar row whose active flag is 1. The distinct in
     * the subquery does not change the IN result.
     */
    public static final String Q_GET_BRANDS_WITH_ACTIVE_ITEMS = "select * from brand where brand.id in (select distinct brandid from cigar where active = 1) order by name";
    public static final String Q_GET_ALL_ACTIVE_CIGARS_ID_AND_COST = "select id, cost from cigar where active = 1";

    //accounts
    public static final String Q_GET_ACCOUNTS_PREFIX = "select * from account";
    /**
     * Both names resolve to the bare account select, with no where or order clause of their own.
     */
    public static final String Q_GET_ACCOUNTS = Q_GET_ACCOUNTS_PREFIX;
    public static final String Q_GET_ACCOUNTS_IN_ORDER_OF_BALANCE = Q_GET_ACCOUNTS_PREFIX;
    /**
     * The search queries below append a where clause to the bare account select. The like forms
     * wrap the bound value in % so it matches anywhere in the column.
     */
    public static final String Q_GET_ACCOUNTS_FOR_ACCOUNT_ID = Q_GET_ACCOUNTS + " where accountid like concat('%', ? '%')";
    public static final String Q_GET_ACCOUNTS_FOR_FIRST_NAME = Q_GET_ACCOUNTS + " where firstName like concat('%', ? '%')";
    /**
     * CONCAT_WS joins first and last name with one space, so a search for Ann L can match across
     * the two columns.
     */
    public static final String Q_GET_ACCOUNTS_FOR_NAME = Q_GET_ACCOUNTS + " where CONCAT_WS(\' \', firstName, lastname) LIKE concat('%', ? '%')";
    /**
     * Exact match on the full number, whereas Q_GET_ACCOUNTS_FOR_PHONE_NUMBER_PARTIAL below
     * matches any substring.
     */
    public static final String Q_GET_ACCOUNTS_FOR_PHONE_NUMBER = Q_GET_ACCOUNTS + " where phoneNumber = ?";
    public static final String Q_GET_ACCOUNTS_FOR_PHONE_NUMBER_PARTIAL = Q_GET_ACCOUNTS + " where phoneNumber like concat('%', ? '%')";
    public static final String Q_GET_ACCOUNTS_FOR_EMAIL = Q_GET_ACCOUNTS + " where email like concat('%', ? '%')";
    public static final String Q_GET_ACCOUNTS_FOR_LAST_FOUR_PHONE_NUMBER = Q_GET_ACCOUNTS + " where lastFourPhoneNumber = ?";
    /**
     * None of the account selects above contains an ORDER BY. These arrays hold only column names,
     * in the listed order.
     */
    public static final String[] ACCOUNTS_ORDER_BY_LAST_NAME_THEN_FIRST_NAME = new String[]{"lastName", "firstName"};
    public static final String[] ACCOUNTS_ORDER_BY_CREDIT_LAST_NAME = new String[]{"credit", "lastName"};
    public static final String[] ACCOUNTS_ORDER_BY_MEMBERSHIP_LEVEL_LAST_NAME = new String[]{"membershipLevel", "lastName"};
    /**
     * Prefix and closing parenthesis of an IN list on membershipLevel, with the caller putting the
     * values between them. For example, START plus 1, 2 plus END gives a select ending in
     * membershipLevel in (1, 2).
     */
    public static final String Q_GET_ACCOUNTS_FOR_ACCOUNT_ID_START = "select * from account where membershipLevel in (";
    public static final String Q_GET_ACCOUNTS_FOR_ACCOUNT_ID_END = ")";

    // gift certificate
    public static final String Q_GET_GIFT_CERTIFICATE = "select * from giftcertificate";
    /**
     * Substring match on the certificate id, whereas Q_GET_GIFT_CARD_FOR_ID_EXACT below matches
     * the whole id only.
     */
    public static final String Q_GET_GIFT_CARD_FOR_ID = Q_GET_GIFT_CERTIFICATE + " where id like concat('%', ? '%')";
    public static final String Q_GET_GIFT_CARD_FOR_ID_EXACT = Q_GET_GIFT_CERTIFICATE + " where id = ?";
    public static final String Q_GET_GIFT_CERTIFICATE_ON_TAB_FOR_ID_EXACT = "select * from giftcertificateontab where id = ?";
    public static final String Q_GET_GIFT_CARDS_FOR_ACCOUNT = Q_GET_GIFT_CERTIFICATE + " where accountId = ?";

    /**
     * The leading space lets it be appended straight after a bare select such as
     * Q_GET_GIFT_CERTIFICATE, which ends without one.
     */
    public static final String Q_WHERE_ID = " where id = ?";

    //attributes
    public static final String Q_GET_COLORS = "select * from color";
    public static final String Q_GET_STRENGTHS = "select * from strength";
    public static final String Q_GET_BODIES = "select * from body";
    public static final String Q_GET_SHAPES = "select * from shape";
    public static final String Q_GET_COLORS_FOR_ID = "select * from color where id = ?";
    public static final String Q_GET_STRENGTHS_FOR_ID = "select * from strength where id = ?";
    public static final String Q_GET_BODIES_FOR_ID = "select * from body where id = ?";
    public static final String Q_GET_SHAPES_FOR_ID = "select * from shape where id = ?";
    public static final String Q_SELECT_BRAND_ID = "select id from brand where name = ?";
    public static final String Q_GET_COUNTRIES = "select * from country order by name";
    /**
     * The four link tables each map a cigarId to countryId rows, so one cigar can return several
     * countries per query.
     */
    public static final String Q_GET_COUNTRY = "select countryId from cigarcountry where cigarId = ?";
    public static final String Q_GET_WRAPPER = "select countryId from cigarwrapper where cigarId = ?";
    public static final String Q_GET_BINDER = "select countryId from cigarbinder where cigarId = ?";
    public static final String Q_GET_FILLER = "select countryId from cigarfiller where cigarId = ?";

    //items
    public static final String Q_ITEM_SKU_GET_ID_FROM_BARCODE
            = "select itemskuid from itemskubarcode where barcode = ?";

    /**
     * Joins the sku to its cigar row through itemsku.itemId. It returns the sku id with the
     * cigar's name and inventory flags under fixed aliases.
     */
    public static final String Q_GET_ITEM_SKU_BASIC_FROM_ID
            = "select itemsku.id as itemskuId, cigar.name as name, cigar.doinventory as doinventory, cigar.inventorycomplete as inventorycomplete from itemsku, cigar where cigar.id = itemsku.itemId and itemsku.id = ?";
    public static final String Q_GET_ITEM_FROM_ID
            = "select * from cigar where id = ?";
    public static final String Q_GET_CIGAR_FROM_LOOKUP_ID
            = "select * from cigar where lookupid = ?";
    /**
     * Insert counterparts of the link lookups above. Parameters bind cigarId first, then
     * countryId.
     */
    public static final String Q_INSERT_COUNTRY_LINK = "insert into cigarcountry (cigarId, countryId) values (?,?)";
    public static final String Q_INSERT_FILLER_LINK = "insert into cigarfiller (cigarId, countryId) values (?,?)";
    public static final String Q_INSERT_BINDER_LINK = "insert into cigarbinder (cigarId, countryId) values (?,?)";
    public static final String Q_INSERT_WRAPPER_LINK = "insert into cigarwrapper (cigarId, countryId) values (?,?)";

    //transaction payments
    public static final String Q_INSERT_PAYMENT_MISC = "insert into paymentmisc(transactionpaymentId, refNum, dateOfPayment, notes) values (?, ?, ?, ?)";
    public static final String Q_INSERT_PAYMENT_COMP_EMPLOYEE = "insert into paymentcomp(transactionpaymentId, userId, notes) values (?, ?, ?)";
    public static final String Q_INSERT_PAYMENT_COMP_STORE = "insert into paymentcompstore(transactionpaymentId, userId, notes) values (?, ?, ?)";
    public static final String Q_INSERT_PAYMENT_GIFT_CERTIFICATE = "insert into paymentgiftcertificate(transactionpaymentId, giftcertificateId) values (?, ?)";
    public static final String Q_INSERT_PAYMENT_ACCOUNT = "insert into paymentaccount(transactionpaymentId, accountid) values (?, ?)";


    // comp
    public static final String Q_DECREASE_COMP = "update complimentary set remainingValue = remainingValue - ? where userId = ?";

    // reports

    public static final String Q_SALES_TOTAL_BY_DAY = "select date, " +
            "DATE_FORMAT(date, '%W') , " +
            "sum(total) " +
            "from transaction group by date order by date";

    /**
     * Q_SALES_TOTAL_BY_DAY above gives one row per date with its weekday name from %W. This one
     * instead groups by WEEKDAY, so every Monday in the table folds into one total.
     */
    public static final String Q_SALES_TOTAL_BY_DAY_OF_WEEK = "select DATE_FORMAT(date, '%W') as date, sum(total) as total from transaction group by WEEKDAY(date) order by date";

    /**
     * Totals line items per brand for brand ids 100 to 9998, since both bounds are strict. Extra
     * filters must be appended before Q_SALES_NON_CIGAR_TOTAL_SUFFIX, because GROUP BY has to
     * follow the WHERE clause.
     */
    public static final String Q_SALES_NON_CIGAR_TOTAL = "select sum(transactionlineitem.total), brand.name " +
            "from brand, cigar, transactionlineitem, transaction " +
            "where " +
            "transactionlineitem.pId = transaction.id " +
            "and transactionlineitem.itemId = cigar.id " +
            "and cigar.brandid = brand.id " +
            "and brandid > 99 " +
            "and brandid < 9999";

    /**
     * The leading space keeps it separate from the last condition it is appended to.
     */
    public static final String Q_SALES_NON_CIGAR_TOTAL_SUFFIX = " group by brand.id";

    /**
     * Single total over brand ids below 999, labelled CIGAR PURCHASES in the result.
     */
    public static final String Q_SALES_CIGAR_TOTAL = "select sum(transactionlineitem.total) as 'CIGAR PURCHASES' " +
            "from transactionlineitem, cigar, transaction " +
            "where " +
            "transactionlineitem.pId = transaction.id " +
            "and transactionlineitem.itemId = cigar.id " +
            "and brandid < 999";

    /**
     * Transactions are matched against transactionpayment with a subquery, so a split payment
     * still counts each line item once.
     */
    public static final String Q_PROFIT_TOTAL = "select sum(transactionlineitem.total-coststick) " +
            "from transaction, transactionlineitem, cigar " +
            "where " +
            "transactionlineitem.pId = transaction.id " +
            "and transactionlineitem.itemId = cigar.id " +
            "and transaction.id in (select transactionpayment.transactionid from transactionpayment " +
            "where paymentMethod in (1,2,3,8))";

    /**
     * In Q_PROFIT_TOTAL above, profit per line is its total minus the cigar's coststick. A
     * transaction counts when any one of its payments uses a listed method, even if others do not.
     * This query below sums all payments per method over every date.
     */
    public static final String Q_SALES_PAYMENT_METHOD_BREAKDOWN = "select method, sum(Amount) " +
            "from transactionpayment, transactionpaymenttype where transactionpayment.paymentMethod = transactionpaymenttype.id group by paymentMethod";

    public static final String Q_GET_SALES_BY_BRAND = "select brand.name, sum(transactionlineitem.total) as total " +
            "from transactionlineitem, cigar, brand where cigar.brandid = brand.id and transactionlineitem.itemId = cigar.id and brandid < 999 group by brandid order by total desc";

    /**
     * Same totals as the breakdown above, but ordered by payment method id.
     */
    public static final String Q_GET_SALES_BY_TYPE = "select sum(amount), method " +
            "from transactionpayment, transactionpaymenttype " +
            "where transactionpayment.paymentMethod = transactionpaymenttype.id group by transactionpayment.paymentMethod order by transactionpayment.paymentMethod";

    /**
     * Payments are tied to their transaction so they can be filtered on its date. The bound value
     * must equal transaction.date exactly.
     */
    public static final String Q_GET_SALES_BY_TYPE_FOR_DAY = "select sum(amount), method " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id and transactionpayment.paymentMethod = transactionpaymenttype.id and date = ? group by transactionpayment.paymentMethod order by transactionpayment.paymentMethod";

    /**
     * Both bounds are inclusive, so binding the same date twice gives the same result as
     * Q_GET_SALES_BY_TYPE_FOR_DAY.
     */
    public static final String Q_GET_SALES_BY_TYPE_FOR_RANGE = "select sum(amount), method " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id " +
            "and transactionpayment.paymentMethod = transactionpaymenttype.id " +
            "and date >= ? " +
            "and date <= ? " +
            "group by transactionpayment.paymentMethod order by transactionpayment.paymentMethod";

    /**
     * Counts payment types below 50 except type 3. Q_GET_TOTAL_FOR_DAY_ONLINE selects type 3 on
     * its own, and Q_GET_TOTAL_FOR_DAY_RETAIL_AND_ONLINE includes it, so for one date the first
     * two sum to the third. With no matching payments, SUM returns NULL, not 0.
     */
    public static final String Q_GET_TOTAL_FOR_DAY_RETAIL = "select sum(amount) " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id and transactionpayment.paymentMethod = transactionpaymenttype.id and transactionpaymenttype.id < 50 and transactionpaymenttype.id != 3 and date = ?";

    public static final String Q_GET_TOTAL_FOR_DAY_ONLINE = "select sum(amount) " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id " +
            "and transactionpayment.paymentMethod = transactionpaymenttype.id " +
            "and transactionpaymenttype.id =3 " +
            "and date = ?";

    public static final String Q_GET_TOTAL_FOR_DAY_RETAIL_AND_ONLINE = "select sum(amount) " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id and transactionpayment.paymentMethod = transactionpaymenttype.id and transactionpaymenttype.id < 50 and date = ?";

    /**
     * Half-open range on dateTime. A window from 10:00 to 11:00 leaves out a sale at exactly
     * 11:00, which the next window picks up, so adjacent hours never count a payment twice.
     */
    public static final String Q_GET_TOTAL_FOR_HOUR = "select sum(amount) " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id and transactionpayment.paymentMethod = transactionpaymenttype.id and transactionpaymenttype.id < 50 and dateTime >= ? and dateTime < ?";

    /**
     * One row per date, sorted by total descending, so the first row is the highest-grossing day
     * across all payment types.
     */
    public static final String Q_GET_TOTALS_BY_DAY_IN_ORDER = "select date, sum(amount) as tot " +
            "from transaction, transactionpayment, transactionpaymenttype " +
            "where transactionpayment.transactionId = transaction.id and transactionpayment.paymentMethod = transactionpaymenttype.id group by date order by tot desc";

    /**
     * Counts matching line-item rows rather than summing their quantity. Q_HOOKAH_COUNT below runs
     * the same join and filter.
     */
    public static final String Q_GET_HOOKAH_COUNT_FOR_DATE = "select count(*) " +
            "from transaction, transactionlineitem " +
            "where " +
            "transaction.id = transactionlineitem.pId " +
            "and itemId = 87601 " +
            "and date = ?";

    /**
     * Sales per brand for one date, highest total first. Unlike Q_GET_SALES_BY_BRAND, it applies
     * no brand id limit.
     */
    public static final String Q_GET_SALES_BY_BRAND_FOR_DATE = "select brand.name, sum(transactionlineitem.total) as total " +
            "from transaction, transactionlineitem, cigar, brand " +
            "where transaction.id = transactionlineitem.pId  and transactionlineitem.itemId = cigar.id and cigar.brandid = brand.id and date = ? group by brandid desc order by total desc";

    //accounts
    public static final String Q_GET_ACCOUNT_WITH_DETAILS_BY_DATABASE_ID = "select * from account where id = ?";
    /**
     * Looks up by the account's own accountId column, while the query above uses the row id.
     */
    public static final String Q_GET_ACCOUNT_WITH_DETAILS_BY_ACCOUNT_ID = "select * from account where accountId = ?";
    public static final String Q_GET_ACCOUNT_WITH_DETAILS_BY_PHONE_NUMBER = "select * from account where phoneNumber = ?";

    // Reporting
    public static final String Q_HOOKAH_COUNT = "select count(*) from transactionlineitem, transaction where transaction.id = transactionlineitem.pId and itemId = 87601 and date = ?";

    // delete
    public static final String Q_DELETE_ACCOUNT_PAYMENT = "delete from paymentaccount where transactionpaymentId in (select id from transactionpayment where transactionid = ?)";
    /**
     * Q_DELETE_ACCOUNT_PAYMENT above finds its rows through transactionpayment, so it has to run
     * before this delete. Run afterwards, its subquery would match nothing and the paymentaccount
     * rows would remain.
     */
    public static final String Q_DELETE_TRANSATION_PAYMENT = "delete from transactionpayment where transactionid = ?";
    public static final String Q_DELETE_TRANSACTION = "delete from transaction where id = ?";
    /**
     * Line items point to their transaction through pId, the same link the report joins use.
     */
    public static final String Q_DELETE_TRANSACTION_LINE_ITEM = "delete from transactionlineitem where pId = ?";

    // Membership
    public static final String Q_GET_MEMBERSHIPS = "SELECT * FROM membershiplevel order by level, name";
    /**
     * Discounts for one membership, in productType then unitType order.
     */
    public static final String Q_GET_MEMBERSHIP_DISCOUNTS = "SELECT * FROM membershipdiscount where membershipid = ? order by productType, unitType";
    /**
     * Parameters bind membershipId, productType, unitType and discountLevel, in that order.
     */
    public static final String Q_MEMBERSHIP_DISCOUNT_INSERT =
            "INSERT INTO " +
                    "membershipdiscount(membershipId, productType, unitType, discountLevel) " +
                    "VALUES (?,?,?,?)";

    // Account
    public static final String Q_GET_DISCOUNTS_FOR_ACCOUNT = "select * from accountdiscount where accountId = ? order by productType, unitType";

    // Country
    public static final String SQL_SELECT_COUNTRY_BY_ABBV = "select * from country where abbreviation = ?";
    public static final String SQL_SELECT_ALL_COUNTRIES = "select * from country";

    // BRAND
    public static final String SQL_SELECT_BRAND_ID = "select id from brand where name = ?";

    // key/value attribute inserts
    public static final String Q_INSERT_INSERT_INTO = "insert into ";
    /**
     * Joined around a table name: Q_INSERT_INSERT_INTO plus body plus this gives the same
     * statement shape as Q_INSERT_STRENGTH. The name is concatenated because a ? placeholder
     * cannot stand for a table.
     */
    public static final String Q_INSERT_KEY_VALUE = " (id, value) VALUES (?, ?)";
    public static final String Q_INSERT_STRENGTH = "insert into strength (id, value) VALUES (?, ?)";
    public static final String Q_INSERT_COLOR = "insert into color (id, value) VALUES (?, ?)";

    // Active cigars
    public static final String Q_GET_ACTIVE_CIGARS_WITH_DETAILS = "select cigar.id as itemId, itemsku.id as itemskuId" +
            ", brand.name as brandName, cigar.receiptName as cigarName, barcode, packagingTypeId, itemsPerSku, length, ringgauge, strength, retail, searchTerms, reprintLabel " +
            "from cigar, brand, itemsku, itemskubarcode " +
            "where itemskubarcode.itemskuid = itemsku.id and cigar.brandid = brand.id and cigar.id = itemsku.itemid and cigar.active = 1 ";
    /**
     * Q_GET_ACTIVE_CIGARS_WITH_DETAILS above yields one row per barcode, so a sku with two
     * barcodes appears twice, and its trailing space lets conditions be appended. This query lists
     * active cigars of productType 1 whose sku column is 0.
     */
    public static final String Q_GET_ACTIVE_CIGARS_WITH_NO_SKU = "select id from cigar where active = 1 and productType = 1 and sku = 0";

    // user
    public static final String Q_GET_USER_BY_ID = "select * from user where id = ?";

    // Tab
    public static final String Q_SELECT_TABS = "select * from tab ";
    /**
     * Q_SELECT_TABS above ends in a space so a where clause can follow it. Tab items link to their
     * tab through pId.
     */
    public static final String Q_SELECT_TAB_ITEMS = "select * from tabitem where pId = ?";
    /**
     * Sums quantity, so a tab holding two rows of 3 and 1 gives 4. A tab with no items gives NULL
     * rather than 0.
     */
    public static final String Q_SELECT_TAB_ITEMS_COUNT = "select  sum(quantity)  as c from tabitem where pId = ?";
    public static final String Q_DELETE_TAB_ITEMS = "delete from tabitem where pId = ?";
    public static final String Q_INSERT_TAB_PAYMENT = "insert into tabpayment (tabId, tabpayment) values (?,?)";
    public static final String Q_SELECT_TAB_PAYMENTS = "select tabpayment from tabpayment where tabId = ?";
    /**
     * Counts rows, so a tab with no payments gives 0.
     */
    public static final String Q_SELECT_TAB_PAYMENTS_COUNT = "select count(*) as c from tabpayment where tabId = ?";
    public static final String Q_DELETE_TAB_PAYMENTS = "delete from tabpayment where tabId = ?";
    /**
     * Parameters bind the new empId first, then the tab id.
     */
    public static final String Q_CHANGE_TAB_OWNER = "update tab set empId = ? where id = ?";

    // Hookah
    public static final String Q_GET_HOOKAH_TAB_ITEMS = "select * from hookahstatus where tabid in (select id from tab where closed = 0)";

    /**
     * Account column names for building queries. The last two are SQL expressions, not columns.
     */
    public static final String ACCOUNT_FIELD_ID = "id";
    public static final String ACCOUNT_FIELD_PHONENUMBER = "phonenumber";
    public static final String ACCOUNT_FIELD_WOO_COMMERCE_ID = "wooCommerceId";
    public static final String ACCOUNT_FIELD_FIRST_NAME = "firstName";
    public static final String ACCOUNT_FIELD_LAST_NAME = "lastName";
    public static final String ACCOUNT_FIELD_EMAIL = "email";
    /**
     * Backquoted columns joined with spaces, so first name Ann and last name Lee give Ann Lee.
     */
    public static final String ACCOUNT_FIELD_FULL_NAME = "CONCAT(`firstName`, ' ', `lastName`)";
    /**
     * Puts phone number, first name and last name in one string so one LIKE can match any of them,
     * for example 555 Ann Lee.
     */
    public static final String ACCOUNT_FIELD_PHONENUMBER_OR_FULL_NAME = "CONCAT(`phonenumber`, ' ', `firstName`, ' ', `lastName`)";

    // hookah
    public static String Q_START_HOOKAH_STATUS_TIME = "update hookahstatus set timeStarted = ?, coalCount = 1 where id = ?";

    // item sales
    public static String Q_GET_SALES_FOR_SPECIFIC_ITEM_SKU =
            "select itemId as itemid, sum(quantity) as total from transactionlineitem, transaction where transaction.id = transactionlineitem.pId and transaction.dateTime >= ? and transaction.dateTime <= ? ";

    /**
     * Q_GET_SALES_FOR_SPECIFIC_ITEM_SKU above sums quantity per item between two inclusive
     * dateTime values and has no GROUP BY of its own. Like it, this query ends in a space for
     * appended filters. It returns one row per line item, with the line total under the alias tip
     * and the whole transaction total under totalWithTip.
     */
    public static String Q_GET_ITEM_SALES_FOR_RANGE =
            "select transaction.id as id," +
                    " transaction.dateTime as timestamp," +
                    " transactionlineitem.total as tip," +
                    " transaction.total as totalWithTip," +
                    " transactionlineitem.salesEmployeeId as salesEmployeeId" +
                    " from transaction, transactionlineitem" +
                    " where transaction.id = transactionlineitem.pId" +
                    " and transaction.date >= ?" +
                    " and transaction.date <= ? ";
    /**
     * Each optional filter adds one ?, bound after the two dates in the order appended. Adding the
     * item filter then the employee filter binds start date, end date, item id and employee id.
     */
    public static String Q_GET_ITEM_SALES_FOR_RANGE_PARAM_ITEM_ID = " and transactionlineitem.itemId = ?";
    public static String Q_GET_ITEM_SALES_FOR_RANGE_PARAM_SALES_EMPLOYEE_ID = " and transactionlineitem.salesEmployeeId = ?";
}
