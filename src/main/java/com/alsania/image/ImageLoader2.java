/*
 * Static shortcuts over Glide and the SVGA parser: every URL string first goes through
 * Utils.formatUrl, then the request builder gets optional transforms (circle, or centre-crop plus
 * rounded corners), placeholder and error drawables, and is bound to the view. Methods taking a
 * Context tie the load to that context's lifecycle, while the display variants tie it to the view.
 * SVGA files are decoded from assets asynchronously and start playing once decoded; clearSvga
 * stops playback and empties the view.
 */
package com.alsania.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.alsania.utils.Utils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * Static Glide loads for the app's image views: plain pictures, circular avatars, rounded
 * covers, video frames, and the SVGA badges kept in assets.
 */
public class ImageLoader2 {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(Utils.formatUrl(url)).into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Loads with the view's own context.
     */
    public static void displayImage(String url, ImageView imageView) {
        // Glide.with(imageView) ends the load with the view's own lifecycle, so no Context has to
        // be passed in.
        Glide.with(imageView).load(Utils.formatUrl(url)).into(imageView);
    }

    public static void load(Context context, String url, int placeholderId, int errorId, ImageView imageView) {
        Glide.with(context).load(Utils.formatUrl(url))
                .placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        // The circle transform is applied first, and the placeholder and error drawables are then
        // chained onto the same builder.
        circle(Glide.with(context).load(Utils.formatUrl(url))).into(imageView);
    }

    public static void loadAvatar(Context context, String url, int placeholderId, int errorId, ImageView imageView) {
        circle(Glide.with(context).load(Utils.formatUrl(url)))
                .placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void displayAvatar(String url, ImageView imageView) {
        circle(Glide.with(imageView).load(Utils.formatUrl(url))).into(imageView);
    }

    /**
     * Centre-cropped, with corners of radius px.
     */
    public static void loadRoundImage(Context context, String url, int radius, ImageView imageView) {
        round(Glide.with(context).load(Utils.formatUrl(url)), radius).into(imageView);
    }

    public static void loadRoundImageWithPlaceholder(Context context, String url, int radius, int placeholderId,
                                                     int errorId, ImageView imageView) {
        round(Glide.with(context).load(Utils.formatUrl(url)), radius)
                .placeholder(placeholderId).error(errorId).into(imageView);
    }

    /**
     * The first frame of a video, local or remote.
     */
    public static void loadVideoThumbnail(Context context, String videoUrl, int placeholderId, int errorId,
                                          ImageView imageView) {
        // frameOf(0) asks for the frame at time zero (the value is in microseconds), so the view
        // shows the video's opening frame, cropped to fill the view.
        Glide.with(context).load(Utils.formatUrl(videoUrl))
                .apply(RequestOptions.frameOf(0))
                .placeholder(placeholderId).error(errorId).centerCrop().into(imageView);
    }

    /**
     * Plays an SVGA animation from the app's assets in the view.
     */
    public static void loadSvga(Context context, String assetName, final SVGAImageView imageView) {
        // Decoding runs asynchronously; only the completion callback touches the view.
        new SVGAParser(context).decodeFromAssets(assetName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // An empty SVGADynamicEntity plays the animation without replacing any of its
                // images or texts.
                imageView.setImageDrawable(new SVGADrawable(videoItem, new SVGADynamicEntity()));
                imageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    public static void clearSvga(SVGAImageView imageView) {
        // The animation is stopped before its drawable is removed, so the view ends up idle and
        // blank.
        imageView.stopAnimation();
        imageView.setImageDrawable(null);
    }

    private static RequestBuilder<Drawable> circle(RequestBuilder<Drawable> request) {
        // CircleCrop crops the picture to the circle centred in the target size.
        return request.transform(new CircleCrop());
    }

    private static RequestBuilder<Drawable> round(RequestBuilder<Drawable> request, int radius) {
        // CenterCrop runs first so the picture already fills the target when RoundedCorners cuts
        // the corners; in the other order the crop could trim the rounded edges away.
        return request.transform(new CenterCrop(), new RoundedCorners(radius));
    }
}
