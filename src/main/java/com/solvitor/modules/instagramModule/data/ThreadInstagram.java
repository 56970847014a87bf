/*
 * Runs a background Instagram loop for a store whose module 3 is registered. It logs in, retrying
 * while a stored delay time allows it, then updates follow status for every account we follow.
 * After that it repeatedly checks one stored account, likes a few of its posts, and may unfollow
 * one account that does not follow back. doThangs is the shared stop flag: stop clears it, every
 * loop and wait polls it, and Instagram calls read it through stillDoingThangs so they can end
 * early. complete is set when run reaches its end.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedItem;
import org.joda.time.DateTime;

public class ThreadInstagram implements ThreadSolvitorBAEInterface, StillDoingThangsThreadCallback{
    
    /**
     * Calls run directly rather than start, so the work runs on the calling thread and main blocks
     * until it ends.
     */
    public static void main(String... args){
        ThreadInstagram ti = new ThreadInstagram();
        Thread t = new Thread(ti);
        t.run();
    }
    
    private static final Logger LOGGER = LogManager.getLogger();
    public static String NAME = "THREAD INSTAGRAM";
    
    private DatabaseAccessLocal db = null;
    private InstagramModule ig = null;

    /**
     * Cleared by the constructor when the module is unregistered, by stop, when login gives up,
     * and by unfollowSomeone; checked by every loop and wait.
     */
    private boolean doThangs = true;
    private boolean complete = false;
    
    public ThreadInstagram(){
        boolean registered = ModuleFactory.allowModuleToBeUsed(3);
        if(registered){
            LOGGER.info(ModuleFactory.getModuleName(3)+" MODULE IS REGISTERED FOR THIS STORE");
        }else{
            LOGGER.info(ModuleFactory.getModuleName(3)+" MODULE IS NOT REGISTERED FOR THIS STORE");
            doThangs = false;
        }
        LOGGER.info("Thread Instagram Initialized.");
    }
    
    @Override
    public void run(){
        if(doThangs){
            LOGGER.info(NAME+" STARTED");
            
            db = new DatabaseAccessLocal(NAME);
            
            // A failed first login is ignored; ig stays null and the retry loop below takes over.
            try {ig = SmokeUtils.getInstagram();} catch (ExceptionSmokeBasic basic){}
            boolean notConnected = ig == null;
            
            // Ends once connected, or when no stored delay exists, which clears doThangs.
            while(doThangs && notConnected){
                if(ig == null){
                    // The stored delay gates retries. After each attempt that returns, it is moved
                    // 5 minutes ahead, so attempts come about every 5 minutes while the loop wakes
                    // every 6 seconds. If getInstagram throws, the delay is not moved and the next
                    // attempt follows the 6-second sleep.
                    DateTime delay = SMoKEProperties.getDateTimeValue("PROPERTY_INSTAGRAM_DELAY_LOGIN");
                    if(delay == null){doThangs = false;}else{
                        LOGGER.info("Trying to reconnect to Instagram. Delayed until "+Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(delay.getMillis()));
                        if(DateTime.now().isAfter(delay)){
                            LOGGER.info("Trying to reconnect to Instagram.");
                            try {
                                ig = SmokeUtils.getInstagram();
                                notConnected = ig == null;
                                DateTime dt = new DateTime().plusMinutes(5);
                                SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", dt);
                            } catch (ExceptionSmokeBasic basic){}
                        }
                    }
                    
                    // Sleeps only while still waiting; with no delay the loop exits on its next
                    // check.
                    if(delay != null && notConnected){
                        LOGGER.info("Trying again in 6 seconds");
                        try{
                            Thread.sleep(6000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            if(ig != null){
                // Clears the stored delay once logged in so the next start does not wait.
                SMoKEProperties.setValue("PROPERTY_INSTAGRAM_DELAY_LOGIN", (DateTime)null);
                IGAccount me = ig.getMyInstagramAccount();
                // Runs once before the main loop and can take long, since each account lacking a
                // status is followed by a 2-6 second pause.
                getFriendshipStatusOnAllAccountsIFollow( me);
                LOGGER.info(NAME+" UNFOLLOW THOSE NOT FOLLOWING YOU IS SET TO '"+ig.unfollowTurnedOn()+"'");
                LOGGER.info(NAME+" WILL UNFOLLOW ACCOUNTS IF YOU FOLLOWED THEM BEFORE "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ig.getUnfollowingIfBeforeThisDateTime().getMillis()));
                LOGGER.info(NAME+" UPDATING ACCOUNTS FOLLOWED BY "+ig.getHandle());

                LOGGER.info("LIKING THE POSTS ON ACCOUNTS FOLLOWED BY "+ig.getHandle());
                // Each pass handles one account for likes and at most one unfollow, then pauses.
                while(doThangs){
                    updateFollowerAndLikePosts();
                    unfollowSomeone();
                    sleepRandomlyFor2to6Seconds();
                }
                LOGGER.info("LIKING THE POSTS ON ACCOUNTS FOLLOWED BY "+ig.getHandle()+" COMPLETE");
                LOGGER.info(NAME+" STOPPED");
            }else{
                doThangs = false;
                LOGGER.info(NAME+" NOT GONNA DO THANGS. IG WAS NOT ABLE TO LOAD. ERR-3a9k");
            }
        }
        complete = true;
    }
    
    /**
     * Sleeps in one-second steps so a stop takes effect within about a second.
     */
    private void sleepRandomlyFor2to6Seconds(){
        try{
            int random = Utils.generateRandomNumber(2,6);
            for(int i = 0; i < random; i++){
                if(!doThangs){return;}
                Thread.sleep(1000);
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }
    
    private void updateFollowerAndLikePosts(){
        boolean log = true;
        if(log){LOGGER.info("updateFollowerAndLikePosts()");}
        // Fetches the stored account checked longest ago; when none comes back, the pass only
        // logs.
        IGAccount iga = db.instagramAccountGetAccountThatHasntBeenCheckedInTheLongest();
        if(iga != null && doThangs){
            if(log){LOGGER.info(iga.getUsername()+" -> Updating account information & follow status");}
            boolean accountValid = ig.updateFollowStatus(iga);
            // doThangs is checked again because the status update can be slow and stop may have
            // been called meanwhile; the account is then left unsaved.
            if(!doThangs){if(log){LOGGER.info("doThangs = "+doThangs);}return;}
            if(accountValid){
                if(log){LOGGER.info(iga.getUsername()+" IS VALID.");}
                
                // One post is liked when the follow status is unknown; followers get a random
                // count between 1 and 3, others between 2 and 5, as passed to
                // generateRandomNumber.
                int numberOfPostsToLike = 1;
                
                if(iga.getFriendshipStatus() != null && iga.getFriendshipStatus().isFollowingMe() != null){
                    
                    if(iga.getFriendshipStatus().isFollowingMe()){
                        LOGGER.info(iga.getUsername()+" -> is following "+ig.getMyInstagramAccount().getUsername());
                        numberOfPostsToLike = Utils.generateRandomNumber(1, 3);
                    }else{
                        LOGGER.info(iga.getUsername()+" -> is NOT following "+ig.getMyInstagramAccount().getUsername());
                        numberOfPostsToLike = Utils.generateRandomNumber(2, 5);
                    }
                }
                if(log){LOGGER.info(iga.getUsername()+" -> Liking "+numberOfPostsToLike+" posts");}
                // Passes this thread so likePostsSince can poll stillDoingThangs. postSinceDate
                // limits posts to the last 180 days, and the boolean marks an account never liked
                // before.
                int likedPosts = ig.likePostsSince(this, iga.getUsername(), iga.getPk(), postSinceDate, iga.getLastLikedPost() == null, numberOfPostsToLike);
                if(log){LOGGER.info(iga.getUsername()+" -> Liked "+likedPosts+" posts");}
                // The first time the count is set; later passes add to it.
                if(iga.getLastLikedPost() == null){
                    iga.setLikedPosts(likedPosts); //first time we've liked posts
                }else{
                    iga.incrementLikedPosts(likedPosts);
                }
                
                if(likedPosts > 0){iga.setLastLikedPost(new DateTime());}
                if(log){LOGGER.info(iga.getUsername()+" -> Done liking posts for now...");}
            }else{
                if(log){LOGGER.error(iga.getUsername()+" IS NOT VALID.");}
            }
            // The checked date is updated and saved for valid and invalid accounts alike.
            iga.updateLastCheckedDate();
            iga.updateOrInsert(db);
        }else{
            if(log){LOGGER.info("no account returned when looking for the account that hasn't been checked in the longest");}
        }
    }
    
    /**
     * Walks the usernames of every account we follow and updates status only for those without a
     * friendship status, pausing after each; stops early once doThangs is cleared.
     */
    private void getFriendshipStatusOnAllAccountsIFollow( IGAccount me){
        HashMap<Long, String> following = ig.getFollowing(me);
        LOGGER.info("FOLLOW STATUS CHECK - Ensuring we have all of our followers and their status");
        int count = 1;
        for(String username : following.values()){
            if(doThangs){
                // count starts at 1, so progress is logged at 10, 20, 30 and so on.
                if((count % 10) == 0){
                    LOGGER.info("INSTAGRAM - UPDATING THOSE YOU FOLLOW - "+count+"/"+following.size());
                }
                
                IGAccount iga = ig.getInstagramAccount(this, username);
                if(iga == null){
                    LOGGER.error("Instagram could not find account @"+username);
                }else if (iga.getFriendshipStatus() == null){
                    LOGGER.info("FOLLOW STATUS UPDATE -> USERNAME: "+username);
                    ig.updateFollowStatus(iga);
                    sleepRandomlyFor2to6Seconds();
                }
                count++;
            }else{
                return;
            }
        }
        LOGGER.info("FOLLOW STATUS CHECK COMPLETE");
    }
    
    private void unfollowSomeone(){
        // The else branch runs only when doThangs is already false.
        if(doThangs){
            // Picks an account to unfollow based on the module's cutoff date; when none is
            // returned, nothing happens this pass.
            IGAccount iga = db.instagramAccountGetNextUnfollow(ig.getUnfollowingIfBeforeThisDateTime());
            if(iga != null){
                
                int checkForCancelEveryXSeconds = 3; //we want to check to see if we need to cancel the thread
                int random = Utils.generateRandomNumber(20,30);
                LOGGER.info(NAME+" SLEEPING FOR "+(random*checkForCancelEveryXSeconds)+" SECONDS");
                for(int i = 0; i < random; i++){ //sleeps 60-90 seconds in short steps so a stop is noticed
                    if(doThangs){
                        try{
                            Thread.sleep(checkForCancelEveryXSeconds*1000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }else{
                        break;
                    }
                }
                
                //before we unfollow let's double check to make sure it's ok
                if(doThangs){
                    // Follow status is checked again after the wait, and the account is unfollowed
                    // only on an explicit false; a null answer leaves it followed.
                    Boolean isCurrentlyFollowingMe = ig.isFollowingMe(iga.getPk());
                    if(null != isCurrentlyFollowingMe && isCurrentlyFollowingMe == false){
                        LOGGER.info(NAME+" - UNFOLLOWING - "+iga.getUsername()+" ("+iga.getFullname()+")");
                        ig.unfollowAccount(iga);
                    }
                }
            }
        }else{
            LOGGER.info(NAME+" NO ONE LEFT TO UNFOLLOW.");
            doThangs = false;
        }
    }
    
    /**
     * Logs each post in our own feed at trace level with its comment count and comments, without
     * changing anything.
     */
    private void likeCommentsOnOurPosts(IGAccount me){
        List<InstagramFeedItem> feed = ig.getFeedForUser(me.getPk(), false);
        for(InstagramFeedItem post : feed){
            LOGGER.trace("POST "+post.getPk()+" - Comment Count = "+post.getComment_count());
            int count = 1;
            List<Object> comments = post.getComments();
            for(Object comment : comments){
                LOGGER.trace("POST "+post.getPk()+" - Comment "+(count++)+comment);
            }
        }
    }
    
    /**
     * Set once when the object is built, so a thread running for days keeps its first 180-day
     * window.
     */
    DateTime postSinceDate = new DateTime().minusDays(180);
    DateTime yesterday = new DateTime();
    
    @Override
    public void stop(){
        doThangs = false;
    }
    
    @Override
    public boolean stillDoingThangs(){
        return doThangs;
    }
    
    @Override
    public boolean isComplete(){return complete;}
    
    @Override
    public boolean trigger(){
        return true;
    }
    
    @Override
    public String getThreadName(){
        return NAME;
    }
}
