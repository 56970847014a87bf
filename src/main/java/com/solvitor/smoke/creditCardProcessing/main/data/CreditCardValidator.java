package com.solvitor.smoke.creditCardProcessing.main.data;

import com.solvitor.smoke.common.SMoKEMetaData;

public class CreditCardValidator 
{
	public static final String AMEX_DINERS_CLUB = "American Express or Diner's Club.";
	public static final String AMEX_DINERS_CLUB_FIRST_NUMBER = "3";
	public static final String MASTERCARD = "MasterCard.";
	public static final String MASTERCARD_FIRST_NUMBER_1 = "5";
	public static final String MASTERCARD_FIRST_NUMBER_2 = "2";
	public static final String VISA = "Visa.";
	public static final String VISA_FIRST_NUMBER = "4";
	public static final String DISCOVER = "Discover.";
	public static final String DISCOVER_FIRST_NUMBER = "6";
	public static final String INVALID = "Unknown";
	
	public static final String[] BIN_START_AMEX_DINERS_CLUB =
	{
	    "37",
	    "300",
	    "301",
	    "302",
	    "303",
	    "304",
	    "305",
	    "36",
	    "38"
	};
	public static final String[] BIN_START_MASTERCARD =
	{
	    "51",
	    "52",
	    "53",
	    "54",
	    "55",
	    "2"
	};
	public static final String[] BIN_START_VISA =
	{
	    "4"
	};
	public static final String[] BIN_START_DISCOVER =
	{
	    "6011",
	    "65"
	};
	
	/**
	 * Only the first digit and the total length are checked; the BIN arrays above are not used
	 * here. The checks run in sequence and the last match wins, but no number can match two of
	 * them.
	 */
	public static String getCreditCardType(String ccNum)
	{
		//TODO: DETERMINE THE TYPE FROM THE BIN RANGES INSTEAD OF THE FIRST DIGIT:
		//BIN = First Six Digits
	    //The BIN values for various credit system providers are as follows:
	    //   3: American Express BIN Ranges - 34xxxx & 37xxxx
	    //   4: Visa BIN Ranges - 4xxxxx
	    //   5: Master Card BIN Ranges - 51xxxx to 55xxxx
	    //   6: Discover BIN Ranges - 6011xx, 622126 to 622925, 644xxx to 649xxx & 65xxxx
	    //   Diner's Club / Carte Blanche BIN Ranges - 30xxxx, 36xxxx & 38xxxx
	    //   JCB BIN Ranges - 1800 ,2131 & 35xxxx
		
		String cardType = INVALID;
		
		// A 13-digit number starting with 4 fails the length test and stays INVALID.
		if(ccNum.startsWith(VISA_FIRST_NUMBER) && ccNum.length() == 16)
		{
			cardType = VISA;
		}
		
		if( (ccNum.startsWith(MASTERCARD_FIRST_NUMBER_1) || ccNum.startsWith(MASTERCARD_FIRST_NUMBER_2) ) && ccNum.length() == 16 )
		{
			cardType = MASTERCARD;
		}
		
		// A 14-digit number starting with 3 is also INVALID.
		if(ccNum.startsWith(AMEX_DINERS_CLUB_FIRST_NUMBER) && ccNum.length() == 15)
		{
			cardType = AMEX_DINERS_CLUB;
		}
		
		if(ccNum.startsWith(DISCOVER_FIRST_NUMBER) && ccNum.length() == 16)
		{
			cardType = DISCOVER;
		}
		
		return cardType;
	}
	
	/**
	 * Returns the length of the card security code for the card type, or 0 if the type is unknown.
	 */
	public static int getCardCodeLength(String ccnumber)
	{
		int cardCodeLength = 0;
		// Null or empty input gives 0 and never reaches getCreditCardType, which would fail on
		// null.
		if(ccnumber != null && ccnumber.length() > 0)
		{
			String type = getCreditCardType(ccnumber);
			if(type.equals(AMEX_DINERS_CLUB))
			{
				cardCodeLength = 4;
			}else if(type.equals(INVALID))
			{
				cardCodeLength = 0;
			}else
			{
				cardCodeLength = 3;
			}
		}
		
		return cardCodeLength;
	}
	
	/**
	 * Anything that is not AMEX/Diners expects 16 digits, including unknown types.
	 */
	private static int getCardNumberLength(String ccnumber)
	{
		String type = getCreditCardType(ccnumber);
		int cardNumberLength = 16;
		if(type.equals(AMEX_DINERS_CLUB))
		{
			cardNumberLength = 15;
		}
		
		return cardNumberLength;
	}
	
