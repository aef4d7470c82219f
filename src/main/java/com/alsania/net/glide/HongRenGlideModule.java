package com.alsania.net.glide;

import android.content.Context;

import c.v;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.c.g;

import java.io.InputStream;

public class HongRenGlideModule extends com.bumptech.glide.b.a_2 {

    @Override
    public void a(Context context, c_2 glide, h registry) {
        //以下为glide替换okhttp3
        v okHttpClient = new v.a_2().a();    //自定义okhttp的client
        glide.h().b(g.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.b_2.a_2());
    }

    /**
     * The builder is left untouched, so glide keeps its defaults.
     */
    @Override
    public void a(Context context, d_2 builder) {

    }
}
