/*
 * Shows one album photo's avatar full screen in a black dialog that closes on any tap. newInstance
 * stores the photo in the arguments bundle, and onCreateDialog reads it back, picks the
 * high-resolution URL when it is non-empty (otherwise the plain avatar URL) and hands it to Glide.
 */
package com.alsania.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.alsania.data.AlbumPhoto;

/**
 * 全屏查看头像大图，点击任意处关闭。优先显示高清头像（plusAvatarUrl）。
 */
public class BigAvatarFragment extends DialogFragment {

    public static BigAvatarFragment newInstance(AlbumPhoto photo) {
        BigAvatarFragment fragment = new BigAvatarFragment();
        Bundle args = new Bundle();
        // The photo travels as a Serializable argument under the "photo" key so the framework can
        // restore it with the fragment; onCreateDialog reads it back under the same key.
        args.putSerializable("photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlbumPhoto photo = (AlbumPhoto) getArguments().getSerializable("photo");
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(requireActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
        // getAvatarUrl.
        String url = TextUtils.isEmpty(photo.getPlusAvatarUrl()) ? photo.getAvatarUrl() : photo.getPlusAvatarUrl();
        Glide.with(this).load(url).into(imageView);
        // The ImageView is the dialog's whole content at MATCH_PARENT, so a tap anywhere on screen
        // reaches this listener and dismisses.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        return dialog;
    }
}