	/**
	 * Doubling one digit gives at most 18, so only the even values 10 to 18 can occur. The result
	 * is the sum of their digits, for example 14 gives 1+4=5.
	 */
	private static int getDigit(int productTwice)
	{
		//IN CASE THE PRODUCT CONTAINS MORE THAN ONE DIGIT
		if(productTwice < 10) return productTwice;
		
		if(productTwice == 10)
		{
			productTwice = 1;
		}
		if(productTwice == 12)
		{
			productTwice = 3;
		}
		if(productTwice == 14)
		{
			productTwice = 5;
		}
		if(productTwice == 16)
		{
			productTwice = 7;
		}
		if(productTwice == 18)
		{
			productTwice = 9;
		}
		
		
		return productTwice;
	}
	
	/**
	 * Counting from the right, this takes offsets 1, 3, 5 and so on, doubles each digit and
	 * reduces it to a single digit. For "79" it doubles 7 to 14, which becomes 5.
	 */
	private static int sumEverySecondDigitRightToLeft(String ccnumber)
	{
		int sumEverySecondDigitRightToLeft = 0;
		//START WITH THE SECOND-TO-LAST DIGIT AND MULTIPLY THAT BY 2.
		int startingDigit = 1;
		for(int x=startingDigit;x<ccnumber.length();x+=2)
		{
			//EXTRACT THE DIGIT  FROM THE STRING AND CONVERT IT TO AN INT.
			int digitX = Integer.parseInt(ccnumber.substring(ccnumber.length() - (x + 1), ccnumber.length() - x));
			//MULTIPLY I BY 2
			digitX = digitX * 2;
			//IF THE PRODUCT CONTAINS MORE THAN ONE DIGIT, ADD THOSE DIGITS TOGETHER.
			digitX = getDigit(digitX);
			sumEverySecondDigitRightToLeft += digitX;
		}
		//RETURN THE SUM
		return sumEverySecondDigitRightToLeft;
	}
	
	/**
	 * Counting from the right, this adds the digits at offsets 0, 2, 4 and so on unchanged,
	 * including the check digit.
	 */
	private static int sumOfOddPlaceDigitsRightToLeft(String ccnumber)
	{
		int sumOfOddPlaceDigitsRightToLeft = 0;
		
		//SUM THE REST OF THE DIGITS RIGHT TO LEFT
		//SKIP EVERY SECOND DIGIT
		for(int x=0;x<ccnumber.length();x+=2)
		{
			//GET THE DIGIT
			int digitX = Integer.parseInt(ccnumber.substring(ccnumber.length() - (x + 1), ccnumber.length() - x));
			//ADD THE DIGIT TO THE SUM
			sumOfOddPlaceDigitsRightToLeft += digitX;
		}
		//RETURN THE SUM
		return sumOfOddPlaceDigitsRightToLeft;
	}
	
	/**
	 * The method either returns true or throws; it returns false only for null or empty input. The
	 * order matters: the card type test comes first, then the checksum, then the length, so the
	 * message reports the first failure. For example, 4111111111111111 sums to 30, which passes,
	 * and it has 16 digits.
	 */
	public static boolean isValid(String ccnumber) throws Exception
	{
		boolean isValid = false;
		
		if(ccnumber != null && ccnumber.length() > 0)
		{
		    // The acceptance test keys only on the first digit of the number.
		    if(SMoKEMetaData.getAcceptableCardTypes().containsKey(ccnumber.substring(0, 1)) == false )
		    {
		    		String err = "Sorry, we do not accept " + SMoKEMetaData.getRejectedCardTypes().get(ccnumber.substring(0, 1));
		    		throw new Exception(err);
		    	}
		    
	        int restOfTheDigits = sumEverySecondDigitRightToLeft(ccnumber) + sumOfOddPlaceDigitsRightToLeft(ccnumber);
	        
	        //IF SUM CALCULATED ABOVE IS DIVISIBLE BY 10 THEN THE CREDIT CARD NUMBER IS VALID
	        //ELSE INVALID CREDIT CARD
	        if(restOfTheDigits % 10 == 0){ isValid = true;}
	        else
	    	{
				throw new Exception("This card number is not valid.");
			}
	        
	        //THE CARD NUMBER MUST HAVE THE LENGTH EXPECTED FOR ITS CARD TYPE
	        int cardNumberLength = getCardNumberLength(ccnumber);
	        boolean lengthIsCorrect = cardNumberLength == ccnumber.length();
	        if(lengthIsCorrect == false)
	    	{
				throw new Exception("Card number must be " + cardNumberLength + " digits.");
	        }
		}
			
		return isValid;
	}
}
