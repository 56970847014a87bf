/*
 * Gathers the access function ids as named int constants that screens pass to SystemAccess. Each
 * field is static final with a constant value, so the Java compiler copies the value into every
 * class that uses it. A changed value therefore reaches those classes only after they are
 * recompiled as well. The ids are int hashes and can fall anywhere in the signed 32-bit range, so
 * negative values are normal. Each id is tied to its constant's name, so renaming a field means
 * giving it a new value and a matching accessfunctions row.
 */
package com.solvitor.smoke.pos.data.user.access;

/**
 * Ids of the access functions that screens check through SystemAccess. Each id is the one its
 * row in accessfunctions carries: the hash of the constant's name, formed the same way as a
 * dialog's function id (SystemAccess.getAccessFunctionIdForString), with the name as systemName.
 * SystemAccess.checkForAccessFunctions reads these fields by reflection.
 */
public class AC
{
	/**
	 * The fields are kept in order of name, which puts the functions of one area next to each
	 * other; keeping that order keeps those groups together.
	 */
	public static final int AC_ACCOUNT_VAULT_LINKS                                                 = -1336797091;
	public static final int AC_COMMISSION_MODIFICATION                                             = 1142691667;
	public static final int AC_COUPON_WORDLIST_ADD                                                 = -350181818;
	public static final int AC_COUPON_WORDLIST_EDIT                                                = 2029384933;
	public static final int AC_DELETE_ITEM_ON_HOLD_FROM_ACCOUNT                                    = 1781675053;
	public static final int AC_DRAWER_CLOSE_REQUIRE_TAG                                            = 1083672392;
	/**
	 * Each _FOR_OTHERS id here is a different number from the id without that suffix, so the two
	 * are separate functions with separate ids.
	 */
	public static final int AC_EDIT_USER_INFORMATION_BASIC                                         = -53392673;
	public static final int AC_EDIT_USER_INFORMATION_BASIC_FOR_OTHERS                              = -716325607;
	/**
	 * Each employee setting has an id of its own rather than one shared id, so each setting is
	 * checked as a separate function.
	 */
	public static final int AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_PAY_RATE_TYPE                 = -359830444;
	public static final int AC_EDIT_USER_INFORMATION_EMPLOYEE_ADJUST_SALARY_WEEK_SETTINGS          = 646809095;
	public static final int AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_RECEIVES_COMMISSION           = -2127189903;
	public static final int AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_REQUIRE_DISCOUNT_REASON       = -1109708193;
	public static final int AC_EDIT_USER_INFORMATION_EMPLOYEE_TOGGLE_SEND_INVOICES                 = 838909140;
	public static final int AC_EDIT_USER_INFORMATION_SENSITIVE                                     = -864027449;
	public static final int AC_EDIT_USER_INFORMATION_SENSITIVE_FOR_OTHERS                          = -650884559;
	public static final int AC_FORCE_OPT_OUT                                                       = 927025329;
	/**
	 * The password and the password hint each have separate VIEW and EDIT ids, so seeing a value
	 * and changing it are checked as two separate functions.
	 */
	public static final int AC_GATEWAY_MERCHANT_ID_EDIT                                            = -1873225361;
	public static final int AC_GATEWAY_PASSWORD_EDIT                                               = -1426287114;
	public static final int AC_GATEWAY_PASSWORD_HINT_EDIT                                          = -1972492202;
	public static final int AC_GATEWAY_PASSWORD_HINT_VIEW                                          = -1971981071;
	public static final int AC_GATEWAY_PASSWORD_VIEW                                               = -1425775983;
	public static final int AC_GATEWAY_USERNAME_EDIT                                               = -642026341;
	public static final int AC_ITEM_ALLOW_TO_CONVERT_ITEM_TO_PROVIDE_RETAIL_AT_TIME_OF_TRANSACTION = -1045460649;
	public static final int AC_ITEM_BARCODE_ADD_MANUFACTURER                                       = 465946909;
	public static final int AC_ITEM_BARCODE_DELETE_BARCODE                                         = -656200806;
	public static final int AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE                                = -902444980;
	public static final int AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED                                 = -640038613;
	public static final int AC_ITEM_VIEW_AVERAGE_COST                                              = -2030516550;
	/**
	 * Increasing and decreasing the quantity on hand have different ids, so each direction is
	 * checked on its own.
	 */
	public static final int AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE                               = -1114124517;
	public static final int AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE                               = -1592408897;
	public static final int AC_ITEM_VIEW_DETAILS_TOGGLE_ITEM_SKU_VIEW                              = -1665700720;
	public static final int AC_ITEM_VIEW_DETAILS_VIEW_COST_MASTER_SKU                              = -668864096;
	public static final int AC_ITEM_VIEW_DETAILS_VIEW_COST_TRANSACTION_SKU                         = -1824365572;
	public static final int AC_ONLINE_STORE_VIEW_TAB                                               = -2141430872;
	/**
	 * There is one id for each state of an order return list, so each list is checked on its own.
	 */
	public static final int AC_ORDER_RETURN_VIEW_PENDING                                           = 2009461790;
	public static final int AC_ORDER_RETURN_VIEW_UNVERIFY                                          = 1915709067;
	public static final int AC_ORDER_RETURN_VIEW_VERIFIED                                          = -145226495;
	/**
	 * These follow the same pattern as the gateway ids, but every value differs from its gateway
	 * counterpart, so the processor checks stand apart from the gateway checks.
	 */
	public static final int AC_PROCESSOR_MERCHANT_ID_EDIT                                          = -1322251871;
	public static final int AC_PROCESSOR_PASSWORD_EDIT                                             = -1189829884;
	public static final int AC_PROCESSOR_PASSWORD_HINT_EDIT                                        = -767945720;
	public static final int AC_PROCESSOR_PASSWORD_HINT_VIEW                                        = -767434589;
	public static final int AC_PROCESSOR_PASSWORD_VIEW                                             = -1189318753;
	public static final int AC_PROCESSOR_USERNAME_EDIT                                             = -405569111;
	/**
	 * Marking a purchase order verified has its own id, separate from the three view ids that
	 * follow.
	 */
	public static final int AC_PURCHASE_ORDERS_MARK_VERIFIED                                       = 1610718529;
	public static final int AC_PURCHASE_ORDERS_VIEW_MANUAL                                         = 1293352359;
	public static final int AC_PURCHASE_ORDERS_VIEW_ORDERED                                        = -603742580;
	public static final int AC_PURCHASE_ORDERS_VIEW_PENDING                                        = -79220810;
	/**
	 * Notes and note groups each have their own add, edit and remove ids, six in all, so groups
	 * and notes are checked separately.
	 */
	public static final int AC_STORE_NOTES_ADD                                                     = -450633272;
	public static final int AC_STORE_NOTES_EDIT                                                    = -1084610141;
	public static final int AC_STORE_NOTES_GROUP_ADD                                               = -263948632;
	public static final int AC_STORE_NOTES_GROUP_EDIT                                              = 407646403;
	public static final int AC_STORE_NOTES_GROUP_REMOVE                                            = 1279388925;
	public static final int AC_STORE_NOTES_REMOVE                                                  = 1739927005;
	/**
	 * Each payment option has its own id, so card on file is checked separately for the CNP and
	 * retail cases.
	 */
	public static final int AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_CNP                         = -1658398522;
	public static final int AC_TRANSACTION_PAYMENT_OPTION_CARD_ON_FILE_RETAIL                      = 79746530;
	public static final int AC_TRANSACTION_PAYMENT_OPTION_CREDIT_CNP                               = -41680302;
	public static final int AC_TRANSACTION_TAB_NOTES_ADD                                           = 453978107;
	public static final int AC_TRANSACTION_TAB_NOTES_VIEW                                          = 1189049963;
	public static final int AC_TRANSACTION_VIEW_COST_AND_PROFIT                                    = -1176387774;
	public static final int AC_VIEW_USER_INFORMATION_BASIC                                         = -1212842012;
	public static final int AC_VIEW_USER_INFORMATION_BASIC_FOR_OTHERS                              = 295609076;
	public static final int AC_VIEW_USER_INFORMATION_SENSITIVE                                     = 1619535692;
	public static final int AC_VIEW_USER_INFORMATION_SENSITIVE_FOR_OTHERS                          = 345557644;
	/**
	 * Unlocking a verified invoice has an id apart from the view ids, so being able to see
	 * verified invoices does not come from this check.
	 */
	public static final int AC_WHOLESALE_INVOICE_UNLOCK_VERIFIED                                   = -819800973;
	public static final int AC_WHOLESALE_INVOICE_VIEW_ORDERED                                      = 1777289123;
	public static final int AC_WHOLESALE_INVOICE_VIEW_PENDING                                      = -1993156403;
	public static final int AC_WHOLESALE_INVOICE_VIEW_VERIFIED                                     = 327661106;
}
