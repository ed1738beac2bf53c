/*
 * Declares the backend endpoints as a Retrofit interface. Every method takes a prebuilt okhttp
 * RequestBody, POSTs it to the path in its annotation and returns a Call typed to the response
 * class that Gson fills. A Call sends nothing until the caller runs execute or enqueue on it.
 * Several paths share a response type: init and up share InitResponse, le and lt share
 * EventResponse, cpg and cp share CheckPointResponse, lu and lp share ProductResponse, and
 * ws/i/niu, ws/i/riu and pay/ts share UpdateInstaFollowersCountResponse.
 */
package uk.co.dortetor.service;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import uk.co.dortetor.model.AccessControlResponse;
import uk.co.dortetor.model.AccessFinishResponse;
import uk.co.dortetor.model.BarcodeRegenerateResponse;
import uk.co.dortetor.model.CheckPointResponse;
import uk.co.dortetor.model.DeleteAccountResponse;
import uk.co.dortetor.model.EventResponse;
import uk.co.dortetor.model.FavLocationResponse;
import uk.co.dortetor.model.FirstLocationResponse;
import uk.co.dortetor.model.InitResponse;
import uk.co.dortetor.model.InstaVouchersResponse;
import uk.co.dortetor.model.LocationResponse;
import uk.co.dortetor.model.MenuResponse;
import uk.co.dortetor.model.OpenTimesResponse;
import uk.co.dortetor.model.OpenTimesTsResponse;
import uk.co.dortetor.model.OrderReferenceResponse;
import uk.co.dortetor.model.ProductResponse;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.model.StripResponse;
import uk.co.dortetor.model.StripSuccessResponse;
import uk.co.dortetor.model.UpdateInstaFollowersCountResponse;
import uk.co.dortetor.model.VoucherResponse;

/**
 * The backend calls. Each one POSTs a JSON body to a path relative to url_release; the paths are
 * the ones the callers log next to each call.
 */
public interface Api {

    /**
     * No path starts with a slash, so Retrofit appends each one to the path of the base URL. A
     * leading "/" would resolve the path from the host root and drop that base path.
     */
    @POST("init")
    Call<InitResponse> init(@Body RequestBody body);

    @POST("np")
    Call<ProfileResponse> newProfile(@Body RequestBody body);

    @POST("up")
    Call<InitResponse> saveProfile(@Body RequestBody body);

    @POST("dp")
    Call<DeleteAccountResponse> deleteAccount(@Body RequestBody body);

    @POST("lac")
    Call<AccessControlResponse> loadAccessControls(@Body RequestBody body);

    @POST("vac")
    Call<AccessFinishResponse> finishAccessControl(@Body RequestBody body);

    @POST("ws/i/iu")
    Call<InstaVouchersResponse> loadVouchersForInsta(@Body RequestBody body);

    @POST("ws/i/niu")
    Call<UpdateInstaFollowersCountResponse> updateInstaFollowersCount(@Body RequestBody body);

    @POST("ws/i/riu")
    Call<UpdateInstaFollowersCountResponse> removeInstaAccount(@Body RequestBody body);

    @POST("ws/bc")
    Call<BarcodeRegenerateResponse> barcodeRegenerate(@Body RequestBody body);

    /**
     * Here cpg and cp differ by one letter and share a response type, so a mix-up between
     * checkPoint and checkPoints still compiles and parses.
     */
    @POST("cpg")
    Call<CheckPointResponse> checkPoint(@Body RequestBody body);

    @POST("cp")
    Call<CheckPointResponse> checkPoints(@Body RequestBody body);

    @POST("ll")
    Call<LocationResponse> getLocations(@Body RequestBody body);

    @POST("le")
    Call<EventResponse> getEvents(@Body RequestBody body);

    /**
     * Here tsg and ts, unlike cpg and cp, return different types, OpenTimesResponse and
     * OpenTimesTsResponse, so each reply is parsed by its own class.
     */
    @POST("tsg")
    Call<OpenTimesResponse> checkOpenTime(@Body RequestBody body);

    @POST("ts")
    Call<OpenTimesTsResponse> checkOpenTimes(@Body RequestBody body);

    @POST("fl")
    Call<FirstLocationResponse> setFirstLocation(@Body RequestBody body);

    // The caller logs "lv", the vouchers path; the favourite club has its own path.
    @POST("sfl")
    Call<FavLocationResponse> setFavLocation(@Body RequestBody body);

    @POST("lv")
    Call<VoucherResponse> loadVouchers(@Body RequestBody body);

    @POST("lt")
    Call<EventResponse> loadTickets(@Body RequestBody body);

    @POST("lc")
    Call<MenuResponse> loadProductCategories(@Body RequestBody body);

    // No path is logged beside this call.
    @POST("lu")
    Call<ProductResponse> loadUpsellItems(@Body RequestBody body);

    // Products of one category (categoryid), for MenuActivity.
    @POST("lp")
    Call<ProductResponse> loadProducts(@Body RequestBody body);

    /**
     * The payment paths sit under pay/ and resolve against the same base URL and client as every
     * other call here.
     */
    @POST("pay/stripe/aps.php")
    Call<StripResponse> retrievePayment(@Body RequestBody body);

    @POST("pay/stripe/apr.php")
    Call<StripSuccessResponse> successPayment(@Body RequestBody body);

    @POST("pay/balance/pay")
    Call<OrderReferenceResponse> orderReference(@Body RequestBody body);

    /**
     * Parsed with the same status and error body as the two ws/i calls, so callers check getStatus
     * in the same way.
     */
    @POST("pay/ts")
    Call<UpdateInstaFollowersCountResponse> updateRequestInfo(@Body RequestBody body);
}
