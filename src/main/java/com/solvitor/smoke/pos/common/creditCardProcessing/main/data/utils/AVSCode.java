/*
 * Maps card address-verification (AVS) result codes to readable meanings and a numeric risk score.
 * Three static maps, filled by load, sort the codes into low, medium and high risk. Every public
 * entry point calls load first, so the maps are ready whether or not an instance was built.
 * getAvsMeaning normalizes the code, searches the maps in low, medium, high order and alerts
 * support when nothing matches. getRisk searches in the same order and returns 0.0, 0.5 or 1.0.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AVSCode
{
    private final static Logger LOGGER = LogManager.getLogger();

    /**
     * Codes here score 0.0 in getRisk. This map is checked first in both lookups, so its entries
     * win over the same key in another map.
     */
    private static HashMap<String, String> avsCodeLookupRiskLow = new HashMap<String, String>();
    /**
     * Scores 0.5. Its keys YYY and YYX also sit in the low map, which is checked first, so those
     * two codes resolve as low risk.
     */
    private static HashMap<String, String> avsCodeLookupRiskMedium = new HashMap<String, String>();
    /**
     * Scores 1.0. It also holds the NA and UNK keys that getAvsMeaning puts in place of missing
     * codes.
     */
    private static HashMap<String, String> avsCodeLookupRiskHigh = new HashMap<String, String>();

    public static final String AVS_RESULT_CODE_UNKNOWN = "UNK";
    /**
     * Meaning that getAvsMeaning returns, and sends to support, when a code is in none of the
     * maps.
     */
    private final static String AVS_RESULT_UNKNOWN = "UNKNOWN AVS RESPONSE. DO NOT SHIP. CALL SUPPORT!";
    /**
     * Compared by exact equality with the avsResult argument. Only this text combined with a null
     * or empty code maps to NA.
     */
    private final static String AVS_RESULT_NO_RESPONSE = "No AVS response (Typically no AVS data sent or swiped transaction)";
    private final static String AVS_RESULT_CODE_NO_RESPONSE = "NA";

    /**
     * Building an instance only triggers load; all lookups are static.
     */
    public AVSCode()
    {
        load();
    }

    /**
     * Fills the maps when any of them is empty, so calls after the first do nothing. Refilling
     * puts the same pairs again, which leaves keys that are already present unchanged.
     */
    private static void load()
    {
        if (avsCodeLookupRiskLow.size() == 0 || avsCodeLookupRiskMedium.size() == 0 || avsCodeLookupRiskHigh.size() == 0)
        {
            avsCodeLookupRiskLow.put("YYY", "Address: Match & 5 Digit Zip: Match");
            avsCodeLookupRiskLow.put("Y", "Address: Match & 5 Digit Zip: Match");
            avsCodeLookupRiskLow.put("YYA", "Address: Match & 5 Digit Zip: Match");
            avsCodeLookupRiskLow.put("YYD", "Address: Match & 5 Digit Zip: Match");
            avsCodeLookupRiskLow.put("YYX", "Address: Match & 9 Digit Zip: Match");
            avsCodeLookupRiskLow.put("X", "Address: Match & 9 Digit Zip: Match");

            avsCodeLookupRiskMedium.put("NYZ", "Address: No Match & 5 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("NYW", "Address: No Match & 9 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("NYW", "Address: No Match & 9 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("W", "Address: No Match & 9 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("YYY", "Address: Match & 5 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("YYX", "Address: Match & 9 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("NYZ", "Address: No Match & 5 Digit Zip: Match");
            avsCodeLookupRiskMedium.put("Z", "Address: No Match & 5 Digit Zip: Match");

            avsCodeLookupRiskHigh.put("YNA", "Address: Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("A", "Address: Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("YNY", "Address: Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("NNN", "Address: No Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("NN", "Address: No Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("N", "Address: No Match & 5 Digit Zip: No Match");
            avsCodeLookupRiskHigh.put("XXW", "Card Number Not On File");
            avsCodeLookupRiskHigh.put("XXU", "Address Information not verified for domestic transaction");
            avsCodeLookupRiskHigh.put("XXR", "Retry / System Unavailable");
            avsCodeLookupRiskHigh.put("R", "Retry / System Unavailable");
            avsCodeLookupRiskHigh.put("U", "Retry / System Unavailable");
            avsCodeLookupRiskHigh.put("E", "Retry / System Unavailable");
            avsCodeLookupRiskHigh.put("XXS", "Service Not Supported");
            avsCodeLookupRiskHigh.put("S", "Service Not Supported");
            avsCodeLookupRiskHigh.put("XXE", "Address Verification Not Allowed For Card Type");
            avsCodeLookupRiskHigh.put("XXG", "Global Non-AVS participant");
            avsCodeLookupRiskHigh.put("G", "Global Non-AVS participant");
            avsCodeLookupRiskHigh.put("C", "Global Non-AVS participant");
            avsCodeLookupRiskHigh.put("I", "Global Non-AVS participant");
            avsCodeLookupRiskHigh.put("YYG", "International Address: Match & Postal: Not Compatible");
            avsCodeLookupRiskHigh.put("B", "International Address: Match & Postal: Not Compatible");
            avsCodeLookupRiskHigh.put("M", "International Address: Match & Postal: Not Compatible");
            avsCodeLookupRiskHigh.put("GGG", "International Address: Match & Postal: Match");
            avsCodeLookupRiskHigh.put("D", "International Address: Match & Postal: Match");
            avsCodeLookupRiskHigh.put("YGG", "International Address: No Compatible & Postal: Match");
            avsCodeLookupRiskHigh.put("P", "International Address: No Compatible & Postal: Match");
            avsCodeLookupRiskHigh.put("NNC", "International Address: Address not verified");
            avsCodeLookupRiskHigh.put(AVS_RESULT_CODE_NO_RESPONSE, AVS_RESULT_NO_RESPONSE);
            avsCodeLookupRiskHigh.put(AVS_RESULT_CODE_UNKNOWN, "AVS Code Unavailble to be retrieved. Verify on Credit Processor Backend.");
        }
    }

    /**
     * avsResult only decides the NA case and is quoted in the support alert. Example: code " Y "
     * trims to "Y", is found in the low map and returns "Address: Match & 5 Digit Zip: Match".
     */
    public static String getAvsMeaning(String avsResultCode, String avsResult)
    {
        load();

        // An empty code with any other avsResult text is not replaced here. It stays "", matches
        // no key and reaches the unknown branch and the support alert.
        if (avsResult != null && avsResult.equals(AVS_RESULT_NO_RESPONSE) && (avsResultCode == null || avsResultCode.length() == 0))
        {
            avsResultCode = AVS_RESULT_CODE_NO_RESPONSE; // No response
        }
        // A null code becomes UNK, which the high map describes as unretrievable. Only non-null
        // codes are trimmed.
        if (avsResultCode == null)
        {
            avsResultCode = AVS_RESULT_CODE_UNKNOWN; // Unknown response
        } else
        {
            avsResultCode = avsResultCode.trim();
        }
        String avsResultMeaning = null;
        // Order matters: YYY and YYX are in both the low and medium maps, so checking low first
        // returns the low entry.
        if (avsCodeLookupRiskLow.containsKey(avsResultCode))
        {
            avsResultMeaning = avsCodeLookupRiskLow.get(avsResultCode);
        } else if (avsCodeLookupRiskMedium.containsKey(avsResultCode))
        {
            avsResultMeaning = avsCodeLookupRiskMedium.get(avsResultCode);
        } else if (avsCodeLookupRiskHigh.containsKey(avsResultCode))
        {
            avsResultMeaning = avsCodeLookupRiskHigh.get(avsResultCode);
        }
        // The caller still gets non-null text. Every call with an unmatched code sends a support
        // message, logs an error and dumps all three maps.
        if (null == avsResultMeaning)
        {
            avsResultMeaning = AVS_RESULT_UNKNOWN;
            String message = "AVS RESULT CODE: '" + avsResultCode + "'\r\nAVS RESULT: '" + avsResult + "'\r\nHB AVS MEANING: '" + avsResultMeaning + "'";
            SmokeUtils.sendTextMessageToSupport("NEW AVS CODE", message);
            LOGGER.error("UNKNOWN AVS -> " + avsResultCode + " - " + avsResult);
            printMaps();
        }
        return avsResultMeaning;
    }

    private static void printMaps()
    {
        Utils.p(LOGGER, "AVS CODES - LOW RISK", avsCodeLookupRiskLow);
        Utils.p(LOGGER, "AVS CODES - MEDIUM RISK", avsCodeLookupRiskMedium);
        Utils.p(LOGGER, "AVS CODES - HIGH RISK", avsCodeLookupRiskHigh);
    }

    /**
     * Unlike getAvsMeaning, the code is neither trimmed nor replaced when null, so " Y " or null
     * match no key and keep the default 1.0. Example: "NYZ" is only in the medium map and gives
     * 0.5; "YYY" hits the low map first and gives 0.0.
     */
    public static double getRisk(String avsCode)
    {
        load();

        double risk = 1.0;
        if (avsCodeLookupRiskLow.containsKey(avsCode))
        {
            risk = 0.0;
        } else if (avsCodeLookupRiskMedium.containsKey(avsCode))
        {
            risk = 0.5;
        } else if (avsCodeLookupRiskHigh.containsKey(avsCode))
        {
            risk = 1.0;
        }
        return risk;
    }
}
