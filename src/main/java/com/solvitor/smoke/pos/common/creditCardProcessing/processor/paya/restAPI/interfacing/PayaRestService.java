/*
 * Declares the Paya v2 REST calls as a Retrofit interface: each method names an HTTP verb and a
 * path relative to the client's base URL, and returns a Call that does nothing until executed or
 * enqueued. Query text fixed in an annotation is combined with any @Query arguments, which
 * Retrofit appends, while @Path arguments fill the {placeholders}. Reads cover batches,
 * transactions, contacts, account vaults, recurring payments and location information. Writes add
 * contacts, start router transactions, post transactions, adjust transactions and delete stored
 * payment methods.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing;

import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.AccountVaultResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.BatchesResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact.RequestResponseContact;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.LocationInformationResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.RecurringResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterRequest;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PayaRestService {

  /**
   * Interface fields are implicitly static final compile-time constants, which is what lets them
   * be joined into annotation values, as QUERY_TRANSACTION_EXPANDS is below.
   */
  String QUERY_SORTED_BY_TIMESTAMP_DESCENDING = "sort=created_ts";
  String QUERY_SORTED_BY_TIMESTAMP = "sort=-created_ts";
  String QUERY_LIMIT_1_SORTED_BY_TIMESTAMP = "limit=1&sort=-created_ts";
  /**
   * Asks for four extra flags on each returned transaction: is_refundable, is_voidable, is_settled
   * and is_completable.
   */
  String QUERY_TRANSACTION_EXPANDS = "expand=is_refundable,is_voidable,is_settled,is_completable";

  /**
   * One page of up to 10000000 batches sorted on created_ts. No page parameter is sent, so only
   * this first page is ever read.
   */
  @GET("transactionbatches?page_size=10000000&sort=created_ts")
  Call<BatchesResponse> getBatchesAll();

  /**
   * At most 14 batches, sorted on -created_ts; nothing in the query limits them to a date range.
   */
  @GET("transactionbatches?page_size=14&sort=-created_ts")
  Call<BatchesResponse> getBatchesLast2Weeks();

  /**
   * limit=1 with the -created_ts sort returns a single batch, the first in that order.
   */
  @GET("transactionbatches?limit=1&sort=-created_ts")
  Call<BatchesResponse> getBatchCurrent();

  /**
   * Retrofit appends batch_num to the fixed query, for example batch_num=42. A null batchId is
   * omitted, which makes this the same request as getBatchCurrent.
   */
  @GET("transactionbatches?limit=1&sort=-created_ts")
  Call<BatchesResponse> getBatch(@Query("batch_num") final String batchId);

  /**
   * The id is encoded into the path; Retrofit throws if it is null.
   */
  @GET("contacts/{id}")
  Call<RequestResponseContact> customerGet(@Path("id") final String id);

  /**
   * The body and the response share one type, each converted by the converter configured on the
   * Retrofit instance.
   */
  @POST("contacts")
  Call<RequestResponseContact> customerAdd(@Body final RequestResponseContact requestResponseContact);

  /**
   * Returns up to 100000 transactions filtered by the batch query parameter in a single page.
   */
  @GET("transactions?page_size=100000&")
  Call<ResponseBatchTransactions> getBatchTransactions(@Query("batch") final String batch );

  /**
   * This one filters the list endpoint and returns a collection, as
   * getTransactionByTransactionApiId does.
   */
  @GET("transactions?" + QUERY_TRANSACTION_EXPANDS)
  Call<ResponseBatchTransactions> getTransactionByTransactionAPIId(@Query("transaction_api_id") final String transactionID_API);

  /**
   * Looks a transaction up by its path id and yields a single PayaTransactionResponse, unlike the
   * two transaction_api_id lookups, which yield a collection.
   */
  @GET("transactions/{transaction_id}?" + QUERY_TRANSACTION_EXPANDS)
  Call<PayaTransactionResponse> getTransaction(@Path("transaction_id") final String transactionId);

  /**
   * The path segment takes the transaction id only, so the API id filters the list endpoint.
   */
  @GET("transactions?" + QUERY_TRANSACTION_EXPANDS)
  Call<ResponseBatchTransactions> getTransactionByTransactionApiId(@Query("transaction_api_id") final String transactionApiId);

  /**
   * PUT to the same path as getTransaction, with the adjustment in the body; the response is read
   * with the same four expand flags.
   */
  @PUT("transactions/{transaction_id}?" + QUERY_TRANSACTION_EXPANDS)
  Call<PayaTransactionResponse> adjustTransaction(@Path("transaction_id") final String transactionId, @Body final TransactionAdjustRequest transactionAdjustRequest);

  /**
   * Posts to routertransactions instead of transactions and uses its own request and response
   * types.
   */
  @POST("routertransactions")
  Call<PayaTransactionRouterResponse> paymentStart(@Body final PayaTransactionRouterRequest routerTransactionRequest);

  /**
   * Same verb, path and body type as doTransaction, so only the content of the
   * PayaTransactionRequest separates a customer-key transaction from any other.
   */
  @POST("transactions")
  Call<PayaTransactionResponse> doTransactionCustomerKey(@Body final PayaTransactionRequest transaction);

  /**
   * Posts a transaction and reads back a single PayaTransactionResponse.
   */
  @POST("transactions")
  Call<PayaTransactionResponse> doTransaction(@Body final PayaTransactionRequest transaction);

  //This will return the stored payment methods of a contact
  @GET("accountvaults?")
  Call<AccountVaultResponse> customerPaymentMethodsGet(@Query("contact_id") final String contactID);

  //This will delete a stored payment method
  @DELETE("accountvaults/{account_vault_id}")
  Call<AccountVaultResponse> customerPaymentMethodsDelete(@Path("account_vault_id") final String accountVaultId);

  //This will return the recurring payments of a contact
  @GET("recurrings?")
  Call<RecurringResponse> customerReoccurringsGet(@Query("contact_id") final String contactId);

  //This will return the location information
  @GET("locationinfos?relationship=direct")
  Call<LocationInformationResponse> locationInformation();

} //end interface
