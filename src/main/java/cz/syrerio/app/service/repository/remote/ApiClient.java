package cz.syrerio.app.service.repository.remote;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Retrofit clients of the app-manager server. The base URL is read once from R.string.api_base_url;
 * {@link #setBaseUrl(String)} points the clients elsewhere (tests: the stand-in server on a free port).
 */
public final class ApiClient {

    /**
     * All three fields are guarded by the class lock through the synchronized methods.
     */
    private static String sBaseUrl;
    private static OkHttpClient sHttpClient;
    private static Retrofit sRetrofit;

    private ApiClient() {
    }

    /**
     * Base URL of the app-manager server, ending with '/'.
     */
    public static synchronized String getBaseUrl() {
        if (sBaseUrl == null) {
            // Read on first use, so SyrerioApp.getInstance() must already return the app when the
            // first call comes.
            sBaseUrl = SyrerioApp.getInstance().getString(R.string.api_base_url);
        }
        return sBaseUrl;
    }

    /**
     * Replaces the base URL of the resource; the JSON client is rebuilt on its next use.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
        // The OkHttpClient is kept. Api objects already created from the old Retrofit still use
        // the old URL.
        sRetrofit = null;
    }

    /**
     * URL of an image named in the app data.
     */
    public static String getImageUrl(String name) {
        // Plain concatenation: the base URL must end with '/', and the images path must end with
        // '/' too.
        return getBaseUrl() + SyrerioApp.getInstance().getString(R.string.api_images_path) + name;
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            // One client for JSON, XML and image downloads, so they share its connection pool.
            sHttpClient = new OkHttpClient();
        }
        return sHttpClient;
    }

    /**
     * Client of the app-manager server's JSON API (Gson of SyrerioApp, RxJava2 Observables).
     */
    public static synchronized Retrofit getClient() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(getHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(SyrerioApp.getGson()))
                    .build();
        }
        return sRetrofit;
    }

    /**
     * Client of an XML source such as an RSS feed; elements and attributes that the model does not
     * name are skipped, as feeds carry many.
     *
     * @param baseUrl base URL ending with '/'
     */
    @SuppressWarnings("deprecation")
    public static Retrofit getXmlClient(String baseUrl) {
        // Built anew on every call and not cached, unlike getClient.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build();
    }
}
