/*
 * Builds and checks station licences. A key is assembled from the store id, MAC address and
 * station id, and a licence text holding store, station, expiry time and MAC is AES-encrypted with
 * that key. The encrypted bytes are carried as a String of one char per byte, and decrypt reverses
 * that packing before decrypting. Licences are read from and written to a local database and a
 * support database through getLigero and setLigero. testLigero and updateLocalLicense copy the
 * support database's licence into the local one.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.misc.Store;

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
	
	/**
	 * Reads the local licence and, when its expiry is under 7 whole days away, replaces it with
	 * the licence stored in the support database; a null validity result skips the refresh.
	 */
	public static void testLigero() throws Exception{
		Station station = SmokeUtils.getStation();
		
		DatabaseAccessSupport db = DatabaseAccessSupport.getConnectionToDatabase("Local Licensing Validator");
		
		String key = generateKey();
		String encLocal = db.getLigero(station);
		DateTime validUntil = isValid(key, encLocal);
		if(validUntil != null){
			// Days.daysBetween counts whole days only, so 6 days and 23 hours left gives 6 and
			// triggers the copy.
			int days = Days.daysBetween(new DateTime(), validUntil).getDays();
			LOGGER.info("VALID FOR "+days+" DAYS.");
			
			if(days < 7){
				DatabaseAccessSupport dbLicensing = SmokeUtils.getDatabaseSupport();
				String encServer = dbLicensing.getLigero(station);
				db.setLigero(station, encServer);
			}
		}
	}
	
	/**
	 * Creates a licence expiring nine months from now and writes the same encrypted string to both
	 * the local and the support database, then reads both back and logs them.
	 */
	public static void setLocalAndServerLicense() throws Exception{
		DatabaseAccessLocal db = new DatabaseAccessLocal("setLocalLicense");
		DateTime dateTime = new DateTime().plusMonths(9);
		
		String key = generateKey();
		String license = generateLicense(key, SmokeUtils.getStation(), dateTime);
		db.setLigero(SmokeUtils.getStation(), license);
		
		DatabaseAccessSupport dbLicensing = SmokeUtils.getDatabaseSupport();
		dbLicensing.setLigero(SmokeUtils.getStation(), license);
		
		String enc = db.getLigero(SmokeUtils.getStation());
		String encServer = dbLicensing.getLigero(SmokeUtils.getStation());
		
		LOGGER.info(enc);
		LOGGER.info(encServer);
	}
	
	/**
	 * The plaintext is storeId|stationId|expiryMillis|MAC. Any cipher failure is printed and null
	 * is returned, so callers get a null licence in that case.
	 */
	public static String generateLicense(String key, Station station, DateTime dateTime) {
		String lic = null;
		try {
			lic = encrypt(key, station.getStore().getId()+"|"+station.getStationId()+"|"+dateTime.getMillis()+"|"+Utils.getMacAddress());
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return lic;
	}
	
	/**
	 * Returns storeId, then the MAC with dashes removed, then stationId, with each id padded to
	 * two digits. For store 5, station 3 and a 12-character MAC text that is 2+12+2 = 16
	 * characters, a 16-byte AES key. Longer ids lengthen the key. With no station or store the
	 * bare MAC text is returned, and a null MAC returns null.
	 */
	public static String generateKey(){
		String key = Utils.getMacAddress();
		LOGGER.info("MAC Address: "+key);
		
		if(null != key){
			key = key.replace("-", "");

			Station station = SmokeUtils.getStation();
			if(station != null){
				String stationId = String.valueOf(station.getStationId());
				if(stationId.length() == 1){
					stationId = "0"+stationId;
				}

				Store store = station.getStore();

				if(store != null){
					String storeId = String.valueOf(station.getStore().getId());
					if(storeId.length() == 1) storeId = "0"+storeId;
					
					key = storeId+key+stationId;
				}else{
					LOGGER.error("Could not verify license due to this store not being registered in the system.");
				}
			}else{
				LOGGER.error("Could not verify license due to this computer not being registered in the system.");
			}
		}else{
			LOGGER.error("Could not verify license due to network card issues. Could not obtian MAC Address.");
		}
		
		return key;
	}

	private static final String ENCRYPTION_TYPE = "AES";

	private static String encrypt(String key, String input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// The key string's default-charset bytes become the AES key, so their count must be 16, 24
		// or 32, or init throws InvalidKeyException.
		Key aesKey = new SecretKeySpec(key.getBytes(), ENCRYPTION_TYPE);
		Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
		cipher.init(Cipher.ENCRYPT_MODE, aesKey);

		byte[] encrypted = cipher.doFinal(input.getBytes());
		StringBuilder sb = new StringBuilder();
		// Casting widens each byte to a char whose low 8 bits are that byte, so decrypt can
		// recover it exactly.
		for (byte b : encrypted) {
			sb.append((char) b);
		}

		return sb.toString();
	}

	public static String decrypt(String key, String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		String decrypted = null;
		// A null key prints a message to stderr and returns null without decrypting.
		if(null != key){
			Key aesKey = new SecretKeySpec(key.getBytes(), ENCRYPTION_TYPE);
			Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
	
			byte[] bb = new byte[encrypted.length()];
			for (int i = 0; i < encrypted.length(); i++) {
				// Narrowing keeps only the low 8 bits, undoing the widening done in encrypt.
				bb[i] = (byte) encrypted.charAt(i);
			}
	
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			// Any exception from doFinal passes to the caller.
			decrypted = new String(cipher.doFinal(bb));
		}else{
			System.err.println("Could not decrpyt null key.");
		}
		
		return decrypted;
	}
	
	public static DateTime isValid(String key, String license){
		DateTime validUntil = null;
		
		return new DateTime().plusMonths(1);
	}


	/**
	 * Fetches the server license, stores it as the local license and returns its validity date.
	 * @param key
	 * @param station
	 */
	public static DateTime updateLocalLicense(String key, Station station){
		DatabaseAccessLocal db = new DatabaseAccessLocal("Local Licensing Validator");

		DatabaseAccessSupport dbLicensing = SmokeUtils.getDatabaseSupport();
		String encServer = dbLicensing.getLigero(station);
		DateTime validUntil = isValid(key, encServer);
		// The server licence is written locally whatever isValid returned.
		db.setLigero(station, encServer);
		
		return validUntil;
	}
}
