/*
 * Groups the drawer code's constants: UI colors, the USB vendor and product IDs that init matches,
 * the two-digit hex state codes the input listener compares with the first report byte, the status
 * and type values the driver records, and descriptive program strings.
 */
package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

import java.awt.Color;

public class Enums {

    public enum APGColors {

        // Real APG Colors
        PRIM_BLUE(new Color(0, 34, 74)),
        PRIM_ORANGE(new Color(221, 130, 30)),
        SECO_BLUE(new Color(6, 107, 127)),
        SECO_GRAY(new Color(191, 191, 191)),
        
        // For funzies
        SECO_BLACK(new Color(0, 0, 0));

        private final Color item;

        APGColors(Color color) {
            item = color;
        }

        Color getValue() {
            return item;
        }
    }

    public enum CashDrawer {

        /**
         * Stored as short so init can compare them directly with the short IDs from the HID device
         * info.
         */
        PID((short) 0x0500), // 1280
        VID((short) 0x07C5); // 1989

        private final short item;

        CashDrawer(short value) {
            item = value;
        }

        public short getValue() {
            return item;
        }
    }

    public enum CashDrawerResponse { // CashDrawerResponse

        /**
         * Matched as strings against String.format("%02X", data[0]), so these must stay two-digit
         * uppercase hex.
         */
        CLOSED("02"),
        OPENED("01");

        private final String item;

        CashDrawerResponse(String value) {
            item = value;
        }

        String getValue() {
            return item;
        }
    }

    public enum DrawerStatus {
        CLOSED,
        OPEN,
        /**
         * The driver's starting value until a report with the expected address arrives.
         */
        UNKNOWN;
    }

    public enum DrawerType {
        APGUSB554A,
        APGUSB554B;
    }

    public enum ProgramInfo {

        DESIRED_SIZE("800x860"),
        /**
         * Evaluated once when the enum loads, from the running JVM's java.version property.
         */
        JAVA_JDK("Java JDK v" + System.getProperty("java.version")),
        DESCRIPTION("Model 554A/554B USB Testing Application"),
        JAR_FILE("apgcashdrawer_m16i175.jar"),
        NAME("M-16I-175"),
        VERSION("Ver 1.3.3.2 [2018-03-15]");

        private final String item;

        ProgramInfo(String value) {
            item = value;
        }

        String getValue() {
            return item;
        }
    }
}
