/*
 * Makes Glide fetch images through an OkHttp client with 10-second timeouts that repeats a failed
 * request. A response outside the 2xx range is sent again up to three more times, so one image can
 * cost four requests, and the last response is returned whatever its status. Registering the
 * factory for GlideUrl sends Glide's URL loads through this client.
 */
package ir.elvaren.elvaren.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // no custom options
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient client = new OkHttpClient.Builder()
                // retry failed image requests up to three more times
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Only unsuccessful HTTP statuses are retried; an exception from proceed, such
                    // as a timeout, leaves the interceptor at once.
                    Response response = chain.proceed(request);
                    int tryCount = 0;
                    while (!response.isSuccessful() && tryCount < 3) {
                        tryCount++;
                        // the failed answer is closed so that its connection is let go
                        response.close();
                        response = chain.proceed(request);
                    }
                    return response;
                })
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        // Maps GlideUrl models to InputStream data through the OkHttp-backed loader.
        glide.register(GlideUrl.class, InputStream.class, factory);
    }
}
