/*
 * Declares the cashier REST endpoints as Retrofit calls, resolved against the base URL that
 * ApiClient sets, which also adds the auth headers. Each method returns an unexecuted Call. The
 * caller runs it with execute or enqueue and gets the body parsed by Gson into the named response
 * type, whose status comes from BaseResponse. Routes for one customer take the customer id as a
 * path segment. List routes take the page number and page size as query parameters.
 */
package rest;

import rest.models.CustomerModel;
import rest.models.CustomerUpdateModel;
import rest.models.RequestItemModel;
import rest.models.TakePrizeModel;
import rest.models.TransactionCreateModel;
import rest.models.UserSignInModel;
import rest.responses.GetCustomerInfoResponse;
import rest.responses.GetCustomerSearchResponse;
import rest.responses.GetMarketsResponse;
import rest.responses.GetPrizeDetailsResponse;
import rest.responses.GetPrizesResponse;
import rest.responses.GetRequestDetailsResponse;
import rest.responses.GetRequestsResponse;
import rest.responses.PostCustomerCreateResponse;
import rest.responses.PostRequestResponse;
import rest.responses.PostSignInResponse;
import rest.responses.PostTransactionCreateResponse;
import rest.responses.PutCustomerResetPasswordResponse;
import rest.responses.PutCustomerUpdateResponse;
import rest.responses.PutRequestedItemWithdrawResponse;
import rest.responses.postCustomerTakePrizeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The paged calls take pageSize explicitly, so this value applies only where a caller passes
     * it in.
     */
    int PER_PAGE = 10;

    @POST("auth/sign_in")
    Call<PostSignInResponse> postSignIn(@Body UserSignInModel userSignInModel);

    @GET("markets")
    Call<GetMarketsResponse> getMarkets();

    /**
     * The argument goes out URL-encoded as a query parameter, for example
     * customers/search?dui=<value>.
     */
    @GET("customers/search")
    Call<GetCustomerSearchResponse> getCustomerSearch(@Query("dui") String dui);

    @GET("customers/{id}/info")
    Call<GetCustomerInfoResponse> getCustomerInfo(@Path("id") Integer customerId);

    /**
     * The five transaction routes share one body type and one response type and differ only in the
     * last path segment: sale, credit, debit, prize or debit_points.
     */
    @POST("customers/{id}/transactions/sale")
    Call<PostTransactionCreateResponse> postTransactionSaleCreate(@Path("id") Integer customerId, @Body TransactionCreateModel transactionCreateModel);

    @POST("customers/{id}/transactions/credit")
    Call<PostTransactionCreateResponse> postTransactionCreditCreate(@Path("id") Integer customerId, @Body TransactionCreateModel transactionCreateModel);

    @POST("customers/{id}/transactions/debit")
    Call<PostTransactionCreateResponse> postTransactionDebitCreate(@Path("id") Integer customerId, @Body TransactionCreateModel transactionCreateModel);

    @POST("customers/{id}/transactions/prize")
    Call<PostTransactionCreateResponse> postTransactionPrizeCreate(@Path("id") Integer customerId, @Body TransactionCreateModel transactionCreateModel);

    @POST("customers/{id}/transactions/debit_points")
    Call<PostTransactionCreateResponse> postTransactionDebitPointsCreate(@Path("id") Integer customerId, @Body TransactionCreateModel transactionCreateModel);

    /**
     * For customer 7, page 2 and size 10, this requests
     * customers/7/requested_items?page_number=2&page_size=10, and Retrofit leaves a null query
     * value out of the URL.
     */
    @GET("customers/{id}/requested_items")
    Call<GetRequestsResponse> getRequests(@Path("id") Integer customerId, @Query("page_number") Integer pageNumber, @Query("page_size") Integer pageSize);

    /**
     * Unlike requested items, the customer here is a query filter rather than a path segment.
     */
    @GET("prizes")
    Call<GetPrizesResponse> getPrizes(@Query("customer_id") Integer customerId, @Query("page_number") Integer pageNumber, @Query("page_size") Integer pageSize);

    /**
     * Retrofit fills the two placeholders by name, not by argument order.
     */
    @GET("customers/{customer_id}/requested_items/{id}")
    Call<GetRequestDetailsResponse> getRequestDetails(@Path("customer_id") Integer customerId, @Path("id") Integer requestId);

    /**
     * No body is declared, so the withdrawal is identified only by the two path ids.
     */
    @PUT("customers/{customer_id}/requested_items/{id}/withdraw")
    Call<PutRequestedItemWithdrawResponse> putRequestWithdraw(@Path("customer_id") Integer customerId, @Path("id") Integer requestId);

    @POST("customers/{id}/requested_items")
    Call<PostRequestResponse> postRequest(@Path("id") Integer customerId, @Body RequestItemModel requestItemModel);

    /**
     * The body is a CustomerUpdateModel, which serializes to just an email field.
     */
    @PUT("customers/{id}")
    Call<PutCustomerUpdateResponse> putCustomerUpdate(@Path("id") Integer customerId, @Body CustomerUpdateModel customerModel);

    @POST("customers")
    Call<PostCustomerCreateResponse> postCustomerCreate(@Body CustomerModel customerModel);

    /**
     * Only the customer id is sent.
     */
    @PUT("customers/{id}/password_reset")
    Call<PutCustomerResetPasswordResponse> putCustomerResetPassword(@Path("id") Integer customerId);

    @GET("prizes/{id}")
    Call<GetPrizeDetailsResponse> getPrizeDetails(@Path("id") Integer prizeId);

    @POST("customers/{id}/take_prize")
    Call<postCustomerTakePrizeResponse> postTakePrize(@Path("id") Integer customerId, @Body TakePrizeModel takePrizeModel);

}
