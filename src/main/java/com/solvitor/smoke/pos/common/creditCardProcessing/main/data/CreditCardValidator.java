package com.solvitor.smoke.pos.common.creditCardProcessing.main.data;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;

public class CreditCardValidator {
	
	final public static String AMEX_DINERS_CLUB = "American Express or Diner's Club.";
	final public static String AMEX_DINERS_CLUB_FIRST_NUMBER = "3";
	final public static String MASTERCARD = "MasterCard.";
	final public static String MASTERCARD_FIRST_NUMBER_1 = "5";
	final public static String MASTERCARD_FIRST_NUMBER_2 = "2";
	final public static String VISA = "Visa.";
	final public static String VISA_FIRST_NUMBER = "4";
	final public static String DISCOVER = "Discover.";
	final public static String DISCOVER_FIRST_NUMBER = "6";
	final public static String INVALID = "Unknown";
	
	final public static String[] BIN_START_AMEX_DINERS_CLUB = {"37", "300", "301", "302", "303", "304", "305", "36",
			"38"};
	final public static String[] BIN_START_MASTERCARD = {"51", "52", "53", "54", "55", "2"};
	final public static String[] BIN_START_VISA = {"4"};
	final public static String[] BIN_START_DISCOVER = {"6011", "65"};
	
	/**
	 * Later checks overwrite earlier ones, so the last matching rule wins; a number that matches
	 * no prefix and length stays INVALID. A null number throws here, since there is no null check.
	 */
	public static String getCreditCardType(String creditCardNumber) {
		String cardType = INVALID;

		// Visa cards are 16 digits and start with a 4.
		if (creditCardNumber.startsWith(VISA_FIRST_NUMBER) && (creditCardNumber.length() == 16))
			cardType = VISA;

		// MasterCards start with a 5, or a 2 and are 16 digits
		if ((creditCardNumber.startsWith("5") || creditCardNumber.startsWith("2"))
				&& (creditCardNumber.length() == 16))
			cardType = MASTERCARD;

		// American Express or Diner's Club start with a 3 and are 15 digits.
		if (creditCardNumber.startsWith(AMEX_DINERS_CLUB_FIRST_NUMBER) && (creditCardNumber.length() == 15))
			cardType = AMEX_DINERS_CLUB;

		// Discover cards start with a 6 and are 16 digits.
		if (creditCardNumber.startsWith("6") && (creditCardNumber.length() == 16))
			cardType = DISCOVER;
				
		return cardType;
	}
	
	public static int getCardCodeLength(String creditCardNumber) {
		int length = 0;
		
		if (creditCardNumber == null || creditCardNumber.length() <= 0)
			return length;
		
		String cardType = getCreditCardType(creditCardNumber);
		
		if (cardType.equals(AMEX_DINERS_CLUB))
			length = 4;
		else if (!cardType.equals(INVALID))
			length = 3;
		
		return length;
	}
	
	/**
	 * Any type other than AMEX_DINERS_CLUB, INVALID included, expects 16 digits.
	 */
	private static int getCardNumberLength(String creditCardNumber) {
		String cardType = getCreditCardType(creditCardNumber);
		
		int expectedCreditCardLength = 16;
		if (cardType.equals(AMEX_DINERS_CLUB))
			expectedCreditCardLength = 15;
		
		return expectedCreditCardLength;
	}

	/**
	 * Only takes a doubled single digit (0 to 18, always even) and replaces it by its digit sum,
	 * e.g. 14 becomes 1 + 4 = 5.
	 */
	private static int getDigit(int digit) {
		if (digit < 10) {
			return digit;
		} else {
			if (digit == 10)
				digit = 1;
			if (digit == 12)
				digit = 3;
			if (digit == 14)
				digit = 5;
			if (digit == 16)
				digit = 7;
			if (digit == 18)
				digit = 9;

			return digit;
		}
	}
	
	// This method iterates over each digit of the card number, right to left  
	// starting with the second digit.
	// The digit is multiplied by 2. If the result is 10 or greater, it is replaced by the sum of its digits.
	// The results are added and the sum is returned.
	private static int sumEverySecondDigitRightToLeft(String ccCheck) {
		// We iterate from right to left, starting at position 1.
		int sum = 0;
		// i counts from the right, so i = 1 is the second digit from the right; substring(len - (i
		// + 1), len - i) picks one character. A non-digit character throws NumberFormatException.
		for (int i = 1; i < ccCheck.length(); i = i + 2) {
			int digit = Integer.parseInt(ccCheck.substring(ccCheck.length() - (i + 1), ccCheck.length() - i));
			digit = digit * 2;
			digit = getDigit(digit);
			sum = sum + digit;
		}

		return sum;
	}
	
	private static int sumOfOddPlaceDigitsRightToLeft(String ccCheck) {
		// We iterate from right to left, starting at position 0.
		int sum = 0;
		// i = 0 is the rightmost check digit, which is added as it is.
		for (int i = 0; i < ccCheck.length(); i = i + 2) {
			int digit = Integer.parseInt(ccCheck.substring(ccCheck.length() - (i + 1), ccCheck.length() - i));
			sum = sum + digit;
		}

		return sum;
	}
	
	/**
	 * Throws instead of returning false for a refused type, a failed checksum or a wrong length;
	 * false comes back only for null or empty input.
	 */
	public static boolean isValid(String creditCardNumber) throws Exception {
		boolean validCreditCardNumber = false;
		
		if (creditCardNumber == null || creditCardNumber.length() <= 0)
			return validCreditCardNumber;
		
		// The first character is the key into the accepted and rejected card-type maps.
		String key = Utils.stringShorten(creditCardNumber, 1);
		
		// reject certain card types
		validCreditCardNumber = SMoKEMetaData.getAcceptableCardTypes().containsKey(key);
		if (!validCreditCardNumber) {
			String err = "Sorry, we do not accept " + SMoKEMetaData.getRejectedCardTypes().get(key);
			throw new Exception(err);
		}
		
		// checked what we should accept above... so now we can run the numbers to make sure it is 
		// a valid account
		validCreditCardNumber = ((sumEverySecondDigitRightToLeft(creditCardNumber) + (sumOfOddPlaceDigitsRightToLeft(creditCardNumber))) % 10) == 0;
		if (!validCreditCardNumber)
			throw new Exception("This card number is not valid.");
		validCreditCardNumber = true;
		
		// now that we know that we like what we see and it is a valid account, lets make sure
		// the length is valid
		int cardNumberLength = getCardNumberLength(creditCardNumber);
		boolean cardNumberLengthValid = cardNumberLength == creditCardNumber.length();
		if (!cardNumberLengthValid)
			throw new Exception("Card number must be " + cardNumberLength + " digits.");
		
		return validCreditCardNumber;
	}


}
