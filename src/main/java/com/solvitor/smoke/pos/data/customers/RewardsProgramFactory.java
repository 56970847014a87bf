/*
 * Keeps a static, lazily loaded cache of rewards programs, their active subset, the default
 * program id and the coupon word list. Each public getter calls load(), which fetches only what is
 * still null, while the reload methods clear what they name and fetch it again. The default is the
 * program flagged default, else the active program with id 1, else 0 for no rewards program.
 * getCouponForAccount turns a program's settings into a loyalty coupon, with a code drawn from the
 * cached word list.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.smsModule.data.SMSRewardCoupon;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class RewardsProgramFactory {

    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Used as the default id when no program qualifies; no program with this id is expected, so
     * getDefaultRewardsProgram then returns null.
     */
    public static final int REWARDS_PROGRAM_NO_REWARDS=0;    
    
    /** OG == "Original" **/
    private static final int REWARDS_PROGRAM_OG=1;
    
    /**
     * Null means not loaded yet; load tests this to decide whether to fetch.
     */
    private static LinkedHashMap<Integer, RewardsProgram> rewardsPrograms=null;
    private static LinkedHashMap<Integer, RewardsProgram> rewardsProgramsActiveOnly=new LinkedHashMap<>();
    
    /**
     * A reload does not clear this, so a fallback value stays until a program flagged default
     * replaces it.
     */
    private static Integer defaultRewardsProgram=null;
    
    /** Words used for coupon codes. **/
    private static LinkedList<String> wordList=null;
    
    private static DatabaseAccessLocal database=null;
    
    /**
     * The shared database handle is looked up once and then reused.
     */
    private static DatabaseAccessLocal getDB(){
    	if(database==null){
    		database=SmokeUtils.getDB();
    	}
    	return database;
    }
    
    public static void reloadRewardsProgram(){
    	load(null,true,false);
    }
    
    public static void reloadWordList(){
    	load(null,false,true);
    }
    
    /**
     * The splash screen's database is used when a splash is given, otherwise the shared one.
     */
    public static void reloadRewardsProgramAndWordList(SplashScreen splash){
    	DatabaseAccessLocal db=null;
    	if(splash!=null){
    		splash.setTask("Loading Rewards Program...");
    		db=splash.getDb();
    	}
    	load(db,true,true);
    }
    
    private static void load(){
    	load(null,false,false);
    }
    
    /**
     * The db argument serves this call only and is not cached.
     */
    private static void load(DatabaseAccessLocal db, boolean reloadReward, boolean reloadWord){
    	if(db==null){
    	    db=getDB();
    	}
    	if(reloadReward){
    		LOGGER.info("Reloading Rewards Program");
    		rewardsPrograms=null;
    		rewardsProgramsActiveOnly=new LinkedHashMap<>();
    	}
    	if(rewardsPrograms==null){
    		LOGGER.info("Loading Rewards Program");
    		rewardsPrograms=db.rewardsProgramLoad();
    		LOGGER.info("Loading Default Rewards Program");
    		//Firstly load the database recommended program.
    		for(RewardsProgram rw:rewardsPrograms.values()){
    			// If several programs are flagged default, the last one in map order wins, even an
    			// inactive one.
    			if(rw.isDefault()){
    				defaultRewardsProgram=rw.getId();
    			}
    			if(rw.isActive()){
    				rewardsProgramsActiveOnly.put(rw.getId(),rw);
    			}
    		}
    		//If this isn't selected, let's load the original rewards program.
    		if(defaultRewardsProgram==null){
    			LOGGER.info("Loading Default Rewards Program - ORIGINAL");
	    		for(RewardsProgram rw:rewardsProgramsActiveOnly.values()){
	    			// Only active programs are checked for the id 1 fallback.
	    			if(rw.getId()==RewardsProgramFactory.REWARDS_PROGRAM_OG){
	    				defaultRewardsProgram=REWARDS_PROGRAM_OG;
	    			}
	    		}
    		}
    		//If NONE of these is selected, we'll just go with NO rewards program.
	    	if(defaultRewardsProgram==null){
    			LOGGER.info("Loading Default Rewards Program - NO PROGRAM");
	    		defaultRewardsProgram=REWARDS_PROGRAM_NO_REWARDS;
	    	}	    	
    	}
    	if(reloadWord){
        	LOGGER.info("Reloading Word List");
        	wordList=null;
        }
        if(wordList==null){
        	LOGGER.info("Loading Word List");
        	wordList=db.couponWordListGet(null);
        }
    }
    
    public static RewardsProgram getRewardsProgram(int id){
    	load();
    	// Null for an id that is not loaded.
    	return rewardsPrograms.get(id);
    }
    
    public static LinkedHashMap<Integer, RewardsProgram> getRewardsPrograms(boolean activeOnly){
    	load();
    	if(activeOnly){
        	// The cached map itself is returned, so a caller's changes alter the cache.
        	return rewardsProgramsActiveOnly;
    	}
    	return rewardsPrograms;
    }
    
    public static LinkedHashMap<Integer, RewardsProgram> getRewardsPrograms(){
    	load();
    	//We only return the list of Rewards Programs that are active!
    	return rewardsProgramsActiveOnly;
    }
    
    public static RewardsProgram getDefaultRewardsProgram(){
    	load();
    	// Null when the default is inactive or is the no-rewards id.
    	return rewardsProgramsActiveOnly.get(defaultRewardsProgram);
    }
    
    public static Integer getDefaultRewardsProgramId(){
    	load();
    	return defaultRewardsProgram;
    }
    
    public static LinkedList<String> getWordList(){
        load();
    	return wordList;
    }
    
    /**
     * Does not call load, so programs must already be loaded; it stores every program's flag, then
     * reloads from the database.
     */
    public static void setDefault(int id){
    	for(RewardsProgram rw:rewardsPrograms.values()){
    		if(rw.getId().equals(id)){
    			rw.setDefaultProgram(true);
    			defaultRewardsProgram=id;
    		}else{    			
    			rw.setDefaultProgram(false);
    		}
    		rw.updateOrInsert(getDB());
    	}
    	reloadRewardsProgram();
    }
    
    public static String getSampleTextForCoupon(HBAccount account, Coupon c, String couponText){
    	// Changes the coupon passed in, and builds the text with MMS off.
    	c.setCouponTextForTest(couponText);
    	SMSRewardCoupon rewardCoupon=new SMSRewardCoupon(account,c,false);
    	return rewardCoupon.getMessage();
    }
    
    /**
     * Reads wordList without calling load, so the word list must already be loaded; the coupon is
     * not saved. With 2 start days and 30 days until expiry, it runs from the start of business
     * day +2 to the end of business day +32, and with no expiry set, end stays null.
     */
    public static Coupon getCouponForAccount(RewardsProgram rp,HBAccount account){
    	Coupon coupon=null;
    	DateTime thisBusinessDay=SmokeUtils.getDayForReporting();
    	DateTime start=Utils.getStartOfDayForDate(thisBusinessDay.plusDays(rp.getRewardCouponStartDays()));
    	DateTime end=null;
    	if(rp.getRewardCouponDaysUntilExpires()!=null){
    		end=Utils.getEndOfDayForDate(thisBusinessDay.plusDays(rp.getRewardCouponStartDays()+rp.getRewardCouponDaysUntilExpires()));
    	}
    	LinkedHashSet<Integer> allowedProductType=null;
    	coupon=new Coupon(null,SmokeUtils.generateCouponCodeRandomWords(wordList),null,account.getId(),account.getPhoneNumber(),"Loyalty Reward Coupon",allowedProductType,
    			rp.getRewardCouponItemId(), null, null, rp.getRewardCouponAmountDiscount(),
                rp.getRewardCouponDiscountType(), rp.getRewardCouponDiscountMaximum(), rp.getRewardCouponAmountMinimumPurchase(),
                Integer.valueOf(1), start, end, null, null, null, true, Integer.valueOf(1), true, rp.isAllowRewardsOnDiscountedItems(), rp.getRewardCouponText());
    	return coupon;
    }

}
