/*
 * Maps each app-manager endpoint to one method that hands back the Observable from the Api proxy
 * unchanged. sendEmail is the only one that first builds request bodies, turning its strings and
 * optional photo into multipart parts. The proxy comes from the shared JSON client when the repo
 * is constructed, and nothing is sent until an Observable is subscribed. Retrofit leaves null
 * query, form and part arguments out of the request rather than sending them as text.
 */
package cz.syrerio.app.service.repository.remote.appmanager;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.repository.remote.ApiClient;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls of the app-manager server. Each method returns a cold Observable of one response; callers add
 * the schedulers.
 */
public class AppManagerRemoteRepo {

    /**
     * Media type of each text part of the multipart report, so the server reads it as UTF-8.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    /**
     * Taken from ApiClient.getClient() at construction; since setBaseUrl only drops the cached
     * client, a repo made earlier keeps calling the old base URL, and a new instance is needed to
     * follow a change.
     */
    private final Api mApi = ApiClient.getClient().create(Api.class);

    /**
     * @param loginName web login name, null when not logged in on the web
     * @param loginId   id of the logged-in app user, -1 when none
     */
    public Observable<ApiResponse<AppData>> getAppData(int appCode, String loginName, int loginId) {
        // A null loginName is left out of the query, while loginId is always sent, as -1 when no
        // user is logged in.
        return mApi.getAppData(appCode, loginName, loginId);
    }

    public Observable<ApiResponse<Info>> addNewAppInstall(int appCode) {
        return mApi.addNewAppInstall(appCode);
    }

    public Observable<ApiResponse<AppUser>> login(int appId, String email, String password) {
        return mApi.login(appId, email, password);
    }

    public Observable<ApiResponse<JsonElement>> verify(int appId, String key) {
        return mApi.verify(appId, key);
    }

    public Observable<ApiResponse<AppUser>> register(int appId, String email, String password, String password2,
                                                     String name, String phone, String birthdate, String address,
                                                     boolean newsletter, Boolean registerOnCurrentService) {
        return mApi.register(appId, email, password, password2, name, phone, birthdate, address, newsletter,
                registerOnCurrentService);
    }

    public Observable<ApiResponse<Info>> forgottenPassword(int appId, String email) {
        return mApi.forgottenPassword(appId, email);
    }

    public Observable<ApiResponse<Info>> deleteAccount(int appId, String email, String password) {
        return mApi.deleteAccount(appId, email, password);
    }

    public Observable<ApiResponse<Vouchers>> getVouchers(int appCode) {
        return mApi.getVouchers(appCode);
    }

    /**
     * @param confirmCode code entered by the user ("" when none); a wrong one answers the error
     *                    [wrong-confirm-code]
     */
    public Observable<ApiResponse<VoucherUse>> useVoucher(int voucherId, String confirmCode) {
        return mApi.useVoucher(voucherId, confirmCode);
    }

    /**
     * @param formText the filled form as HTML
     */
    public Observable<ApiResponse<Info>> sendAppForm(int sectionId, String formText) {
        return mApi.sendAppForm(sectionId, formText);
    }

    /**
     * Sends a photo report as a multipart upload; photo may be null.
     */
    public Observable<ApiResponse<Info>> sendEmail(String appCode, String emailFrom, String subject, String body,
                                                   File photo) {
        // The file is not read here; RequestBody streams it when the request is written, so the
        // photo must still exist when the Observable is subscribed. Its file name becomes the
        // filename of the "photo" part.
        MultipartBody.Part photoPart = photo == null ? null
                : MultipartBody.Part.createFormData("photo", photo.getName(), RequestBody.create(JPEG, photo));
        // Any null string becomes a null part, which Retrofit omits from the upload.
        return mApi.sendEmail(text(appCode), text(emailFrom), text(subject), text(body), photoPart);
    }

    private static RequestBody text(String value) {
        // Returning null instead of a body keeps a missing value out of the upload entirely,
        // rather than sending an empty or literal text.
        return value == null ? null : RequestBody.create(TEXT, value);
    }

    /**
     * Paths and parameters of the server.
     */
    interface Api {

        /**
         * appCode goes into the path; loginName and loginId travel as query parameters.
         */
        @GET("app-data/{appCode}")
        Observable<ApiResponse<AppData>> getAppData(@Path("appCode") int appCode,
                                                    @Query("loginName") String loginName,
                                                    @Query("loginId") int loginId);

        /**
         * POST with no body, so the app code in the path is the only data sent.
         */
        @POST("app-installs/{appCode}")
        Observable<ApiResponse<Info>> addNewAppInstall(@Path("appCode") int appCode);

        /**
         * Sent as a URL-encoded form body, so the password does not appear in the URL.
         */
        @FormUrlEncoded
        @POST("login")
        Observable<ApiResponse<AppUser>> login(@Field("appId") int appId, @Field("email") String email,
                                               @Field("password") String password);

        @FormUrlEncoded
        @POST("verify")
        Observable<ApiResponse<JsonElement>> verify(@Field("appId") int appId, @Field("key") String key);

        /**
         * newsletter is primitive and always sent as true or false, while the boxed
         * registerOnCurrentService is omitted when null.
         */
        @FormUrlEncoded
        @POST("register")
        Observable<ApiResponse<AppUser>> register(@Field("appId") int appId, @Field("email") String email,
                                                  @Field("password") String password,
                                                  @Field("password2") String password2,
                                                  @Field("name") String name, @Field("phone") String phone,
                                                  @Field("birthdate") String birthdate,
                                                  @Field("address") String address,
                                                  @Field("newsletter") boolean newsletter,
                                                  @Field("registerOnCurrentService") Boolean registerOnCurrentService);

        @FormUrlEncoded
        @POST("forgotten-password")
        Observable<ApiResponse<Info>> forgottenPassword(@Field("appId") int appId, @Field("email") String email);

        @FormUrlEncoded
        @POST("delete-account")
        Observable<ApiResponse<Info>> deleteAccount(@Field("appId") int appId, @Field("email") String email,
                                                    @Field("password") String password);

        @GET("vouchers/{appCode}")
        Observable<ApiResponse<Vouchers>> getVouchers(@Path("appCode") int appCode);

        /**
         * confirmCode "" is sent as an empty field, unlike null, which would be omitted.
         */
        @FormUrlEncoded
        @POST("vouchers/{voucherId}/use")
        Observable<ApiResponse<VoucherUse>> useVoucher(@Path("voucherId") int voucherId,
                                                       @Field("confirmCode") String confirmCode);

        /**
         * The HTML form text is URL-encoded into the single field "text".
         */
        @FormUrlEncoded
        @POST("forms/{sectionId}")
        Observable<ApiResponse<Info>> sendAppForm(@Path("sectionId") int sectionId, @Field("text") String text);

        /**
         * The photo part has no name in its annotation because the MultipartBody.Part built in
         * sendEmail already carries the name "photo" and its filename.
         */
        @Multipart
        @POST("reports")
        Observable<ApiResponse<Info>> sendEmail(@Part("appCode") RequestBody appCode,
                                                @Part("emailFrom") RequestBody emailFrom,
                                                @Part("subject") RequestBody subject,
                                                @Part("body") RequestBody body,
                                                @Part MultipartBody.Part photo);
    }
}
