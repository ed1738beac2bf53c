package uk.co.dortetor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import uk.co.dortetor.controller.MountainCoffeeApplication;
import uk.co.dortetor.illuminaticlub.R;

/**
 * One Retrofit client for the backend. The base URL is the string url_release (it must end in
 * "/"). Gson fills every field by name, not only @Expose ones (AccessControl has no annotations).
 * Callbacks run on the main thread, so the callers update views from them.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final Api api;

    private RetrofitClient(Context context) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_release))
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .callbackExecutor(mainThread)
                .build();
        api = retrofit.create(Api.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient(MountainCoffeeApplication.getContext());
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
