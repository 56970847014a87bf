package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing;

/**
 * Constants of the USAePay REST API.
 */
public class USAePayConstants {

  /**
   * Settings (SMoKEProperties) that hold the base URL of the REST API; when missing, the gateway's
   * own production and sandbox addresses of CreditCardProcessorUSAePay are used.
   */
  public final static String SETTING_URL_PRODUCTION = "USAEPAY_URL_PRODUCTION";
  /**
   * The sandbox counterpart of the production setting. When it is missing, the gateway's own
   * sandbox address is used.
   */
  public final static String SETTING_URL_SANDBOX = "USAEPAY_URL_SANDBOX";

  /**
   * Payment request statuses after which the terminal does nothing more, so polling stops.
   */
  public final static String[] STATUS_DONE = {
          "transaction complete",
          "transaction canceled",
          "transaction failed",
          "canceled",
          "timeout"
  };

} //end class
