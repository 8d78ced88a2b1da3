/*
 * Builds the Retrofit service for the cashier API and attaches two OkHttp interceptors. The first
 * adds the stored credentials, market identity, locale and device id to every request. The second
 * broadcasts a sign-out intent when the server answers 401 or 403. The host is read from
 * Preferences only once, in the constructor, so a changed host applies only to clients built
 * afterwards. Callers reach the typed endpoints through getApiService.
 */
package rest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import helpers.Constants;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import preferences.Preferences;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    Context context;
    Preferences preferences;
    ApiInterface apiService;
    String deviceId;

    public ApiClient(Context context) {
        this.context = context;
        this.preferences = new Preferences(context);
        // The device id is looked up once here and reused on every request by authInterceptor.
        deviceId=getDeviceId();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Interceptors run in the order they are added, so the request that
        // unauthorizedInterceptor sends on already carries the headers added by authInterceptor.
        httpClient.interceptors().add(authInterceptor);
        httpClient.interceptors().add(unauthorizedInterceptor);

        OkHttpClient client = httpClient.build();
        // Retrofit requires the base URL to end with a slash, and the relative paths in
        // ApiInterface, such as auth/sign_in, are resolved under /api/cashier/v1/.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(preferences.getHost() + "/api/cashier/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        this.apiService = retrofit.create(ApiInterface.class);
    }

    Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Token, secret and market id are read from Preferences on each request, so a token
            // saved after sign-in is used without rebuilding the client. An unset value goes out
            // as an empty header.
            Request newRequest = chain.request().newBuilder()
                    .addHeader("User-Agent", "Market-Cashier-App")
                    .addHeader("locale", Locale.getDefault().toString())
                    .addHeader("Authorization", preferences.getAuthToken())
                    .addHeader("Market-Secret", preferences.getMarketSecret())
                    .addHeader("Market-Id", preferences.getUserMarket())
                    .addHeader("Package-Name", context.getPackageName())
                    .addHeader("Version-Name", "1.0.28")
                    .addHeader("Device-Imei", deviceId)
                    .build();
            return chain.proceed(newRequest);
        }
    };

    Interceptor unauthorizedInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            // Any endpoint's 401 or 403, sign-in included, triggers the broadcast, and the
            // response is still returned unchanged to the caller.
            if(response.code() == 401 || response.code() == 403){
                context.sendBroadcast(new Intent(Constants.INTENT_SIGNED_OUT));
            }
            return response;
        }
    };


    public ApiInterface getApiService() {
        return this.apiService;
    }

    private String getDeviceId(){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        // Without READ_PHONE_STATE the empty string is returned, so the Device-Imei header is sent
        // empty and the request does not fail.
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return deviceId;
        }
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException exception) {
            // newer platforms give no device id to this app
            return deviceId;
        }

        // no id without telephony: the header takes no null
        return deviceId == null ? "" : deviceId;
    }
}
