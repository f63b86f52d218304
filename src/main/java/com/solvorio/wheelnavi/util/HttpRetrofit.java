package com.solvorio.wheelnavi.util;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRetrofit {
    private final Retrofit mRetrofit;

    public HttpRetrofit(String baseUrl) {
        // 응답 콜백은 메인(UI) 스레드에서 실행
        Handler main = new Handler(Looper.getMainLooper());
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }

    public RetrofitIF getService() {
        return mRetrofit.create(RetrofitIF.class);
    }
}
