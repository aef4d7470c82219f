/*
 * Builds styled text from theme-resolved message fragments. resolveImageFragments runs first: it
 * downloads each http image fragment into a cache folder and replaces the fragment's value with
 * the local path. buildScaledSpannable then reads those paths and turns images into drawable
 * spans. It turns the other fragments into colored, sized and optionally clickable text, with thin
 * invisible spacer spans beside images. Other helpers build two- and three-color strings and a
 * follow badge drawn from resources and a head image. Gif drawables and the spacer bitmap are kept
 * in static fields that all callers share.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.mifeng.ui.R;
import com.alsania.resource.RequestManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.drawable.FileDrawable;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpanUtils {
    /**
     * Cached images go in a "pic" folder under the app cache directory, and the path is resolved
     * once, when the class loads.
     */
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pic";

    /**
     * Keyed by local file path and size. Entries are only ever added here, never removed.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<>();


    /**
     * 两种颜色text拼接
     */
    public static SpannableString buildTwoColorText(String text1, int color1, String text2, int color2) {
        // text1 covers [0, start) and text2 covers [start, end); for example, "ab" and "cde" give
        // the ranges 0–2 and 2–5.
        int start = text1.length();
        int end = start + text2.length();
        SpannableString sp = new SpannableString(text1 + text2);
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        sp.setSpan(new ForegroundColorSpan(color1), 0, start, flag);
        sp.setSpan(new ForegroundColorSpan(color2), start, end, flag);
        return sp;
    }

    /**
     * 三种颜色text拼接
     */
    public static SpannableString buildThreeColorText(String text1, int color1, String text2, int color2, String text3, int color3) {
        // Adds a third range to the same layout: lengths 2, 3 and 1 give 0–2, 2–5 and 5–6.
        int start = text1.length();
        int end = start + text2.length();
        int end2 = end + text3.length();
        SpannableString sp = new SpannableString(text1 + text2 + text3);
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        sp.setSpan(new ForegroundColorSpan(color1), 0, start, flag);
        sp.setSpan(new ForegroundColorSpan(color2), start, end, flag);
        sp.setSpan(new ForegroundColorSpan(color3), end, end2, flag);
        return sp;
    }

    /**
     * 把网络图片下载到本地
     */
    public static void resolveImageFragments(List<ResolvedMessage.Fragment> fragments) {
        // Fragments are updated in place, and each http image value becomes the path of its cached
        // file.
        for (int i = 0; i < fragments.size(); i++) {
            ResolvedMessage.Fragment f = fragments.get(i);
            // Fragments without a style are skipped even when they are images, so their value
            // stays a remote URL.
            if (f.getStyle() == null) {
                continue;
            }
            if ("Image".equals(f.getType().name())) {
                String imageUrl = (String) fragments.get(i).getValue();
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                    // The suffix is taken after the .png to .gif rewrite.
                    if(Utils.isGifUrl(imageUrl)) {
                        imageUrl = imageUrl.replace(".png", ".gif");
                    }
                    // The suffix ends the cache file name, and a .gif ending later selects the
                    // FileDrawable branch when spans are built.
                    final String suffix = Utils.getFileSuffix(imageUrl);
                    // The local path is set even when the download yielded nothing; for a non-gif
                    // file the decode then returns null and that image is left out.
                    imageUrl = cacheImage(imageUrl, suffix);
                    f.setValue(imageUrl);
                }
            }
        }
    }

    private static String cacheImage(String imageUrl, String suffix) {
        File cache;
        // Hashing the URL gives a stable name, so a URL is downloaded only once while its file
        // exists.
        String fileName = HashUtils.hash(imageUrl);
        cache = new File(cacheDir + File.separator + fileName + suffix);
        File dir = new File(cacheDir);
        // mkdir creates only the last folder, so the app cache directory itself must already
        // exist.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        if (!cache.exists()) {
            InputStream is = RequestManager.syncDownload(imageUrl, 5);
            // A null stream means nothing is written, so the next call for the same URL tries the
            // download again.
            if (is != null) {
                FileUtils.copyStream(is, cache);
            }
        }
        return cache.getPath();
    }

    public static synchronized SpannableStringBuilder buildSpannable(List<ResolvedMessage.Fragment> fs, AudioShowActivity context) {
        return buildScaledSpannable(context, fs, 1.0F);
    }

    /**
     * Being static synchronized, calls to either builder run one at a time, which also serializes
     * access to the shared drawableCache HashMap.
     */
    public static synchronized  SpannableStringBuilder buildScaledSpannable(AudioShowActivity context, List<ResolvedMessage.Fragment> fs, float scale) {
        // Scales outside (0, 1] fall back to 1, so sizes can only shrink; for example, 0 or 1.5
        // become 1.
        if (scale <= 0 || scale > 1) {
            scale = 1.0F;
        }
        SpannableStringBuilder content = new SpannableStringBuilder("");
        int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        for (int i = 0; i < fs.size(); i++) {
            ResolvedMessage.Fragment f = fs.get(i);
            String value = (String) f.getValue();
            // A fragment with an empty value adds nothing, not even a spacer.
            if (!TextUtils.isEmpty(value)) {
                HashMap style = (HashMap) f.getStyle();
                if ("Image".equals(f.getType().name())) {
                    // These are dp defaults for when the style gives no size; a style value must
                    // be an Integer, or the cast throws.
                    int imageWidth = 33;
                    int imageHeight = 14;
                    if (style != null && style.containsKey("width")) {
                        imageWidth = (Integer) style.get("width");
                    }
                    if (style != null && style.containsKey("height")) {
                        imageHeight = (Integer) style.get("height");
                    }
                    // The compound assignment truncates back to int: a width of 33 at scale 0.5
                    // becomes 16.
                    imageWidth *= scale;
                    imageHeight *= scale;
                    // Gifs go through a cached FileDrawable, while other files are decoded into a
                    // scaled bitmap.
                    if (value.endsWith(".gif")) {
                        try {
                            Drawable pngDrawable;
                            // The cached drawable is shared only by spans of the same size, so
                            // setBounds below keeps the size they already use.
                            String cacheKey = value + "@" + imageWidth + "x" + imageHeight;
                            if (drawableCache.containsKey(cacheKey)) {
                                pngDrawable = drawableCache.get(cacheKey);
                            } else {
                                pngDrawable = new FileDrawable(value);
                                drawableCache.put(cacheKey, pngDrawable);
                            }
                            pngDrawable.setBounds(0, 0, DensityUtils.dp(context,imageWidth), DensityUtils.dp(context,imageHeight) );
                            DrawableSpan gifSpan = new DrawableSpan(pngDrawable);
                            // Two placeholder characters are added: the image span covers the
                            // first, and the thin spacer covers the second to keep a gap after the
                            // image.
                            content.append("1 ");
                            content.setSpan(gifSpan, content.length() - 2, content.length() - 1, flag);
                            content.setSpan(getPlaceholderSpan(context), content.length() - 1, content.length(), flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A missing or undecodable file gives null, and the image is left out.
                        Bitmap cache = BitmapFactory.decodeFile(value);
                        if (cache != null) {
                            DrawableSpan gifSpan = new DrawableSpan(context, ImageUtils.scaleBitmap(cache, DensityUtils.dp(context,imageWidth), DensityUtils.dp(context,imageHeight)));
                            content.append("1 ");
                            content.setSpan(gifSpan, content.length() - 2, content.length() - 1, flag);
                            content.setSpan(getPlaceholderSpan(context), content.length() - 1, content.length(), flag);
                        }
                    }
                } else {
                    // Text defaults to white at 14, and fontColor and fontSize from the style
                    // override these.
                    String color = "#ffffff";
                    if (style != null && style.containsKey("fontColor")) {
                        color = (String) style.get("fontColor");
                    }
                    int fontSize = 14;
                    if (style != null && style.containsKey("fontSize")) {
                        fontSize = (Integer) style.get("fontSize");
                    }
                    // The size is truncated to int: 14 at scale 0.8 gives 11.
                    fontSize *= scale;
                    try {
                        if (EmojiFormatter.containsEmoji(value)) {
                            EmojiFormatter.appendColored(value, content, color, fontSize);
                        } else {
                            content.append(value);
                            // The spans cover the last value.length() characters, which is the
                            // text just appended; passing true makes AbsoluteSizeSpan treat the
                            // size as dip.
                            content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), content.length() - value.length(), content.length(), flag);
                            content.setSpan(new AbsoluteSizeSpan(fontSize, true), content.length() - value.length(), content.length(), flag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The click span covers the last value.length() characters of the builder, the
                    // range the text occupies when it was appended as is.
                    if ("Url".equals(f.getType().name())) {
                        String url = (String) f.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            content.setSpan(new ClickableUrlSpan(context, url), content.length() - value.length(), content.length(), flag);
                        }
                    }
                    // Text directly followed by an image gets a trailing spacer, so the two do not
                    // touch.
                    if (fs.size() > (i + 1)) {
                        if ("Image".equals(fs.get(i + 1).getType().name())) {
                            content.append(" ");
                            content.setSpan(getPlaceholderSpan(context), content.length() - 1, content.length(), flag);
                        }
                    }
                }
            }
        }
        return content;
    }

    /**
     * Holds the single spacer bitmap, which getPlaceholderSpan creates on first use.
     */
    private static ImageSpan placeholderSpan;

    /**
     * The bitmap is created once with the first caller's density: 4 dp wide, 1 px high,
     * alpha-only. Each call returns a new span over it.
     */
    private static synchronized ImageSpan getPlaceholderSpan(Context context) {
        if (placeholderSpan == null) {
            Bitmap bitmap = Bitmap.createBitmap(DensityUtils.dp(context,4), 1, Bitmap.Config.ALPHA_8);
            placeholderSpan = new ImageSpan(bitmap);
        }
        return new ImageSpan(placeholderSpan.getDrawable());
    }

    /**
     * Draws the badge onto a copy of the background: a white circle holding the head image, then
     * the follow icon. The drawable and the click span both cover the first three of the four
     * spaces.
     */
    public static SpannableStringBuilder buildFollowBadge(Bitmap headBitmap, ClickableUrlSpan clickableSpan) {
        SpannableStringBuilder badgeSpan = new SpannableStringBuilder("    ");
        //背景图
        Bitmap backgroundIcon = BitmapFactory.decodeResource(ShowSelfApp.getInstance().getResources(), R.drawable.talk_follow_new_bg).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(backgroundIcon);
        //图像距离背景边缘的距离
        int paddingX = backgroundIcon.getHeight() * 9 / 78;
        int paddingY = backgroundIcon.getHeight() * 10 / 78;
        int localX = paddingX;
        int localY = paddingY;
        //描边宽度
        int stroke = backgroundIcon.getHeight() * 2 / 78;
        int iconRadius = backgroundIcon.getHeight() * 28 / 78;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        //画白色底色圆
        canvas.drawCircle(localX + stroke + iconRadius, localY + stroke + iconRadius, iconRadius + stroke, paint);
        //图像大小
        if (headBitmap.getWidth() != iconRadius * 2) {
            // Only the width is checked, and the image is scaled to the circle's diameter, 56 px
            // when the radius is 28.
            double iconSize = iconRadius * 2;
            headBitmap = ImageUtils.scaleBitmap(headBitmap, iconSize, iconSize);
        }
        // The image is drawn at padding plus stroke, inside the white circle, leaving a
        // stroke-wide white ring around it.
        canvas.drawBitmap(headBitmap, localX + stroke, localY + stroke, paint);
        Bitmap followIcon = BitmapFactory.decodeResource(ShowSelfApp.getInstance().getResources(), R.drawable.talk_follow_follow_new).copy(Bitmap.Config.ARGB_8888, true);
        // The follow icon sits at 70% of the width and 3/16 of the height; a 200 by 78 background
        // places it at x 140, y 14.
        canvas.drawBitmap(followIcon, backgroundIcon.getWidth() * 7 / 10, backgroundIcon.getHeight() * 3 / 16, paint);
        Drawable drawable = new BitmapDrawable(backgroundIcon);
        // The display size is fixed at 228.5 by 39 dp, whatever the bitmap's size.
        drawable.setBounds(0, 0, DensityUtils.dp(228.5f), DensityUtils.dp(78f / 2));
        // The spans cover indices 0 to 3 of the four spaces, leaving the last space plain.
        badgeSpan.setSpan(new DrawableSpan(drawable), 0, badgeSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        badgeSpan.setSpan(clickableSpan, 0, badgeSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return badgeSpan;
    }
}
