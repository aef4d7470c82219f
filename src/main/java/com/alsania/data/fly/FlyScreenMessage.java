package com.alsania.data.fly;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A super flying-screen message: styled text, optional avatar, background frames (one still
 * image or an animation), and what a tap opens (url, or the items in extra).
 */
public class FlyScreenMessage {

    public CharSequence text;
    public String avatarUrl;
    public ArrayList<Bitmap> backgroundFrames;
    public String url;
    public Object extra;
}
