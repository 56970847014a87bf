/*
 * Declares the gateway calls as Retrofit methods; each returns an unexecuted Call, so nothing is
 * sent until the caller runs execute() or enqueue(). Request beans become the JSON body, and
 * answers become the declared response classes, through whatever converter the Retrofit instance
 * was built with. Payment-engine methods start, poll and cancel a request by its key, while
 * transaction, batch and customer methods address records by key in the path.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing;

import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.emvPayments.USAePayPaymentRequestStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.StatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.CustomerTransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseAllCustomers;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseBillingSchedules;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerPaymentMethods;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.customer.ResponseCustomerTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.RefundRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.ResponseRefund;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionAdjustRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.TransactionVoidResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.data.jsonpojo.transaction.USAePayTransactionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoints, relative to the base URL of CreditCardProcessorUSAePay, which ends in "v2/".
 * Sales, refunds, voids and adjusts all post a command to the transactions endpoint.
 */
public interface USAePayRestService {

  //payment requests to a card terminal (payment engine)
  @POST("paymentengine/payrequests")
  Call<USAePayPaymentRequestStatus> paymentStart(@Body final USAePayPaymentRequest paymentRequest);

  /**
   * Polls a started request by its key. The paths have no leading slash, so Retrofit appends them
   * after the base URL; a leading slash would resolve from the host root and drop the base path.
   */
  @GET("paymentengine/payrequests/{requestkey}")
  Call<USAePayPaymentRequestStatus> paymentGetStatus(@Path("requestkey") final String requestKey);

  /**
   * DELETE on the same path cancels the request; its answer is read into the same status type.
   */
  @DELETE("paymentengine/payrequests/{requestkey}")
  Call<USAePayPaymentRequestStatus> paymentCancel(@Path("requestkey") final String requestKey);

  //transactions
  @POST("transactions")
  Call<USAePayTransactionResponse> doTransaction(@Body final TransactionRequest transactionRequest);

  /**
   * Same verb and path as doTransaction; only the body differs, so the gateway tells the commands
   * apart by the JSON posted.
   */
  @POST("transactions")
  Call<USAePayTransactionResponse> doTransactionCustomerKey(@Body final CustomerTransactionRequest customerTransactionRequest);

  /**
   * Retrofit takes the response type from the method, not the path, so each command on this shared
   * endpoint declares the answer shape it expects.
   */
  @POST("transactions")
  Call<ResponseRefund> refundTransaction(@Body final RefundRequest refundRequest);

  @POST("transactions")
  Call<TransactionVoidResponse> voidTransaction(@Body final TransactionVoidRequest transactionVoidRequest);

  /**
   * An adjust is read into the same response type as a sale.
   */
  @POST("transactions")
  Call<USAePayTransactionResponse> adjustTransaction(@Body final TransactionAdjustRequest transactionAdjustRequest);

  @GET("transactions/{trankey}")
  Call<USAePayTransactionResponse> getTransaction(@Path("trankey") final String tranKey);

  /**
   * A reference number is looked up through the same path as a tran key; a miss answers with an
   * error, and CreditCardProcessorUSAePay then tries the id as a tran key.
   */
  @GET("transactions/{refnum}")
  Call<USAePayTransactionResponse> getTransactionViaRefNum(@Path("refnum") final String refNum);

  //batches
  @GET("batches/current")
  Call<ResponseBatchStatus> getBatchCurrent();

  /**
   * A batch key of current builds the same URL as getBatchCurrent.
   */
  @GET("batches/{batchkey}")
  Call<ResponseBatchStatus> getBatch(@Path("batchkey") final String batchKey);

  @GET("batches/current/transactions")
  Call<ResponseBatchTransactions> getBatchTransactionsCurrent();

  /**
   * Transactions of a batch by key; getBatchTransactionsCurrent asks the same for the current
   * batch.
   */
  @GET("batches/{batchkey}/transactions")
  Call<ResponseBatchTransactions> getBatchTransactions(@Path("batchkey") final String batchKey);

  //customers
  @GET("customers")
  Call<ResponseAllCustomers> customerGetAll();

  /**
   * POST to the customer collection creates one; the answer is read as a single customer.
   */
  @POST("customers")
  Call<ResponseCustomer> customerAdd(@Body final CustomerRequest customerRequest);

  @GET("customers/{custkey}")
  Call<ResponseCustomer> customerGet(@Path("custkey") final String customerKey);

  @GET("customers/{custkey}/payment_methods")
  Call<ResponseCustomerPaymentMethods> customerPaymentMethodsGet(@Path("custkey") final String customerKey);

  /**
   * Both path parameters are matched by name to their placeholders, so argument order need not
   * follow the URL; the answer is the generic status response, not a record.
   */
  @DELETE("customers/{custkey}/payment_methods/{paymethod_key}")
  Call<StatusResponse> customerPaymentMethodsDelete(@Path("custkey") final String customerKey, @Path("paymethod_key") final String paymentMethodKey);

  @GET("customers/{custkey}/transactions")
  Call<ResponseCustomerTransactions> customerTransactionsGet(@Path("custkey") final String customerKey);

  @GET("customers/{custkey}/billing_schedules")
  Call<ResponseBillingSchedules> customerBillingSchedulesGet(@Path("custkey") final String customerKey);

} //end interface
