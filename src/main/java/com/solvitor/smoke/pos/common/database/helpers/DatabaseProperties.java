/*
 * Loads the database username, password and schema and the main station IP address into static
 * fields, the first time any getter finds one of them still null. The required hb.properties file
 * supplies the pos_database_* values first. A separate IP file, when present, then replaces the
 * IP, and the toro file, when present, replaces the username, password and schema. When either of
 * those two files is missing, load creates it from the values just read, so later runs take the
 * values from there. If hb.properties is missing the process exits, and because every public
 * getter and getDatabaseCredentialsLocal go through the private load(), any of them can trigger
 * that exit.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DatabaseProperties {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Main station address, null until loaded. It is first set from pos_database_ip in
     * hb.properties, then replaced by the trimmed contents of the main station IP file when that
     * file exists.
     */
    private static String ip = null;
    /**
     * Schema name, null until loaded. It is set from pos_database_schema and then, when the toro
     * file exists, from its SCHEMA line, which wins because that file is read later.
     */
    private static String schema = null;
    /**
     * Username, filled in the same order as the schema: pos_database_username first, then the
     * BOILER line of the toro file.
     */
    private static String un = null;
    /**
     * Password, filled from pos_database_password first, then from the MAKER line of the toro
     * file. It is the one value never written onto a word line.
     */
    private static String pw = null;

    /**
     * All three paths are relative, so they resolve against the process working directory and the
     * files are looked up under a data folder of wherever the program is started.
     */
    private static String FILE_MAIN_STATION_IP_ADDRESS = "./data/mainStationIpAddress.txt";
    /**
     * Holds the SCHEMA, BOILER and MAKER lines among many generated word lines. load creates this
     * file when it is missing, and reads it back on later runs.
     */
    private static String PROPS_SECRET = "./data/toro";
    /**
     * The only file that must exist; load logs an error and ends the process when it is absent.
     */
    private static String PROPERTIES_FILE = "./data/hb.properties";

    /**
     * Key names in the toro file. None of the words returned by getWords equals SCHEMA, BOILER or
     * MAKER, so the word lines are never taken for real values when the file is read back.
     */
    private static String PROPERTY_NAME_SCHEMA = "SCHEMA";
    private static String PROPERTY_NAME_USERNAME = "BOILER";
    private static String PROPERTY_NAME_PASSWORD = "MAKER";

    /**
     * Rereads every file on each call and overwrites the fields, and may create the IP and toro
     * files as a side effect. Through the private load() it runs only while at least one field is
     * still null.
     */
    public static void load(SplashScreen splash) {
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("");
        LOGGER.info("New instance started.");

        if(null==PROPERTIES_FILE){
            LOGGER.info("Properties file to access the database is not set.");
            LOGGER.info("Try adding this line of code to your main method:");
            LOGGER.info("DatabaseProperties.setPropertiesFile(Constants.PROPERTIES_FILE);");
        }else{
            // Existence is checked before anything is read, so a missing file goes straight to the
            // exit branch with the fields left as they were.
            File propsFile = new File(PROPERTIES_FILE);

            if(propsFile.exists()){

                // This runs first so that the IP file and the toro file can override what it sets.
                // It also provides the values used when those files are created below.
                loadPropertiesOld(propsFile);

                File fMainStationIpAddress = new File(FILE_MAIN_STATION_IP_ADDRESS);

                // When the IP file is missing, the IP from hb.properties is written to a new IP
                // file through setMainStationIpAddress, so the next run reads it from there. That
                // IP is null if hb.properties had no pos_database_ip line.
                if( fMainStationIpAddress.exists() ){
                    LOGGER.info("LOADING MAIN STATION IP ADDRESS -> "+fMainStationIpAddress.getAbsolutePath());
                    ip = Utils.loadFileToString(fMainStationIpAddress,false);
                    // strip removes leading and trailing whitespace, including a trailing line
                    // break. A hand-edited file that ends in a newline therefore still yields a
                    // bare address.
                    ip = ip.strip();
                }else{
                    //
                    //  new style IP
                    //
                    setMainStationIpAddress(ip);
                }

                // When the toro file exists, its lines replace un, pw and schema. ip is left as
                // set above, because loadPropertiesNew does not read an address.
                File secret = new File(PROPS_SECRET);
                if(secret.exists()){
                    loadPropertiesNew(secret);
                }
                else{
                    //
                    //  write props file
                    //
                    ArrayList<String> propertiesToConfuseIdiots = new ArrayList();

                    //
                    //  add in the placeholders
                    //
                    int count = 1;
                    // HashSet does not define an iteration order, so which words carry the schema
                    // or the username is not fixed by the order of the adds in getWords. count
                    // runs from 1 to 10 and then restarts.
                    for (String word : getWords()) {

                        //
                        //  add the database properties to these lines
                        //
                        if (count == 3) {
                            // Worked example: words 1 and 2 get getFakePW values, word 3 gets the
                            // schema, words 4 to 6 get generated values, word 7 gets the username,
                            // and words 8 to 10 get generated values. Word 11 starts again at
                            // count 1, so every run of ten lines holds one schema and one
                            // username.
                            propertiesToConfuseIdiots.add(word+"="+schema);
                        }else if (count == 7) {
                            // The username written here has the same value as the BOILER line
                            // added below. Because the key is a word and not BOILER,
                            // loadPropertiesNew ignores this line on later runs.
                            propertiesToConfuseIdiots.add(word+"="+un);
                        }else{
                            propertiesToConfuseIdiots.add(word+"="+getFakePW());
                        }

                        // After the tenth word, ++count gives 11, which is over 10, so count
                        // resets to 1. The pre-increment matters: with count++ the test would see
                        // 10 and the cycle would run on to 11.
                        if (++count > 10)
                            count = 1;

                    }

                    // These three are the only lines loadPropertiesNew reads back, and the real
                    // password appears only here. A field that is still null is written as the
                    // text "null" by string concatenation, and later runs would read that text as
                    // the value.
                    String schemaNew = PROPERTY_NAME_SCHEMA+"="+schema;
                    String unNew = PROPERTY_NAME_USERNAME+"="+un;
                    String pwNew = PROPERTY_NAME_PASSWORD+"="+pw;

                    propertiesToConfuseIdiots.add(schemaNew);
                    propertiesToConfuseIdiots.add(unNew);
                    propertiesToConfuseIdiots.add(pwNew);

                    //
                    //  sort them so the real entries are mixed in with the placeholders
                    //
                    propertiesToConfuseIdiots = Utils.sortArrayList(propertiesToConfuseIdiots,false);

                    //
                    //  write file
                    //
                    String fileContents = "";
                    // Every line, including the last, ends with "\n". If the reader returns a
                    // trailing blank line, it has no '=' and loadPropertiesNew skips it.
                    for(String p: propertiesToConfuseIdiots){
                        fileContents = fileContents + p + "\n";
                    }

                    // On this run the values in memory already came from hb.properties. The new
                    // file is only read on a later load, when it replaces those values.
                    Utils.writeString(secret,fileContents);

                }

            }else{
                // Without hb.properties no values can be loaded, so the process ends instead of
                // carrying on with null fields.
                LOGGER.error("UNABLE TO LOCATE PROPERTIES FILE!");
                LOGGER.error("CONTACT SUPPORT!");
                LOGGER.error(propsFile.getAbsolutePath());
                // Because the getters call load while fields are null, a getter call can end the
                // JVM here with status -1.
                System.exit(-1);
            }

        }

    }

    /**
     * Builds a placeholder value from nine generateCode calls in three identical groups: lowercase
     * letters with count 3, digits with 1, symbols with 1. The symbol set includes '='. Since
     * reading splits each line at the first '=', a generated '=' stays in the value part and never
     * changes which key the line has.
     */
    private static String getFakePW(){
        return Utils.generateCode("abcdefghijklmnopqrstuvwxyz", 3)
                        + Utils.generateCode("0123456789", 1)
                        + Utils.generateCode("!@#$%^&*()-_=+", 1)

                        + Utils.generateCode("abcdefghijklmnopqrstuvwxyz", 3)
                        + Utils.generateCode("0123456789", 1)
                        + Utils.generateCode("!@#$%^&*()-_=+", 1)

                        + Utils.generateCode("abcdefghijklmnopqrstuvwxyz", 3)
                        + Utils.generateCode("0123456789", 1)
                        + Utils.generateCode("!@#$%^&*()-_=+", 1);
    }

    /**
     * Reads only the SCHEMA, BOILER and MAKER entries; every other line is ignored. Lines are
     * split at the first '=', so a line with no '=' is skipped and a value may itself contain '='.
     */
    private static void loadPropertiesNew(File propsFile) {
        // A missing file returns at once, with no logging and no field changed.
        if(propsFile.exists()){
            LOGGER.info("Loading props...");
            LOGGER.info(propsFile.getAbsolutePath());

            // Each line is handled on its own. If a key appears on several lines, the last match
            // wins, because each match overwrites the field.
            ArrayList<String> al = Utils.loadFileToArray(propsFile);
            for(String s : al){
                String[] split = s.split("=", 2);

                if(split.length==2){
                    String name = split[0].strip();
                    String value = split[1].strip();

                    // Keys are compared exactly and case-sensitively after stripping, so a
                    // lowercase "schema" line or a word line is ignored. The values keep any inner
                    // spaces and lose only the outer ones.
                    if( name.equals( PROPERTY_NAME_USERNAME )){
                        un = value;
                    }else
                    if( name.equals( PROPERTY_NAME_PASSWORD )){
                        pw = value;
                    }else
                    if( name.equals( PROPERTY_NAME_SCHEMA )){
                        schema = value;
                    }else
                    if( name.equals( PROPERTY_NAME_SCHEMA )){
                        schema = value;
                    }

                }

            }

        }
    }

    /**
     * Reads the pos_database_* keys from hb.properties. The same split at the first '='
     * applies, so values containing '=' are picked up whole.
     */
    private static void loadPropertiesOld(File propsFile) {
        // A missing file returns at once and leaves the fields unchanged. load itself checks the
        // file before calling this.
        if(propsFile.exists()){
            LOGGER.info("Loading props...");
            LOGGER.info(propsFile.getAbsolutePath());

            // Any line without '=', such as a blank line, is skipped by the length check. A key
            // written more than once takes its last value.
            ArrayList<String> al = Utils.loadFileToArray(propsFile);
            for(String s : al){
                String[] split = s.split("=", 2);

                if(split.length==2){
                    String name = split[0].strip();
                    String value = split[1].strip();

                    // Matching is exact and case-sensitive after stripping, so any other key in
                    // hb.properties is read but has no effect here.
                    if( name.equals( "pos_database_username" )){
                        un = value;
                    }else
                    if( name.equals( "pos_database_password" )){
                        pw = value;
                    }else
                    if( name.equals( "pos_database_schema" )){
                        schema = value;
                    }else
                    if( name.equals( "pos_database_ip" )){
                        // This is the only reader that takes the IP from a properties file. In
                        // load, the IP file read afterwards replaces this value when that file
                        // exists.
                        ip = value;
                    }

                }

            }

        }
    }

    /**
     * Builds a new set on each call. Adding a word that is already present leaves the set
     * unchanged, so each distinct word gives exactly one generated line, and the size of the set
     * decides how many word lines the toro file gets.
     */
    private static HashSet<String> getWords(){
            // A HashSet drops repeats and does not keep the order of the adds below. Both points
            // matter for the count cycle in load.
            HashSet<String> words = new HashSet<>();
        words.add("ABROAD");
        words.add("ACCEPT");
        words.add("ACCESS");
        words.add("ACROSS");
        words.add("ACTING");
        words.add("ACTION");
        words.add("ACTIVE");
        words.add("ACTUAL");
        words.add("ADVICE");
        words.add("ADVISE");
        words.add("AFFECT");
        words.add("AFFORD");
        words.add("AFRAID");
        words.add("AGENCY");
        words.add("AGENDA");
        words.add("ALMOST");
        words.add("ALWAYS");
        words.add("AMOUNT");
        words.add("ANIMAL");
        words.add("ANNUAL");
        words.add("ANSWER");
        words.add("ANYONE");
        words.add("ANYWAY");
        words.add("APPEAL");
        words.add("APPEAR");
        words.add("BEYOND");
        words.add("BISHOP");
        words.add("BORDER");
        words.add("BOTTLE");
        words.add("BOTTOM");
        words.add("BOUGHT");
        words.add("BRANCH");
        words.add("BREATH");
        words.add("BRIDGE");
        words.add("BRIGHT");
        words.add("CASUAL");
        words.add("CAUGHT");
        words.add("CENTRE");
        words.add("CENTUM");
        words.add("CHANCE");
        words.add("CHANGE");
        words.add("CHARGE");
        words.add("CHOICE");
        words.add("CHOOSE");
        words.add("CHOSEN");
        words.add("CHURCH");
        words.add("CIRCLE");
        words.add("CLIENT");
        words.add("CLOSED");
        words.add("CLOSER");
        words.add("COFFEE");
        words.add("COLUMN");
        words.add("COMBAT");
        words.add("COMING");
        words.add("COMMON");
        words.add("COMPLY");
        words.add("COPPER");
        words.add("CORNER");
        words.add("COSTLY");
        words.add("COUNTY");
        words.add("BUDGET");
        words.add("BURDEN");
        words.add("BUREAU");
        words.add("BUTTON");
        words.add("CAMERA");
        words.add("CANCER");
        words.add("CACTUS");
        words.add("CARBON");
        words.add("CAREER");
        words.add("CASTLE");
        words.add("COUPLE");
        words.add("COURSE");
        words.add("COVERS");
        words.add("CREATE");
        words.add("CREDIT");
        words.add("CRISIS");
        words.add("CUSTOM");
        words.add("DAMAGE");
        words.add("DANGER");
        words.add("DEALER");
        words.add("DEBATE");
        words.add("DECADE");
        words.add("DECIDE");
        words.add("DEFEAT");
        words.add("DEFEND");
        words.add("DEFINE");
        words.add("DEGREE");
        words.add("DEMAND");
        words.add("DEPEND");
        words.add("DEPUTY");
        words.add("DESERT");
        words.add("DESIGN");
        words.add("DESIRE");
        words.add("DETAIL");
        words.add("DETECT");
        words.add("DEVICE");
        words.add("DIFFER");
        words.add("DINNER");
        words.add("DIRECT");
        words.add("DOCTOR");
        words.add("DOLLAR");
        words.add("DOMAIN");
        words.add("DOUBLE");
        words.add("DRIVEN");
        words.add("DRIVER");
        words.add("AROUND");
        words.add("ARRIVE");
        words.add("ARTIST");
        words.add("ASPECT");
        words.add("ASSESS");
        words.add("ASSIST");
        words.add("ASSUME");
        words.add("ATTACK");
        words.add("ATTEND");
        words.add("AUGUST");
        words.add("AUTHOR");
        words.add("AVENUE");
        words.add("BACKED");
        words.add("BARELY");
        words.add("BATTLE");
        words.add("BEAUTY");
        words.add("BECAME");
        words.add("BECOME");
        words.add("BEFORE");
        words.add("BEHALF");
        words.add("BEHIND");
        words.add("BELIEF");
        words.add("BELONG");
        words.add("BEAKER");
        words.add("BETTER");
        words.add("DURING");
        words.add("EASILY");
        words.add("EATING");
        words.add("EDITOR");
        words.add("EFFECT");
        words.add("EFFORT");
        words.add("EIGHTH");
        words.add("EITHER");
        words.add("ELEVEN");
        words.add("EMERGE");
        words.add("ABOUT");
        words.add("ABOVE");
        words.add("ABUSE");
        words.add("ACTOR");
        words.add("ACUTE");
        words.add("ADMIT");
        words.add("ADOPT");
        words.add("ADULT");
        words.add("AFTER");
        words.add("AGAIN");
        words.add("AGENT");
        words.add("AGREE");
        words.add("AHEAD");
        words.add("ALARM");
        words.add("ALBUM");
        words.add("BOOST");
        words.add("BOOTH");
        words.add("BOUND");
        words.add("BRAIN");
        words.add("BRAND");
        words.add("BREAD");
        words.add("BREAK");
        words.add("BREED");
        words.add("BRIEF");
        words.add("BRING");
        words.add("BROAD");
        words.add("BROKE");
        words.add("BROWN");
        words.add("BUILD");
        words.add("BUILT");
        words.add("DEBUT");
        words.add("DELAY");
        words.add("DEPTH");
        words.add("DOING");
        words.add("DOUBT");
        words.add("DOZEN");
        words.add("DRAFT");
        words.add("DRAMA");
        words.add("DRAWN");
        words.add("DREAM");
        words.add("DRESS");
        words.add("DRILL");
        words.add("DRINK");
        words.add("DRIVE");
        words.add("DROVE");
        words.add("DYING");
        words.add("EAGER");
        words.add("EARLY");
        words.add("EARTH");
        words.add("EIGHT");
        words.add("ELITE");
        words.add("EMPTY");
        words.add("ENEMY");
        words.add("ENJOY");
        words.add("ENTER");
        words.add("JUDGE");
        words.add("KNOWN");
        words.add("LABEL");
        words.add("LARGE");
        words.add("LASER");
        words.add("LATER");
        words.add("LAUGH");
        words.add("LAYER");
        words.add("LEARN");
        words.add("LEASE");
        words.add("LEAST");
        words.add("LEAVE");
        words.add("LEGAL");
        words.add("LEVEL");
        words.add("LIGHT");
        words.add("LIMIT");
        words.add("PEACE");
        words.add("PANEL");
        words.add("PHASE");
        words.add("PHONE");
        words.add("PHOTO");
        words.add("PIECE");
        words.add("PILOT");
        words.add("PITCH");
        words.add("PLACE");
        words.add("PLAIN");
        words.add("PLANE");
        words.add("PLANT");
        words.add("PLATE");
        words.add("POINT");
        words.add("POUND");
        words.add("SHEET");
        words.add("SHELF");
        words.add("SHELL");
        words.add("SHIFT");
        words.add("SHIRT");
        words.add("SHOCK");
        words.add("SHOOT");
        words.add("SHORT");
        words.add("SHOWN");
        words.add("SIGHT");
        words.add("SINCE");
        words.add("SIXTY");
        words.add("SIZED");
        words.add("SKILL");
        words.add("SLEEP");
        words.add("SLIDE");
        words.add("SMALL");
        words.add("SMART");
        words.add("SMILE");
        words.add("SMITH");
        words.add("SMOKE");
        words.add("SOLID");
        words.add("SOLVE");
        words.add("SORRY");
        words.add("SOUND");
        words.add("SOUTH");
        words.add("SPACE");
        words.add("UPSET");
        words.add("URBAN");
        words.add("USAGE");
        words.add("USUAL");
        words.add("VALID");
        words.add("VALUE");
        words.add("VIDEO");
        words.add("VIRUS");
        words.add("VISIT");
        words.add("ALERT");
        words.add("ALIKE");
        words.add("ALIVE");
        words.add("ALLOW");
        words.add("ALONE");
        words.add("ALONG");
        words.add("ALTER");
        words.add("AMONG");
        words.add("ANGER");
        words.add("ANGLE");
        words.add("ANGRY");
        words.add("APART");
        words.add("APPLE");
        words.add("APPLY");
        words.add("ARENA");
        words.add("BUYER");
        words.add("CABLE");
        words.add("CALIF");
        words.add("CARRY");
        words.add("CATCH");
        words.add("CAUSE");
        words.add("CHAIN");
        words.add("CHAIR");
        words.add("CHART");
        words.add("CHASE");
        words.add("CHEAP");
        words.add("CHECK");
        words.add("CHEST");
        words.add("CHIEF");
        words.add("CHILD");
        words.add("ENTRY");
        words.add("EQUAL");
        words.add("ERROR");
        words.add("EVENT");
        words.add("EVERY");
        words.add("EXACT");
        words.add("EXIST");
        words.add("EXTRA");
        words.add("FAITH");
        words.add("FALSE");
        words.add("FAULT");
        words.add("FIBRE");
        words.add("FIELD");
        words.add("FIFTH");
        words.add("FIFTY");
        words.add("FIGHT");
        words.add("FINAL");
        words.add("FIRST");
        words.add("FIXED");
        words.add("FLASH");
        words.add("FLEET");
        words.add("FLOOR");
        words.add("FLUID");
        words.add("FOCUS");
        words.add("FORCE");
        words.add("METAL");
        words.add("LOCAL");
        words.add("LOGIC");
        words.add("LOOSE");
        words.add("LOWER");
        words.add("LUCKY");
        words.add("LUNCH");
        words.add("LYING");
        words.add("MAGIC");
        words.add("MAJOR");
        words.add("MARCH");
        words.add("MUSIC");
        words.add("MATCH");
        words.add("MAYOR");
        words.add("MEANT");
        words.add("POWER");
        words.add("PRESS");
        words.add("PRICE");
        words.add("PRIDE");
        words.add("PRIME");
        words.add("PRINT");
        words.add("PRIOR");
        words.add("PRIZE");
        words.add("PROOF");
        words.add("PROUD");
        words.add("PROVE");
        words.add("QUEEN");
        words.add("SIXTH");
        words.add("QUIET");
        words.add("QUITE");
        words.add("SPARE");
        words.add("SPEAK");
        words.add("SPEED");
        words.add("SPEND");
        words.add("SPENT");
        words.add("SPLIT");
        words.add("SPOKE");
        words.add("SPORT");
        words.add("STAFF");
        words.add("STAGE");
        words.add("STAKE");
        words.add("START");
        words.add("STATE");
        words.add("STEAM");
        words.add("STEEL");
        words.add("STICK");
        words.add("STILL");
        words.add("STOCK");
        words.add("STONE");
        words.add("STOOD");
        words.add("STORE");
        words.add("STORM");
        words.add("STORY");
        words.add("STRIP");
        words.add("STUCK");
        words.add("STUDY");
        words.add("STUFF");
        words.add("WHOLE");
        words.add("WHOSE");
        words.add("WOMAN");
        words.add("TRAIN");
        words.add("WORLD");
        words.add("WORRY");
        words.add("WORSE");
        words.add("WORST");
        words.add("WOULD");
        words.add("BEACH");
        words.add("BEGAN");
        words.add("BEGIN");
        words.add("BEGUN");
        words.add("BEING");
        words.add("BELOW");
        words.add("BENCH");
        words.add("BILLY");
        words.add("BIRTH");
        words.add("BLACK");
        words.add("BLAME");
        words.add("BLIND");
        words.add("BLOCK");
        words.add("BLOOD");
        words.add("BOARD");
        words.add("COVER");
        words.add("CRAFT");
        words.add("CRASH");
        words.add("CREAM");
        words.add("CRIME");
        words.add("CROSS");
        words.add("CROWD");
        words.add("CROWN");
        words.add("CURVE");
        words.add("CYCLE");
        words.add("DAILY");
        words.add("DANCE");
        words.add("DATED");
        words.add("DEALT");
        words.add("DEATH");
        words.add("GROUP");
        words.add("GROWN");
        words.add("GUARD");
        words.add("GUESS");
        words.add("GUEST");
        words.add("GUIDE");
        words.add("HAPPY");
        words.add("HARRY");
        words.add("HEART");
        words.add("HEAVY");
        words.add("HENCE");
        words.add("NIGHT");
        words.add("HORSE");
        words.add("HOTEL");
        words.add("HOUSE");
        words.add("HUMAN");
        words.add("IDEAL");
        words.add("IMAGE");
        words.add("INDEX");
        words.add("INNER");
        words.add("INPUT");
        words.add("ISSUE");
        words.add("IRONY");
        words.add("JUICE");
        words.add("JOINT");
        words.add("NEWLY");
        words.add("NOISE");
        words.add("NORTH");
        words.add("NOTED");
        words.add("NOVEL");
        words.add("NURSE");
        words.add("OCCUR");
        words.add("OCEAN");
        words.add("OFFER");
        words.add("OFTEN");
        words.add("ORDER");
        words.add("OTHER");
        words.add("OUGHT");
        words.add("PAINT");
        words.add("PAPER");
        words.add("PARTY");
        words.add("ROUND");
        words.add("ROUTE");
        words.add("ROYAL");
        words.add("RURAL");
        words.add("SCALE");
        words.add("SCENE");
        words.add("SCOPE");
        words.add("SCORE");
        words.add("SENSE");
        words.add("SERVE");
        words.add("SEVEN");
        words.add("SHALL");
        words.add("SHAPE");
        words.add("SHARE");
        words.add("SHARP");
        words.add("TIMES");
        words.add("TIRED");
        words.add("TITLE");
        words.add("TODAY");
        words.add("TOPIC");
        words.add("TOTAL");
        words.add("TOUCH");
        words.add("TOUGH");
        words.add("TOWER");
        words.add("TRACK");
        words.add("TRADE");
        words.add("TREAT");
        words.add("TREND");
        words.add("TRIAL");
        words.add("TRIED");
        words.add("TRIES");
        words.add("TRUCK");
        words.add("TRULY");
        words.add("TRUST");
        words.add("TRUTH");
        words.add("TWICE");
        words.add("UNDER");
        words.add("UNDUE");
        words.add("UNION");
        words.add("UNITY");
        words.add("UNTIL");
        words.add("UPPER");
        words.add("WOUND");
        words.add("WRITE");
        words.add("WRONG");
        words.add("WROTE");
        words.add("YIELD");
        words.add("YOUNG");
        words.add("YOUTH");
        words.add("WORTH");
        words.add("VOICE");
        words.add("ARGUE");
        words.add("ARISE");
        words.add("ARRAY");
        words.add("ASIDE");
        words.add("ASSET");
        words.add("AUDIO");
        words.add("AUDIT");
        words.add("AVOID");
        words.add("AWARD");
        words.add("AWARE");
        words.add("BADLY");
        words.add("BAKER");
        words.add("BASES");
        words.add("BASIC");
        words.add("BASIS");
        words.add("CHINA");
        words.add("CHOSE");
        words.add("CIVIL");
        words.add("CLAIM");
        words.add("CLASS");
        words.add("CLEAN");
        words.add("CLEAR");
        words.add("CLICK");
        words.add("CLOCK");
        words.add("CLOSE");
        words.add("COACH");
        words.add("COAST");
        words.add("COULD");
        words.add("COUNT");
        words.add("COURT");
        words.add("FORTH");
        words.add("FORTY");
        words.add("FORUM");
        words.add("FOUND");
        words.add("FRAME");
        words.add("FRANK");
        words.add("FRAUD");
        words.add("FRESH");
        words.add("FRONT");
        words.add("FRUIT");
        words.add("FULLY");
        words.add("FUNNY");
        words.add("GIANT");
        words.add("GIVEN");
        words.add("GLASS");
        words.add("GLOBE");
        words.add("GOING");
        words.add("GRACE");
        words.add("GRADE");
        words.add("GRAND");
        words.add("GRANT");
        words.add("GRASS");
        words.add("GREAT");
        words.add("GREEN");
        words.add("GROSS");
        words.add("MEDIA");
        words.add("MIGHT");
        words.add("MINOR");
        words.add("MINUS");
        words.add("MIXED");
        words.add("MODEL");
        words.add("MONEY");
        words.add("MONTH");
        words.add("MORAL");
        words.add("MOTOR");
        words.add("MOUNT");
        words.add("MOUSE");
        words.add("MOUTH");
        words.add("MOVIE");
        words.add("NEEDS");
        words.add("NEVER");
        words.add("RADIO");
        words.add("RAISE");
        words.add("RANGE");
        words.add("RAPID");
        words.add("RATIO");
        words.add("REACH");
        words.add("READY");
        words.add("REFER");
        words.add("RIGHT");
        words.add("RIVAL");
        words.add("RIVER");
        words.add("QUICK");
        words.add("STAND");
        words.add("ROMAN");
        words.add("ROUGH");
        words.add("STYLE");
        words.add("SUGAR");
        words.add("SUITE");
        words.add("SUPER");
        words.add("SWEET");
        words.add("TABLE");
        words.add("TAKEN");
        words.add("TASTE");
        words.add("TAXES");
        words.add("TEACH");
        words.add("TEETH");
        words.add("TEXAS");
        words.add("THANK");
        words.add("THEFT");
        words.add("THEIR");
        words.add("THEME");
        words.add("THERE");
        words.add("THESE");
        words.add("THICK");
        words.add("THING");
        words.add("THINK");
        words.add("THIRD");
        words.add("THOSE");
        words.add("THREE");
        words.add("THREW");
        words.add("THROW");
        words.add("TIGHT");
        words.add("WASTE");
        words.add("WATCH");
        words.add("WATER");
        words.add("WHEEL");
        words.add("WHERE");
        words.add("WHICH");
        words.add("WHILE");
        words.add("WHITE");
        words.add("VITAL");
        return words;
    }

    /**
     * Updates the in-memory IP and overwrites the IP file with the string as given, with no
     * validation. The next process start reads it back through load, which strips surrounding
     * whitespace.
     */
    public static void setMainStationIpAddress(String newIpAddress){
        ip = newIpAddress;
        // The IP is written to disk on every call, not only on first creation. Calling this later
        // therefore changes the address for all future runs, not just the current one.
        Utils.writeString(new File(FILE_MAIN_STATION_IP_ADDRESS),ip);
    }

    /**
     * Loads the properties when any of the values is still missing.
     */
    private static void load(){
        // Any single null triggers the full load with a null splash, including file reads,
        // logging, possible file creation or exit. Once all four fields are set, the getters
        // return cached values without touching disk. A value found in no file stays null, so
        // every getter call repeats the whole load.
        if(
                un==null ||
                        pw==null ||
                        ip==null ||
                        schema==null
        )
            load(null);
    }

    /**
     * Returns the cached address, loading first if any field is null. When both sources exist, the
     * result comes from the IP file rather than from hb.properties.
     */
    public static String getMainStationIpAddress(){
        load();
        return ip;
    }

    /**
     * After a load, the schema comes from the toro file if that file existed at load time, and
     * otherwise from hb.properties.
     */
    public static String getSchema(){
        load();
        return schema;
    }

    /**
     * Same lookup as getSchema: the BOILER line of the toro file wins over pos_database_username
     * once that file exists.
     */
    public static String getUn(){
        load();
        return un;
    }

    /**
     * Same lookup order: the MAKER line wins over pos_database_password once the toro file exists.
     */
    public static String getPw(){
        load();
        return pw;
    }

    /**
     * Only the first getter call can trigger a load. Once it has set all four fields, the next
     * three calls read the cached values. The values go to DatabaseCredentials in the order un,
     * pw, schema, ip.
     */
    public static DatabaseCredentials getDatabaseCredentialsLocal(){
        // These locals shadow the static fields of the same names. Reading through the getters
        // instead of the fields directly is what makes the lazy load happen.
        String un = DatabaseProperties.getUn();
        String pw = DatabaseProperties.getPw();
        String schema = DatabaseProperties.getSchema();
        String ip = DatabaseProperties.getMainStationIpAddress();
        return new DatabaseCredentials(un,pw,schema,ip);
    }

}
