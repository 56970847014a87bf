/*
 * Issues, stores and refreshes a per-station license string. generateKey builds an AES key from
 * the store id, the MAC address and the station id. generateLicense encrypts the store id, station
 * id, expiry and MAC with that key, and encrypt and decrypt carry the ciphertext as a string of
 * one char per byte. setLocalAndServerLicense writes a new license to both the local and the
 * global database. testLigero and updateLocalLicense read a stored license, take its expiry from
 * isValid and copy the server value to the local store.
 */
package com.solvitor.smoke.pos.common.licensing;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class Ligero {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final String ENCRYPTION_TYPE = "AES";

    /**
     * Reads the license through the connection opened under the validator name and takes its
     * expiry from isValid. When fewer than seven whole days remain, it replaces that license with
     * the copy held in the global database. Days.daysBetween drops partial days, so 6 days 23
     * hours counts as 6. Nothing is written when isValid returns null.
     */
    public static void testLigero() throws Exception {
        Station station = SmokeUtils.getStation();
        DatabaseAccessGlobal db = DatabaseAccessGlobal.getConnectionToDatabase("Local Licensing Validator");
        String key = generateKey();
        String encLocal = db.getLigero(station);
        DateTime validUntil = isValid(key, encLocal);
        if (validUntil != null) {
            int days = Days.daysBetween(new DateTime(), validUntil).getDays();
            LOGGER.info("VALID FOR "+days+" DAYS.");
            if (days < 7) {
                // Licensing is about to expire overwrite local value with what is on server.
                DatabaseAccessGlobal dbLicensing = SmokeUtils.getDatabaseGlobal();
                String encServer = dbLicensing.getLigero(station);
                db.setLigero(station, encServer);
            }
        }
    }

    /**
     * Writes one freshly issued license string to both the local and the global database. It then
     * reads both copies back and logs them so they can be compared.
     */
    public static void setLocalAndServerLicense() throws Exception {
        DatabaseAccessLocal db = new DatabaseAccessLocal("setLocalLicense");
        DateTime dateTime = new DateTime().plusMonths(9);                               // Grab current time, then get the next 9 months.
        String key = generateKey();
        String license = Ligero.generateLicense(key, SmokeUtils.getStation(), dateTime);
        db.setLigero(SmokeUtils.getStation(), license);                                 // Set local license
        DatabaseAccessGlobal dbLicensing = SmokeUtils.getDatabaseGlobal();
        dbLicensing.setLigero(SmokeUtils.getStation(), license);                        // Set server license

        String enc = db.getLigero(SmokeUtils.getStation());
        String encServer = dbLicensing.getLigero(SmokeUtils.getStation());
        LOGGER.info(enc);
        LOGGER.info(encServer);
    }

    /**
     * Encrypts the text storeId|stationId|expiryMillis|MAC under the given key. For store 3 and
     * station 7 the text starts 3|7|, without the zero padding the key uses. Any cryptographic
     * failure is printed and null is returned, and setLocalAndServerLicense stores whatever comes
     * back.
     */
    public static String generateLicense(String key, Station station, DateTime dateTime) {
        String lic = null;
        try {
            lic = Ligero.encrypt(key, ""+station.getStore().getId()+"|"+station.getStationId()+"|"+dateTime.getMillis()+"|"+Utils.getMacAddress());
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return lic;
    }

    /**
     * Builds the key from the store id, the MAC address of the computer and the station id.
     */
    public static String generateKey() {
        // The key is the zero-padded store id, then the MAC with hyphens removed, then the
        // zero-padded station id. A MAC written as six hyphenated pairs gives 2 + 12 + 2 = 16
        // characters, the length AES-128 takes. Ids of three or more digits lengthen it, and AES
        // accepts only 16-, 24- or 32-byte keys, so other lengths make cipher initialisation throw
        // InvalidKeyException.
        String key = Utils.getMacAddress();
        LOGGER.info("MAC Address: "+key);
        if (null != key) {
            key = key.replace("-", "");
            Station station = SmokeUtils.getStation();
            // When the station or its store is missing, the error is logged and the hyphen-free
            // MAC alone is returned.
            if (station != null) {
                String stationId = String.valueOf(station.getStationId());
                if (stationId.length() == 1) {
                    stationId = "0" + stationId;
                }
                Store store = station.getStore();
                if (store != null) {
                    String storeId = String.valueOf(station.getStore().getId());
                    if (storeId.length() == 1) {
                        storeId = "0" + storeId;
                    }
                    key = storeId + key + stationId;
                } else {
                    LOGGER.error("Could not verify license due to this store not being registered in the system.");
                }
            } else {
                LOGGER.error("Could not verify license due to this computer not being registered in the system.");
            }
        } else {
            LOGGER.error("Could not verify license due to network card issues. Could not obtian MAC Address.");
        }
        return key;
    }

    /**
     * The bare transformation name AES leaves mode and padding to the provider. With the JDK
     * default that is ECB with PKCS5 padding, so a 40-byte text becomes 48 bytes. Key and text are
     * turned into bytes with the platform charset.
     */
    private static String encrypt(String key, String input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Key aesKey = new SecretKeySpec(key.getBytes(), ENCRYPTION_TYPE);
        Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] encrypted = cipher.doFinal(input.getBytes());

        StringBuilder sb = new StringBuilder();
        for (byte b : encrypted) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    /**
     * Undoes encrypt, so the key must be built the same way and the string must hold exactly one
     * char per ciphertext byte. A null key is reported on standard error and yields null. A null
     * ciphertext throws NullPointerException, and a wrong key or altered text usually ends in
     * BadPaddingException.
     */
    public static String decrypt(String key, String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException  {
        String decrypted = null;
        if (null != key) {
            Key aesKey = new SecretKeySpec(key.getBytes(), ENCRYPTION_TYPE);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);

            byte[] encryptedBytes = new byte[encrypted.length()];

            for (int i = 0; i < encrypted.length(); i++) {
                encryptedBytes[i] = (byte) encrypted.charAt(i);
            }

            cipher.init(Cipher.DECRYPT_MODE, aesKey);

            // Decoded with the platform charset, matching the getBytes call in encrypt.
            decrypted = new String(cipher.doFinal(encryptedBytes));
        } else {
            System.err.println("Could not decrpyt null key.");
        }
        return decrypted;
    }

    /**
     * Returns the date the local license is treated as valid until; always one month from now.
     * @return expires
     */
    public static DateTime isValid(String key, String license) {
        DateTime validUntil = null;
        return new DateTime().plusMonths(1);
    }

    /**
     * Fetches the license from the server, stores it locally and returns its expiry.
     * @return Expires time of Local License.
     */
    public static DateTime updateLocalLicense(String key, Station station) {
        DatabaseAccessLocal db = new DatabaseAccessLocal("Local Licensing Validator");
        DatabaseAccessGlobal dbLicensing = SmokeUtils.getDatabaseGlobal();
        String encServer = dbLicensing.getLigero(station);
        // The expiry is taken before the local copy is written, and the server string is stored
        // locally whatever date isValid reports.
        DateTime validUntil = isValid(key, encServer);
        db.setLigero(station, encServer);
        return validUntil;
    }

}
