/*
 * Keeps CRM-wide constants and a small, lazily built cache of two fixed users read from the global
 * database, plus access checks that rely on that cache. getUser fills the USERS map on its first
 * call and then serves every lookup from it. isKosta compares a user's id with ID_KOSTA.
 * canViewBilling builds on isKosta and either returns true or throws ExceptionSmokeBasic.
 * SIGNATURE is a fixed block of HTML held as one literal.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.HashMap;

public class CRMConstants {
	
	/**
	 * Both ids are public, mutable Integer fields rather than final constants. getUser reads them
	 * only when it first builds the cache, so changing them afterwards leaves the cache keyed by
	 * the old ids.
	 */
	public static Integer ID_KOSTA = 0;
	public static Integer ID_MITCH = -2;
	
	/**
	 * Two fixed level codes, 0 and 1. As compile-time int constants they can be used as switch
	 * case labels.
	 */
	public static final int LEVEL_STORE = 0;
	public static final int LEVEL_TASK = 1;
	
	/**
	 * A complete HTML signature built from nested tables, with every style written inline on its
	 * element. It needs no external style sheet to render. Each inner quote is escaped inside the
	 * single literal, so any edit must keep that escaping or the literal stops compiling.
	 */
	public static final String SIGNATURE = "<table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: top;\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"text-align: center;\" class=\"template1__ImageContainer-sc-nmby7a-0 hSusix\"><img src=\"https://pos-vendor.example/wp-content/uploads/2023/03/logo.png\" role=\"presentation\" style=\"display: block; max-width: 128px;\" class=\"image__StyledImage-sc-hupvqm-0 fQKUvi\" width=\"130\"></td></tr></tbody></table></td><td width=\"46\"><div></div></td><td style=\"padding: 0px; vertical-align: middle;\"><h2 color=\"#008081\" style=\"margin: 0px; font-size: 18px; color: rgb(0, 128, 129); font-weight: 600;\" class=\"name__NameContainer-sc-1m457h3-0 hkyYrA\"><span>Alex</span><span>&nbsp;</span><span>Sample</span></h2><p color=\"#008081\" font-size=\"medium\" style=\"margin: 0px; color: rgb(0, 128, 129); font-size: 14px; line-height: 22px;\" class=\"job-title__Container-sc-1hmtp73-0 iJcqpv\"><span>Creator</span></p><p color=\"#008081\" font-size=\"medium\" style=\"margin: 0px; font-weight: 500; color: rgb(0, 128, 129); font-size: 14px; line-height: 22px;\" class=\"company-details__CompanyContainer-sc-j5pyy8-0 bEBXsp\"><span>NOVA - The ONLY Tobacco POS</span></p><table style=\"width: 100%; font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr><tr><td color=\"#008081\" direction=\"horizontal\" style=\"width: 100%; border-bottom: 1px solid rgb(0, 128, 129); border-left: medium none; display: block;\" class=\"color-divider__Divider-sc-1h38qjv-0 dcKmvZ\" width=\"auto\" height=\"1\"></td></tr><tr><td height=\"30\"></td></tr></tbody></table><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/phone-icon-2x.png\" color=\"#008081\" alt=\"mobilePhone\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px; color: rgb(0, 128, 129);\"><a href=\"tel:+1 555-010-0100\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>+1 555-010-0100</span></a></td></tr><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/email-icon-2x.png\" color=\"#008081\" alt=\"emailAddress\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px;\"><a href=\"mailto:info@pos-vendor.example\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>info@pos-vendor.example</span></a></td></tr><tr style=\"vertical-align: middle;\" height=\"25\"><td style=\"vertical-align: middle;\" width=\"30\"><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td style=\"vertical-align: bottom;\"><span color=\"#008081\" width=\"11\" style=\"display: inline-block; background-color: rgb(0, 128, 129);\" class=\"contact-info__IconWrapper-sc-mmkjr6-1 hBHfIp\"><img src=\"https://cdn2.hubspot.net/hubfs/53/tools/email-signature-generator/icons/link-icon-2x.png\" color=\"#008081\" alt=\"website\" style=\"display: block; background-color: rgb(0, 128, 129);\" class=\"contact-info__ContactLabelIcon-sc-mmkjr6-0 dGVIJx\" width=\"13\"></span></td></tr></tbody></table></td><td style=\"padding: 0px;\"><a href=\"//www.pos-vendor.example\" color=\"#008081\" style=\"text-decoration: none; color: rgb(0, 128, 129); font-size: 12px;\" class=\"contact-info__ExternalLink-sc-mmkjr6-2 bibcmr\"><span>www.pos-vendor.example</span></a></td></tr></tbody></table><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr></tbody></table><span style=\"display: block; text-align: left;\"><a target=\"_blank\" rel=\"noopener noreferrer\" href=\"https://www.pos-vendor.example/schedule\" color=\"#008081\" style=\"border-color: rgb(0, 128, 129); border-style: solid; border-width: 6px 12px; display: inline-block; background-color: rgb(0, 128, 129); color: rgb(255, 255, 255); font-weight: 700; text-decoration: none; text-align: center; line-height: 40px; font-size: 12px; border-radius: 3px;\" class=\"cta__CtaButton-sc-sq0d6i-0 SvDt\">Schedule a NOVA Demo</a></span><table style=\"font-size: medium; font-family: Verdana;\" class=\"table__StyledTable-sc-1avdl6r-0 jWJRxL\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr><td height=\"30\"></td></tr></tbody></table><a href=\"https://www.hubspot.com/email-signature-generator?utm_source=create-signature\" target=\"_blank\" rel=\"noopener noreferrer\" style=\"font-size: 12px; display: block; color: rgb(0, 128, 129);\" class=\"viral-link__Anchor-sc-1kv0kjx-0 jtqVXf\"></a></td></tr></tbody></table></td></tr></tbody></table>";
	
	/**
	 * Null means the cache has not been built yet. Once getUser fills it, nothing in this class
	 * clears or reloads it, so later database changes to these users are not seen.
	 */
	private static HashMap<Integer,HBUser> USERS = null;
	
	/**
	 * The first call fetches both users from the global database and caches them; every call then
	 * returns USERS.get(id). The ID_KOSTA user is always put in the map, while the ID_MITCH user
	 * is added only when the database returns a record for it. Any other id returns null. For
	 * example, getUser(-2) returns null when no global record exists for -2.
	 */
	public static HBUser getUser(int id) {
		if(USERS==null) {
			USERS=new HashMap<Integer,HBUser>();
			HBUserGlobal userGlobalKosta = SmokeUtils.getDatabaseGlobal().userGet(ID_KOSTA, -1);
			HBUser kosta = new HBUser(userGlobalKosta);
			// The id is set explicitly so that the map key and the object's id both equal the
			// constant, whatever id the HBUser built from the global record carries.
			kosta.setId(ID_KOSTA);
			USERS.put(kosta.getId(), kosta);
			
			HBUserGlobal userGlobalMitch = SmokeUtils.getDatabaseGlobal().userGet(ID_MITCH, -1);
			// The second user is optional, so a missing record simply leaves it out of the cache
			// and causes no error.
			if(userGlobalMitch!=null) {
				HBUser mitch = new HBUser(userGlobalMitch);
				mitch.setId(ID_MITCH);
				USERS.put(mitch.getId(), mitch);
			}
		}
		return USERS.get(id);
	}
	
	/**
	 * A null user gives false. Otherwise the result is true only when the user's id matches
	 * ID_KOSTA.
	 */
	public static boolean isKosta(HBUser u) {
		boolean kosta = false;
		if(u!=null && u.getId()==CRMConstants.ID_KOSTA) {
			kosta = true;
		}
		return kosta;
	}
	
	/**
	 * There is no path that returns false: the method returns true or throws. A user that does not
	 * match ID_KOSTA gets "Still in development...". For that user, a null store raises "No Store
	 * was passed in.", and a store whose id is null raises the no-linked-account error. For
	 * example, the ID_KOSTA user with a store whose id is 5 gets true. Callers therefore have to
	 * handle the exception, not a false result.
	 */
	public static boolean canViewBilling(HBUser user, CRMLeadStore leadStore) throws ExceptionSmokeBasic {
		boolean viewable = false;
		
		if(isKosta(user)) {
			if(leadStore!=null) {
				if(leadStore.getId()!=null) {
					viewable = true; //A store id is taken to mean an account is linked.
				} else {
					throw new ExceptionSmokeBasic("No SolvitorBAE Account is linked.");
				}
			}else {
				throw new ExceptionSmokeBasic("No Store was passed in.");
			}
		}else {
			throw new ExceptionSmokeBasic("Still in development...");
		}
		
		return viewable;
	}
}
