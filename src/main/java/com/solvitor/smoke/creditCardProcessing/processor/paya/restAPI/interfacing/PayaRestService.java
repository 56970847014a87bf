/*
 * Declares the Paya REST endpoints as Retrofit methods: each returns a Call that sends nothing
 * until it is executed or enqueued, and its path is relative to the client's base URL. Request and
 * response bodies map to the jsonpojo types. Fixed query fragments are written into the path
 * strings, and @Query arguments are appended after them.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing;

import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.accountVault.AccountVaultResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.BatchesResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.batch.ResponseBatchTransactions;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.contact.RequestResponseContact;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation.LocationInformationResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.reoccurring.RecurringResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRequest;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterRequest;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.PayaTransactionRouterResponse;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.jsonpojo.transaction.TransactionAdjustRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for communicating with the Paya REST service. Uses Retrofit.
 */
public interface PayaRestService
{
	/**
	 * Limits the result to one batch, sorted by created_ts with the leading minus meaning
	 * descending; getBatchCurrent relies on this to get the newest batch without any filter.
	 */
	public static final String QUERY_LIMIT_1_SORTED_BY_TIMESTAMP = "limit=1&sort=-created_ts";
	
	/**
	 * Asks the server to include the refundable, voidable, settled and completable flags; it is
	 * added to the get-by-API-id, get-by-id and tip-adjust transaction paths.
	 */
	public static final String QUERY_TRANSACTION_EXPANDS = "expand=is_refundable,is_voidable,is_settled,is_completable";
	

	// GETS
	@GET( "transactionbatches?" + QUERY_LIMIT_1_SORTED_BY_TIMESTAMP )
	Call<BatchesResponse> getBatchCurrent();

	/**
	 * Uses the same fixed fragment as getBatchCurrent, and Retrofit appends batch_num, so the
	 * request becomes transactionbatches?limit=1&sort=-created_ts&batch_num=... for the given
	 * number.
	 */
	@GET("transactionbatches?" + QUERY_LIMIT_1_SORTED_BY_TIMESTAMP )
	Call<BatchesResponse> getBatch(@Query("batch_num") String batch_num_);

	@GET("contacts/{id}")
	Call<RequestResponseContact> customerGet(@Path("id") String id_);

	/**
	 * page_size=100000 asks for all of a batch's transactions in one page, with the batch filter
	 * appended after it.
	 */
	@GET("transactions?page_size=100000&")
	Call<ResponseBatchTransactions> getBatchTransactions(@Query("batch") String batch);

	// POSTS
	@POST("contacts")
	Call<RequestResponseContact> customerAdd(@Body RequestResponseContact customersResponse_);

	@POST("routertransactions")
	Call<PayaTransactionRouterResponse> paymentStart(@Body PayaTransactionRouterRequest requestTransferRequest);

	// Get Transaction By API ID
	@GET("transactions?" + QUERY_TRANSACTION_EXPANDS )
	Call<ResponseBatchTransactions> getTransactionByTransactionAPIId(@Query("transaction_api_id") String transactionAPIId_);

	// Get Transaction By ID
	@GET("transactions/{transaction_id}?" + QUERY_TRANSACTION_EXPANDS )
	Call<PayaTransactionResponse> getTransaction(@Path("transaction_id") String id_);

	// Adjust Tip
	@PUT("transactions/{transaction_id}?" + QUERY_TRANSACTION_EXPANDS )
	Call<PayaTransactionResponse> adjustTransaction(@Path("transaction_id") String id_, @Body TransactionAdjustRequest transactionAdjustRequest_);

	// POST
	@POST("transactions" )
	Call<PayaTransactionResponse> doTransactionCustomerKey(@Body PayaTransactionRequest customerResponse_);
	
	/**
	 * Uses the same POST transactions endpoint and body type as doTransactionCustomerKey; the two
	 * differ only in what the caller puts in the PayaTransactionRequest.
	 */
	@POST("transactions" )
	Call<PayaTransactionResponse> doTransaction(@Body PayaTransactionRequest customerResponse_);

	@GET("accountvaults?" )
	Call<AccountVaultResponse> customerPaymentMethodsGet(@Query("contact_id") String contactId_);

	@GET("recurrings?" )
	Call<RecurringResponse> customerReoccurringsGet(@Query("contact_id") String contactId_);
	
	/**
	 * The relationship=direct filter is fixed in the path, and the method takes no arguments.
	 */
	@GET("locationinfos?relationship=direct" )
	Call<LocationInformationResponse> locationInformation();

}
