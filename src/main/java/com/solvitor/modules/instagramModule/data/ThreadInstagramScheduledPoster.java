/*
 * Posts scheduled Instagram posts in a loop, only when module 3 is registered, login works and
 * this station is the main station. Each pass reads scheduled posts from the database and posts
 * each one. On success it saves the returned post key and, if follow-up tags exist, comments them
 * on the new post. It pauses 5-10 seconds between posts and 60-75 seconds between passes. stop
 * clears doThangs, which every loop and sleep checks, and complete is set when run ends.
 */
package com.solvitor.modules.instagramModule.data;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadInstagramScheduledPoster implements ThreadSolvitorBAEInterface {
    
    private static final Logger LOGGER = LogManager.getLogger();
    public static String NAME = "THREAD INSTAGRAM SCHEDULED POSTER";
    
    /**
     * Created when the object is built, so even an unregistered instance holds a connection
     * object.
     */
    private DatabaseAccessLocal db = new DatabaseAccessLocal(NAME);
    private InstagramModule ig = null;

    private boolean doThangs = true;
    private boolean complete = false;
    
    /**
     * Uses start, so posting runs on a new thread named after NAME.
     */
    public static void main(String... args){
        ThreadInstagramScheduledPoster threadInstagram = new ThreadInstagramScheduledPoster();
        Thread threadIG = new Thread(threadInstagram);
        threadIG.setName(NAME);
        threadIG.start();
    }
    
    public ThreadInstagramScheduledPoster(){
        boolean registered = ModuleFactory.allowModuleToBeUsed(3);
        if(registered){
            LOGGER.info(ModuleFactory.getModuleName(3)+" MODULE IS REGISTERED FOR THIS STORE");
        }else{
            LOGGER.info(ModuleFactory.getModuleName(3)+" MODULE IS NOT REGISTERED FOR THIS STORE");
            doThangs = false;
        }
    }
    
    @Override
    public void run(){
        if(doThangs){
            LOGGER.info(NAME+" STARTED");
            
            try {
                ig = SmokeUtils.getInstagram();
            } catch (ExceptionSmokeBasic ex){
                ex.printStackTrace();
            }
            
            // A failed login ends run before the loop, after printing the stack trace.
            doThangs = ig != null;
            
            if(doThangs){
                // On stations other than the main one the thread stops here and only marks itself
                // complete.
                doThangs = SmokeUtils.getStation().isMainStation();
            }
            
            while(doThangs){
                
                LinkedList<InstagramScheduledPost> posts = db.instagramScheduledPostsGet(true, true);
                
                for(InstagramScheduledPost isp : posts){
                    if(doThangs){
                        // A null key means the post did not go out; nothing is saved or commented
                        // for it.
                        Long postPk = ig.post(isp);
                        if(postPk != null){
                            isp.setPostPk(postPk);
                            // The post key is saved before the follow-up comment is attempted.
                            isp.updateOrInsert(db);
                            if(isp.hasFollowUpComment()){
                                ig.commentOnPost(postPk, isp.getHashTagListFollowUpAsString());
                            }
                        }
                    }
                    // Runs even after stop, but returns at once because sleepRandomly checks
                    // doThangs.
                    sleepRandomly(5,10);
                }
                
                sleepRandomly(60,75);
            }
        }
        complete = true;
    }
    
    /**
     * Sleeps in one-second steps, checking doThangs before each, so stop ends the wait within
     * about a second.
     */
    private void sleepRandomly(int minSeconds, int maxSeconds){
        try{
            int random = Utils.generateRandomNumber(minSeconds,maxSeconds);
            for(int i = 0; i < random; i++){
                if(!doThangs){return;}
                Thread.sleep(1000);
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void stop(){
        doThangs = false;
    }
    
    @Override
    public boolean isComplete(){
        return complete;
    }
    
    @Override
    public boolean stillDoingThangs(){
        return doThangs;
    }

    @Override
    public boolean trigger(){
        return true;
    }

    @Override
    public String getThreadName(){
        return NAME;
    }
    
}
