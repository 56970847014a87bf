/*
 * Runs a reverse-and-add experiment. Each starting number is repeatedly added to its digit
 * reversal in BigInteger arithmetic until the sum is a palindrome, the attempt cap is reached, or
 * the reversal cannot be parsed. The constructor times one run and logs the elapsed milliseconds.
 * The range is expanded into an int array and walked by the array overload of addReverseNumbers.
 * That overload calls addReverseNumbersNull for each step, which in turn relies on getReversedInt.
 * A separate path checks i*i against an incremental square formula.
 */
package com.peltaNix;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestPalindromNumbersAddingReverse {
	private static final Logger LOGGER = LogManager.getLogger();
	
	private HBUser user = null;
	private DatabaseAccessLocal db = null;
	private DatabaseAccessGlobal dbSupport = null;
	private int[] BAD_NUMBERS_0_TO_25000 = {196,295,394,493,592,689,691,788,790,879,887,978,986,1495,1497,1585,1587,1675,1677,1765,1767,1855,1857,1945,1947,1997,2494,2496,2584,2586,2674,2676,2764,2766,2854,2856,2944,2946,2996,3493,3495,3583,3585,3673,3675,3763,3765,3853,3855,3943,3945,3995,4079,4169,4259,4349,4439,4492,4494,4529,4582,4584,4619,4672,4674,4709,4762,4764,4799,4852,4854,4889,4942,4944,4979,4994,5078,5168,5258,5348,5438,5491,5493,5528,5581,5583,5618,5671,5673,5708,5761,5763,5798,5851,5853,5888,5941,5943,5978,5993,6077,6167,6257,6347,6437,6490,6492,6527,6580,6582,6617,6670,6672,6707,6760,6762,6797,6850,6852,6887,6940,6942,6977,6992,7059,7076,7149,7166,7239,7256,7329,7346,7419,7436,7491,7509,7526,7581,7599,7616,7671,7689,7706,7761,7779,7796,7851,7869,7886,7941,7959,7976,7991,8058,8075,8079,8089,8148,8165,8169,8179,8238,8255,8259,8269,8328,8345,8349,8359,8418,8435,8439,8449,8490,8508,8525,8529,8539,8580,8598,8615,8619,8629,8670,8688,8705,8709,8719,8760,8778,8795,8799,8809,8850,8868,8885,8889,8899,8940,8958,8975,8979,8989,8990,9057,9074,9078,9088,9147,9164,9168,9178,9237,9254,9258,9268,9327,9344,9348,9358,9417,9434,9438,9448,9507,9524,9528,9538,9597,9614,9618,9628,9687,9704,9708,9718,9777,9794,9798,9808,9867,9884,9888,9898,9957,9974,9978,9988,9999,10538,10553,10563,10577,10583,10585,10638,10653,10663,10668,10697,10715,10728,10735,10746,10748,10783,10785,10787,10788,10821,10843,10877,10883,10933,10963,10965,10969,10977,10983,10985,11528,11543,11553,11567,11573,11575,11628,11643,11653,11658,11687,11705,11718,11725,11736,11738,11773,11775,11777,11778,11811,11833,11867,11873,11898,11923,11953,11955,11959,11967,11973,11975,12097,12297,12393,12518,12533,12543,12557,12563,12565,12618,12633,12643,12648,12677,12708,12715,12726,12728,12763,12765,12767,12768,12793,12797,12801,12823,12857,12863,12888,12898,12913,12943,12945,12949,12957,12963,12965,13087,13097,13197,13287,13383,13392,13393,13397,13508,13523,13533,13547,13553,13555,13596,13597,13608,13623,13633,13638,13667,13694,13705,13716,13718,13753,13755,13757,13758,13783,13787,13813,13847,13853,13878,13888,13903,13933,13935,13939,13947,13953,13955,13997,14077,14087,14096,14097,14187,14197,14277,14297,14373,14382,14383,14387,14397,14513,14523,14537,14543,14545,14586,14587,14613,14623,14628,14657,14684,14698,14706,14708,14743,14745,14747,14748,14773,14777,14803,14837,14843,14868,14878,14897,14923,14925,14929,14937,14943,14945,14987,14995,15067,15077,15086,15087,15177,15187,15267,15287,15297,15363,15372,15373,15377,15387,15393,15503,15513,15527,15533,15535,15576,15577,15597,15603,15613,15618,15647,15674,15688,15733,15735,15737,15738,15763,15767,15827,15833,15858,15868,15887,15913,15915,15919,15927,15933,15935,15977,15985,16057,16067,16076,16077,16167,16177,16257,16277,16287,16353,16362,16363,16367,16377,16383,16503,16517,16523,16525,16566,16567,16587,16597,16603,16608,16637,16664,16678,16723,16725,16727,16728,16753,16757,16797,16817,16823,16848,16858,16877,16903,16905,16909,16917,16923,16925,16967,16975,16999,17047,17057,17066,17067,17157,17167,17190,17247,17267,17277,17292,17297,17343,17352,17353,17357,17367,17373,17498,17507,17513,17515,17556,17557,17577,17587,17597,17627,17654,17668,17697,17713,17715,17717,17718,17743,17747,17787,17807,17813,17838,17848,17867,17897,17907,17913,17915,17957,17965,17989,18037,18047,18056,18057,18096,18097,18147,18157,18180,18194,18237,18257,18267,18282,18287,18333,18342,18343,18347,18357,18363,18488,18497,18503,18505,18546,18547,18567,18577,18587,18596,18597,18598,18617,18644,18658,18687,18697,18703,18705,18707,18708,18733,18737,18777,18797,18798,18803,18828,18838,18857,18887,18897,18903,18905,18947,18955,18979,19027,19037,19046,19047,19086,19087,19098,19137,19147,19170,19184,19227,19247,19257,19272,19277,19323,19332,19333,19337,19347,19353,19397,19478,19487,19495,19536,19537,19557,19567,19577,19586,19587,19588,19591,19607,19634,19648,19677,19687,19723,19727,19767,19787,19788,19792,19793,19797,19818,19828,19847,19877,19887,19893,19937,19945,19969,19998,20359,20459,20537,20552,20562,20576,20582,20584,20637,20652,20662,20667,20696,20714,20727,20734,20745,20747,20782,20784,20786,20787,20820,20842,20876,20882,20932,20962,20964,20968,20976,20982,20984,21349,21449,21527,21542,21552,21566,21572,21574,21627,21642,21652,21657,21686,21704,21717,21724,21735,21737,21772,21774,21776,21777,21810,21832,21866,21872,21897,21922,21952,21954,21958,21966,21972,21974,22096,22296,22339,22392,22439,22517,22532,22542,22556,22562,22564,22617,22632,22642,22647,22676,22707,22714,22725,22727,22762,22764,22766,22767,22792,22796,22800,22822,22856,22862,22887,22897,22912,22942,22944,22948,22956,22962,22964,23086,23096,23196,23286,23329,23382,23391,23392,23396,23429,23507,23522,23532,23546,23552,23554,23595,23596,23607,23622,23632,23637,23666,23693,23704,23715,23717,23752,23754,23756,23757,23782,23786,23812,23846,23852,23877,23887,23902,23932,23934,23938,23946,23952,23954,23996,24076,24086,24095,24096,24186,24196,24276,24296,24319,24372,24381,24382,24386,24396,24419,24512,24522,24536,24542,24544,24585,24586,24612,24622,24627,24656,24683,24697,24705,24707,24742,24744,24746,24747,24772,24776,24802,24836,24842,24867,24877,24896,24922,24924,24928,24936,24942,24944,24986,24994};
	
	String folder = "My Drive 2";
	
	public TestPalindromNumbersAddingReverse() {
		int min = 1;
		int max = 2137483647;
		int numberCount = max - min + 1;
		Integer attempts = 1_000_000;
		attempts = 50000;
		
		long start = System.currentTimeMillis();
		// Checks the single start value 10911 (min equals max) with a cap of 76 additions and
		// per-step logging, so the timing covers one number only.
		addReverseNumbers(10911, 10911, 76, true);
		long end = System.currentTimeMillis();
		
		long diff = end - start;
		LOGGER.info(diff + " milliseconds");
	}
	
	/**
	 * Builds the whole range as boxed Integers and counts how many values give the same square by
	 * plain multiplication and by findSquare; the count covers only the values the list managed to
	 * hold.
	 */
	private void findSquares(int min, int max) {
		Collection<Integer> numbers = createArrayList(min, max);
		
		int success = 0;
		for(Integer i : numbers) {
			// For i above 46340 this wraps in int, but findSquare wraps the same way modulo 2^32,
			// so the two results still agree.
			int squareEasy = i * i;
			int squareCalculated = findSquare(i);
			if(squareEasy != squareCalculated) {
				LOGGER.info("WIERD ===> " + i);
			}else {
				success++;
			}
		}
		LOGGER.info("SUCCESS SQUARED -> " + success);
	}
	
	/**
	 * Fills a dense array with min..max in order, for example (3, 5) gives {3, 4, 5}; min equal to
	 * max gives one element.
	 */
	private int[] createIntegerArray(int min, int max) {
		int numberCount = max - min + 1;
		int[] numbers = new int[numberCount];
		
		int i = 0;
		while(min <= max) {
			numbers[i++] = min++;
		}
		
		return numbers;
	}
	
	/**
	 * Boxes every value from min to max. If the heap runs out, the OutOfMemoryError is caught and
	 * the partial list is returned, so callers can get fewer numbers than requested.
	 */
	private Collection<Integer> createArrayList(int min, int max) {
		Collection<Integer> numbers = new ArrayList<>();
		
		try{
			while(min <= max) {
				numbers.add(min++);
			}
		}catch(OutOfMemoryError ex) {
			LOGGER.info("OUT OF SPACE. MADE IT TO " + min + " | TOTAL NUMBERS = " + numbers.size());
		}
		
		return numbers;
	}
	
	private Collection<Integer> createArrayList(int[] array){
		return Utils.convertPrimitiveArrayToCollection(array);
	}
	
	/**
	 * Adapter from a range to the array-based loop; attemptsMax and outputAll pass through
	 * unchanged.
	 */
	private void addReverseNumbers(int min, int max, Integer attemptsMax, boolean outputAll) {
		int[] numbers = createIntegerArray(min, max);
		addReverseNumbers(numbers, attemptsMax, outputAll);
	}
	
	/**
	 * For each number, counts the additions needed to reach a palindrome. It records numbers that
	 * hit the cap or a failed reversal in failed, and remembers the first number with the strictly
	 * highest successful count.
	 */
	private void addReverseNumbers(int[] numbers, Integer attemptsMax, boolean outputAll) {
		ArrayList<Integer> failed = new ArrayList<>();

		String maxString = "UNKNOWN";
		int maxCount = 0;
		
		for(int i : numbers) {
			boolean palindrome = false;
			int attempts = 0;
			// The starting value itself is never tested as a palindrome, so attempts is at least 1
			// even for an input like 121.
			BigInteger result = BigInteger.valueOf(i);
			while(!palindrome) {
				attempts++;
				result = addReverseNumbersNull(attempts, result, outputAll);
				
				// A null sum means the reversal could not be parsed, so the number is recorded as
				// failed and no further steps are tried.
				if(result == null) {
					failed.add(i);
					break;
				}
				
				if(Utils.isPalindrome(result)) {
					palindrome = true;
					// The strict comparison keeps the earlier number when two numbers need the
					// same count.
					if(attempts > maxCount) {
						maxCount = attempts;
						maxString = "NUMBER = " + i + " | MOST ATTEMPTS WITH SUCCESS = " + attempts + " | RESULT = " + result;
					}
				}
				
				// Progress line for long runs, reached only when the cap is null or at least
				// 10000.
				if(attempts % 10000 == 0) LOGGER.info("NUMBER = " + i + " | ATTEMPTS = " + attempts);
				
				// A null cap lets the loop run until a palindrome or an unparseable reversal. With
				// the constructor's cap of 76, the 76th addition is the last one tried.
				if(attemptsMax != null && attempts >= attemptsMax) {
					failed.add(i);
					break;
				}
			}
			
			if(palindrome) {
				if(outputAll) LOGGER.info("NUMBER = " + i + " | ATTEMPTS = " + attempts + " | RESULT = " + result + " PALINDROME!!!!!!");
			}else {
				LOGGER.error("NUMBER = " + i + " | ATTEMPTS = " + attempts + " | RESULT = " + result);
			}
		}
		
		LOGGER.info("The highest attempt count that was successful was for " + maxString);
		
		// Joins the failed numbers with a comma after each one, trailing comma included, and gives
		// an empty string when none failed.
		String s = "";
		for(Integer f : failed) {
			s += f + ",";
		}
		LOGGER.info("There were " + failed.size() + " numbers never went to a palindrome after " + attemptsMax + " attempts...");
		LOGGER.info(s);
	}
	
	// (n-1)^2 + (n-1) + n == n^2
	private Integer findSquare(int inputInt) {
		// Worked example for 5: oneLess is 4, so the result is 16 + 4 + 5 = 25.
		int oneLess = inputInt - 1;
		int oneLessSquared = oneLess * oneLess;
		return oneLessSquared + oneLess + inputInt;
	}
	
	/**
	 * Performs one step, adding the input to its reversal. The step is logged when outputAll is
	 * set, even when the reversal failed and the result is null.
	 */
	private BigInteger addReverseNumbersNull(int attemptCount, BigInteger inputInteger, boolean outputAll) {
		BigInteger result = null;
		BigInteger reverseInt = getReversedInt(inputInteger);
		if(reverseInt != null) {
			result = inputInteger.add(reverseInt);
		}
		if(outputAll) LOGGER.info("ATTEMPT " + attemptCount + " -> " + inputInteger + " + " + reverseInt + " = " + result);
		return result;
	}
	
	private BigInteger getReversedInt(BigInteger i) {
		String reversed = Utils.reverseString(String.valueOf(i));
		BigInteger reversedInt = null;
		// The BigInteger constructor throws NumberFormatException on text that is not a valid
		// integer. That case is turned into a null return, which the caller treats as a failed
		// number.
		try {
			reversedInt = new BigInteger(reversed);
		}catch(NumberFormatException ex) {
			LOGGER.error("Input Integer: " + i + ". Reversed Integer is too large to be an Integer Object. Contact Support! ERR-185");
		}
		return reversedInt;
	}
	
	public static void main(String[] args) {
		new TestPalindromNumbersAddingReverse();
	}
}
