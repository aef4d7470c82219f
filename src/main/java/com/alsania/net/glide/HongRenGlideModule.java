/*
 * Registers an app-wide Glide module, discovered through the @GlideModule annotation, that routes
 * GlideUrl loads through the OkHttp3 integration's URL loader instead of Glide's default HTTP
 * stack. applyOptions leaves all of Glide's default settings in place.
 */
package com.alsania.net.glide;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

@GlideModule
public class HongRenGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        //以下为glide替换okhttp3
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();    //自定义okhttp的client
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }
}
