package uk.co.dortetor.controller;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import retrofit2.Retrofit;

/**
 * MultiDex is installed here, before onCreate, so classes in secondary dex files resolve.
 */
public class MountainCoffeeApplication extends Application {

    private static Retrofit retrofit;
    private static MountainCoffeeApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        instance = this;
    }

    /** The application context, for code that has none of its own (RetrofitClient). */
    public static Context getContext() {
        return instance;
    }

}
