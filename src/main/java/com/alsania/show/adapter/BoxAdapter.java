/*
 * Binds BoxItemBean entries to chest-box cells through BaseQuickAdapter's convert. For each item,
 * displayState picks one of its appearances, whose text is shown and whose icon comes from a local
 * file or from a URL loaded into DrawableTarget. Both paths pass the bitmap through
 * applyProgressMask, which darkens the unfinished share of a circle for Interaction boxes that are
 * still downloading. convert also sets the dot from stored preferences and attaches a click
 * listener that forwards the item to the OnBoxItemClickListener given to the constructor.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.net.glide.TargetImageLoader;
import com.alsania.show.bean.box.BoxBean;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;

import java.util.List;

public class BoxAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<BoxItemBean, com.chad.library.adapter.base.BaseViewHolder> {

    private ImageLoader imageLoader;
    private Context context;
    private BoxPagerAdapter.OnBoxItemClickListener clickListener;
    // 遮罩图片
    private Bitmap maskBitmap;
    // 遮罩图片尺寸
    private int maskWidth, maskHeight;

    public BoxAdapter(int layoutResId, List<BoxItemBean> data, Context context, BoxPagerAdapter.OnBoxItemClickListener clickListener) {
        super(layoutResId, data);
        this.clickListener = clickListener;
        imageLoader = ImageLoader.getInstance(context);
        this.context = context;
    }


    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, BoxItemBean boxBean) {
        ImageView image = (ImageView) helper.getView(R.id.iv_chest_item);
        View dot = helper.getView(R.id.dot_chest_box);
        TextView text = (TextView) helper.getView(R.id.tv_chest_item);
        int displayState = boxBean.displayState;

        // displayState 1 or 2 selects appearance index 0 or 1, and the size check keeps that index
        // in range; displayState 2, for example, needs at least two appearances. Any other state,
        // or a list that is too short, leaves the cell's text and image as they were from its last
        // binding.
        if ((displayState == 1 || displayState == 2) && boxBean.appearances.size() > displayState - 1) {
            BoxBean bean = boxBean.appearances.get(displayState - 1);
            text.setText(bean.text);
            if (!TextUtils.isEmpty(bean.iconPath)) {
                // A local icon is decoded synchronously. If decoding yields null, null passes
                // straight through the mask step to the view.
                image.setImageBitmap(applyProgressMask(BitmapFactory.decodeFile(bean.iconPath), isInteractionBox(boxBean), boxBean.progress));
            } else {
                loadIcon(bean.icon, image, isInteractionBox(boxBean), boxBean.progress);
            }
        }

        // Code 58 uses the stored chest-dot flag. Other codes show the dot only when
        // AudioShowActivity is in audio mode and the code matches the one saved in preferences.
        // When the context is not an AudioShowActivity, the dot's visibility is not set here.
        if (boxBean.gameCode == 58) {
            if (AppPreferenceStore.getInstance().getChestDot()) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }
        } else {
            if (context instanceof AudioShowActivity) {
                if (((AudioShowActivity) context).audioMode) {
                    // 从存储中获取gameCode
                    if (boxBean.gameCode == AppPreferenceStore.getInstance().getChestDotGameCode()) {
                        dot.setVisibility(View.VISIBLE);
                    } else {
                        dot.setVisibility(View.GONE);
                    }
                } else {
                    dot.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is created on each bind and captures this item, so a recycled cell
        // reports the item it currently shows.
        helper.itemView.setOnClickListener(new BoxItemClickListener(boxBean));
    }

    // 加载图片，如果加载不出来，显示一个默认图
    private void loadIcon(String url, ImageView image, final boolean downloading, final int progress) {
        // downloading and progress are captured at bind time and applied when the image arrives
        // asynchronously.
        new TargetImageLoader(context).setUrl(url).setTarget(new DrawableTarget(image, downloading, progress)).load();
    }

    /**
     * Glide target that receives the loaded drawable and applies the same mask as the local-file
     * path.
     */
    public class DrawableTarget extends com.bumptech.glide.request.target.SimpleTarget<Drawable> {

        private ImageView imageView;
        private boolean downloading;
        private int progress;

        public DrawableTarget(ImageView imageView, boolean downloading, int progress) {
            this.imageView = imageView;
            this.downloading = downloading;
            this.progress = progress;
        }

        @Override
        public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
            Bitmap bitmap = null;
            // A null drawable falls back to the bundled default image. Otherwise the drawable must
            // be a BitmapDrawable for the cast to succeed.
            if (drawable == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.defalt_big_image);
            } else {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            imageView.setImageBitmap(applyProgressMask(bitmap, downloading, progress));
        }
    }

    // 为Interaction在下载的箱子添加蒙版
    private boolean isInteractionBox(BoxItemBean boxItemBean) {
        // Returns true only when downloadState is 1 and type is exactly "Interaction"; every other
        // box is drawn without the mask.
        if (boxItemBean.downloadState == 1 && "Interaction".equals(boxItemBean.type)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new bitmap and leaves the input unchanged. The input is returned as is for
     * non-Interaction boxes, for a null input, or when the mask fails to decode.
     */
    private Bitmap applyProgressMask(Bitmap bitmap, boolean interactionBox, int progress) {
        if (!interactionBox || bitmap == null) {
            return bitmap;
        }
        loadMaskBitmap();
        if (this.maskBitmap == null) {
            return bitmap;
        }
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 画图标
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, src, paint);
        // 画遮罩
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The mask is scaled from its own size to the icon's bounds. Under SRC_ATOP only the mask
        // pixels that land on opaque icon pixels are kept, so the mask takes the icon's shape.
        Rect srcMask = new Rect(0, 0, maskWidth, maskHeight);
        canvas.drawBitmap(maskBitmap, srcMask, src, paint);
        // 画圆弧
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The 0x99 alpha makes the sector translucent black over the icon.
        paint.setColor(Color.parseColor("#99000000"));
        // This value is the side length of the centred oval. A 130 by 130 icon gives 130*35/65 =
        // 70, so the oval spans 30 to 100 on both axes.
        int radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 35 / 65;
        RectF oval = new RectF((bitmap.getWidth() - radius) / 2, (bitmap.getHeight() - radius) / 2, (bitmap.getWidth() + radius) / 2, (bitmap.getHeight() + radius) / 2);
        // Angles run clockwise from three o'clock, so -90 is twelve o'clock. The sector starts
        // where the finished part ends and sweeps the remainder. Progress 25 gives start 0 and
        // sweep 270, leaving the first quarter clear. Progress 0 darkens the whole circle, and
        // progress 100 sweeps 0. Integer division truncates: progress 33 gives 360*33/100 = 118,
        // so the start is 28.
        canvas.drawArc(oval, 360 * progress / 100 - 90, 360 * (100 - progress) / 100, true, paint);
        return mask;
    }

    private void loadMaskBitmap() {
        // The mask is decoded once and cached. If decoding fails, it is retried on the next call,
        // and callers skip the mask until then.
        if (maskBitmap == null) {
            maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chest_box_game_downloading_mask);
            if (maskBitmap != null) {
                maskWidth = maskBitmap.getWidth();
                maskHeight = maskBitmap.getHeight();
            }
        }
    }

    class BoxItemClickListener implements View.OnClickListener {
        private BoxItemBean item;

        public BoxItemClickListener(BoxItemBean item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener was given.
            if (clickListener != null) {
                clickListener.onBoxItemClick(item);
            }
        }
    }
}
