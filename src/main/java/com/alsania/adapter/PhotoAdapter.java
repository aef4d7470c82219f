/*
 * Binds album photos to grid cells whose image height is a third of the screen width, set once per
 * holder. A photo whose id is ADD_PHOTO_ID is drawn as an upload placeholder; any other loads its
 * small URL (or the full URL when there is none), an optional tip and a praise count. Cell taps go
 * to the listener given to setOnItemClickListener, tip taps to actionListener.onItemAction, and
 * praise taps, only while not yet praised, to actionListener.onItemClick.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.alsania.data.AlbumPhoto;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.ItemActionListener;

import java.util.List;

/**
 * 相册九宫格（每行 3 张）。点照片交给 OnItemClickListener；点赞数交给 ItemActionListener.onItemClick（点赞），
 * 照片上的提示（如审核中）交给 ItemActionListener.onItemAction。photoId 为 -100 的格子是"上传照片"。
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    /**
     * Marks the placeholder entry that the caller puts in the list for the upload cell.
     */
    private static final int ADD_PHOTO_ID = -100;

    private Context context;
    private List<AlbumPhoto> photos;
    private ItemActionListener actionListener;
    private AdapterListeners.OnItemClickListener itemClickListener;
    /**
     * On a 1080 px wide screen each cell image is 360 px high; the value is read once, when the
     * adapter is built.
     */
    private int cellSize;

    public PhotoAdapter(Context context, List<AlbumPhoto> photos, ItemActionListener actionListener) {
        this.context = context;
        this.photos = photos;
        this.actionListener = actionListener;
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setOnItemClickListener(AdapterListeners.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Set at creation rather than at bind because every cell uses the same height.
        holder.image.getLayoutParams().height = cellSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AlbumPhoto photo = photos.get(position);
        // The position is read when the tap happens, so after inserts or removals the listener
        // reports the photo now in that cell; NO_POSITION, while a holder is being removed, is
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(photos.get(index), index);
                }
            }
        });
        if (photo.getPhotoId() == ADD_PHOTO_ID) {
            // The holder may have shown a real photo before, so the image, the tip listener and
            // the praise label are all reset for the placeholder.
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(0xffeeeeee);
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setText("+ 上传照片");
            holder.tip.setOnClickListener(null);
            // setOnClickListener makes a view clickable even when the listener is null, so
            // setClickable(false) comes after it and taps on the label fall through to the cell's
            // own listener.
            holder.tip.setClickable(false);
            holder.praise.setVisibility(View.GONE);
            // Returning here skips the image load and the praise binding for the placeholder.
            return;
        }
        // Clears the grey background left behind if this holder showed the placeholder.
        holder.image.setBackgroundColor(Color.TRANSPARENT);
        String url = TextUtils.isEmpty(photo.getSmallUrl()) ? photo.getUrl() : photo.getSmallUrl();
        GlideImageLoader.loadImageWithContext(context, url, holder.image);
        if (TextUtils.isEmpty(photo.getTip())) {
            holder.tip.setVisibility(View.GONE);
            // Cleared so a recycled holder does not keep the tip listener of an earlier photo.
            holder.tip.setOnClickListener(null);
        } else {
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setText(photo.getTip());
            holder.tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(v, photo, 0);
                }
            });
        }
        // The label reads, for example, "♡ 12" for a photo with 12 praises that the viewer has not
        // praised.
        holder.praise.setVisibility(View.VISIBLE);
        // praised 1 means the viewer has praised this photo already.
        holder.praise.setText((photo.getPraised() == 1 ? "♥ " : "♡ ") + photo.getPraiseNum());
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // Taps on a photo already praised are ignored; the check reads the photo captured
                // at bind time.
                if (photo.getPraised() != 1 && index != RecyclerView.NO_POSITION) {
                    actionListener.onItemClick(v, photo, index);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView tip;
        TextView praise;

        /**
         * The child views are looked up once here and reused on every bind of this holder.
         */
        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_photo_image);
            tip = (TextView) view.findViewById(R.id.tv_photo_tip);
            praise = (TextView) view.findViewById(R.id.tv_photo_praise);
        }
    }
}
