/*
 * Lays out user medals two per row, with each row holding a left and a right slot that share one
 * MedalViewHolder. getCount turns the medal count into a row count, and getView maps each row to
 * medal indices position*2 and position*2+1. It binds each slot from the medal's status, remaining
 * indate and isShow flag. displayMode, set in the constructor and again by setMedals, picks mode 1
 * (action button plus time) or mode 2 (only a status badge in a taller slot). Buttons get the
 * shared click listener, with the medal as tag, only for obtained medals in mode 1.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.show.bean.UserMedal;
import com.alsania.utils.AppPreferenceStore;

import java.util.List;

/**
 * 勋章的adapter，每行显示两个勋章
 */
public class MedalListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Display width in pixels, read once at construction; it sets the slot widths below.
     */
    private final int screenWidth;
    private List<UserMedal> medals;
    private final LinearLayout.LayoutParams leftItemParams;
    private final LinearLayout.LayoutParams rightItemParams;
    private View.OnClickListener clickListener;
    private final ImageLoader imageLoader;
    private AppPreferenceStore appPreferences;

    private int displayMode; //1：我的勋章 2：粉丝勋章

    public MedalListAdapter(Activity activity, int displayMode, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.displayMode = displayMode;
        appPreferences = AppPreferenceStore.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
        // Every row's left containers and right containers share these two LayoutParams objects,
        // so a change made to them through one row applies to all rows.
        leftItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Splits the width between the two slots; on a 1080-pixel display the left gets 534 pixels
        // and the right 540.
        leftItemParams.width = screenWidth/2 - 6;
        rightItemParams.width = screenWidth/2;
    }

    public void setMedals(List<UserMedal> medals, int displayMode) {
        this.displayMode = displayMode;
        this.medals = medals;
        // Redraws after both the list and the mode change, so every row is bound again in the new
        // mode.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getView is never asked to bind one.
        if (medals != null) {
            int size = medals.size();
            // Rounds up so an odd last medal gets its own row; 4 medals give 2 rows and 5 give 3.
            if (size % 2 == 0) {
                return size / 2;
            } else {
                return size / 2 + 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not a medal.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedalViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MedalViewHolder();
            // Inflated with the application context and no parent; slot widths come from the
            // shared params applied below.
            convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_medal_list_item, null);
            viewHolder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            viewHolder.iconImage1 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            viewHolder.useButton1 = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
            viewHolder.descText1 = (TextView) convertView.findViewById(R.id.tv_medal_gift_desc1);
            viewHolder.adornText1 = (TextView) convertView.findViewById(R.id.iv_medal_adorn1);
            viewHolder.timeText1 = (TextView) convertView.findViewById(R.id.tv_medal_gift_time1);
            viewHolder.timeLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_medal_time1);

            viewHolder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            viewHolder.iconImage2 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            viewHolder.iconImage2 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            viewHolder.useButton2 = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
            viewHolder.descText2 = (TextView) convertView.findViewById(R.id.tv_medal_gift_desc2);
            viewHolder.adornText2 = (TextView) convertView.findViewById(R.id.iv_medal_adorn2);
            viewHolder.timeText2 = (TextView) convertView.findViewById(R.id.tv_medal_gift_time2);
            viewHolder.timeLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_medal_time2);

            // Applied once per inflated row; recycled rows keep these same shared objects.
            viewHolder.container1.setLayoutParams(leftItemParams);
            viewHolder.container2.setLayoutParams(rightItemParams);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries its holder as its tag, so no lookups are repeated.
            viewHolder = (MedalViewHolder) convertView.getTag();
        }
        // Row index to left-slot medal index; row 2 binds medals 4 and 5.
        int pos = position * 2;
        // Holds for every row below getCount, since getCount rounds up.
        if (pos < medals.size()) {
            viewHolder.container1.setVisibility(View.VISIBLE);
            UserMedal medal = medals.get(pos);
            viewHolder.descText1.setText(medal.getDesc());
            if (displayMode == 1) {
                // Time and button are shown first because an earlier bind of a recycled row may
                // have hidden them; the branches below hide them again where needed.
                viewHolder.timeLayout1.setVisibility(View.VISIBLE);
                viewHolder.useButton1.setVisibility(View.VISIBLE);
                if (medal.getStatus() == 1) {//获得勋章
                    // Obtained and indate above 0: the button offers to take the medal off when
                    // isShow is 1 or to wear it when isShow is 0, and the remaining indate is
                    // printed as plain text.
                    if (medal.getIndate() > 0) {//勋章是否过期
                        if (medal.getIsShow() == 1) {//是否佩戴
                            viewHolder.useButton1.setText(activity.getString(R.string.medal_cancel_adorn));
                            viewHolder.useButton1.setTextColor(activity.getResources().getColor(R.color.medal_adorn));
                            viewHolder.useButton1.setBackgroundResource(R.drawable.dotted_line_red);
                            viewHolder.timeText1.setText(medal.getIndate() + "");
                            viewHolder.timeText1.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
                            viewHolder.adornText1.setVisibility(View.VISIBLE);
                            viewHolder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                            viewHolder.adornText1.setText("佩戴中");
                        } else if (medal.getIsShow() == 0) {
                            viewHolder.useButton1.setText(activity.getString(R.string.medal_adorn));
                            viewHolder.useButton1.setTextColor(activity.getResources().getColor(R.color.color_purple_af));
                            viewHolder.useButton1.setBackgroundResource(R.drawable.dotted_line_orange);
                            viewHolder.timeText1.setText(medal.getIndate() + "");
                            viewHolder.timeText1.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
                            viewHolder.adornText1.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // An obtained medal with indate 0 or less gets the expired label, a gray
                        // outline and a hidden time area.
                        viewHolder.adornText1.setVisibility(View.INVISIBLE);
                        viewHolder.useButton1.setText(activity.getString(R.string.medal_have_expired));
                        viewHolder.useButton1.setTextColor(activity.getResources().getColor(R.color.no_medal));
                        viewHolder.useButton1.setBackgroundResource(R.drawable.dotted_line_gray);
                        viewHolder.timeLayout1.setVisibility(View.INVISIBLE);
                    }
                } else if (medal.getStatus() == 0) { //没有获得勋章
                    // Not obtained: gray not-get label, with no time area and no badge.
                    viewHolder.useButton1.setText(activity.getString(R.string.medal_not_get));
                    viewHolder.timeLayout1.setVisibility(View.INVISIBLE);
                    viewHolder.useButton1.setTextColor(activity.getResources().getColor(R.color.no_medal));
                    viewHolder.useButton1.setBackgroundResource(R.drawable.dotted_line_gray);
                    viewHolder.adornText1.setVisibility(View.INVISIBLE);
                }
            } else if (displayMode == 2) {
                ViewGroup.LayoutParams layoutParams = viewHolder.container1.getLayoutParams();
                // Mode 2 makes the slot a fifth of the screen height; on a 1920-pixel display that
                // is 384 pixels, written to the shared params object.
                layoutParams.height = activity.getResources().getDisplayMetrics().heightPixels / 5;
                viewHolder.container1.setLayoutParams(layoutParams);

                // Mode 2 keeps only the badge, whose background and text follow the same status,
                // indate and isShow checks as mode 1.
                viewHolder.useButton1.setVisibility(View.GONE);
                viewHolder.timeLayout1.setVisibility(View.GONE);
                viewHolder.adornText1.setVisibility(View.VISIBLE);
                if (medal.getStatus() == 1) {// 获得勋章
                    if (medal.getIndate() > 0) {// 勋章是否过期
                        if (medal.getIsShow() == 1) {// 是否正在佩戴
                            // 正在佩戴
                            viewHolder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                            viewHolder.adornText1.setText("佩戴中");
                        } else if (medal.getIsShow() == 0) {
                            // 已获得但是没有佩戴
                            viewHolder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
                            viewHolder.adornText1.setText("已获得");
                        }
                    } else {
                        // 过期
                        viewHolder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
                        viewHolder.adornText1.setText("已过期");
                    }
                } else if (medal.getStatus() == 0) {
                    // 未获得
                    viewHolder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
                    viewHolder.adornText1.setText("未获得");
                    viewHolder.timeLayout1.setVisibility(View.GONE);
                }
            }


            String url = medal.getMedalUrl();
            // Loaded on every bind so a recycled slot shows this medal's icon.
            imageLoader.displayImage(url, viewHolder.iconImage1);

            // Only obtained medals in mode 1, expired ones included, get the listener and the
            // medal as tag; all others are cleared so a recycled button cannot act on a medal it
            // showed before.
            if (displayMode == 1 && medal.getStatus() == 1) {
                viewHolder.useButton1.setOnClickListener(clickListener);
                viewHolder.useButton1.setTag(medal);
            } else {
                viewHolder.useButton1.setOnClickListener(null);
                viewHolder.useButton1.setTag(null);
            }
        }
        // The right slot exists only when a second medal remains; with 5 medals, row 2 has pos 4,
        // and 5 is not below 5, so the slot is hidden.
        if (pos + 1 < medals.size()) {
            viewHolder.container2.setVisibility(View.VISIBLE);
            UserMedal medal = medals.get(pos + 1);
            viewHolder.descText2.setText(medal.getDesc());
            if (displayMode == 1) {
                // Mirrors the left-slot binding for medal pos + 1; both halves must be changed
                // together to stay in step.
                viewHolder.useButton2.setVisibility(View.VISIBLE);
                viewHolder.timeLayout2.setVisibility(View.VISIBLE);
                if (medal.getStatus() == 1) {//获得勋章
                    if (medal.getIndate() > 0) {//勋章是否过期
                        if (medal.getIsShow() == 1) {//是否佩戴

                            viewHolder.useButton2.setText(activity.getString(R.string.medal_cancel_adorn));
                            viewHolder.useButton2.setTextColor(activity.getResources().getColor(R.color.medal_adorn));
                            viewHolder.useButton2.setBackgroundResource(R.drawable.dotted_line_red);
                            viewHolder.timeText2.setText(medal.getIndate() + "");
                            viewHolder.timeText2.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
                            viewHolder.adornText2.setVisibility(View.VISIBLE);
                            viewHolder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                            viewHolder.adornText2.setText("佩戴中");

                        } else if (medal.getIsShow() == 0) {
                            viewHolder.useButton2.setText(activity.getString(R.string.medal_adorn));
                            viewHolder.useButton2.setTextColor(activity.getResources().getColor(R.color.color_purple_af));
                            viewHolder.useButton2.setBackgroundResource(R.drawable.dotted_line_orange);
                            viewHolder.timeText2.setText(medal.getIndate() + "");
                            viewHolder.timeText2.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
                            viewHolder.adornText2.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Same expired handling as the left slot: gray label and hidden time area.
                        viewHolder.adornText2.setVisibility(View.INVISIBLE);
                        viewHolder.useButton2.setText(activity.getString(R.string.medal_have_expired));
                        viewHolder.useButton2.setTextColor(activity.getResources().getColor(R.color.no_medal));
                        viewHolder.useButton2.setBackgroundResource(R.drawable.dotted_line_gray);
                        viewHolder.timeLayout2.setVisibility(View.INVISIBLE);
                    }
                } else if (medal.getStatus() == 0) { //没有获得勋章
                    viewHolder.useButton2.setText(activity.getString(R.string.medal_not_get));
                    viewHolder.timeLayout2.setVisibility(View.INVISIBLE);
                    viewHolder.useButton2.setTextColor(activity.getResources().getColor(R.color.no_medal));
                    viewHolder.useButton2.setBackgroundResource(R.drawable.dotted_line_gray);
                    viewHolder.adornText2.setVisibility(View.INVISIBLE);
                }
            } else if (displayMode == 2) {
                ViewGroup.LayoutParams layoutParams = viewHolder.container2.getLayoutParams();
                // Same fifth-of-screen height as the left slot, written to the right slot's shared
                // params.
                layoutParams.height = activity.getResources().getDisplayMetrics().heightPixels / 5;
                viewHolder.container2.setLayoutParams(layoutParams);

                viewHolder.useButton2.setVisibility(View.GONE);
                viewHolder.timeLayout2.setVisibility(View.GONE);
                viewHolder.adornText2.setVisibility(View.VISIBLE);
                if (medal.getStatus() == 1) {// 获得勋章
                    if (medal.getIndate() > 0) {// 勋章是否过期
                        if (medal.getIsShow() == 1) {// 是否正在佩戴
                            // 正在佩戴
                            viewHolder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                            viewHolder.adornText2.setText("佩戴中");
                        } else if (medal.getIsShow() == 0) {
                            // 已获得但是没有佩戴
                            viewHolder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
                            viewHolder.adornText2.setText("已获得");
                        }
                    } else {
                        // 过期
                        viewHolder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
                        viewHolder.adornText2.setText("已过期");
                    }
                } else if (medal.getStatus() == 0) {
                    // 未获得
                    viewHolder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
                    viewHolder.adornText2.setText("未获得");
                    viewHolder.timeLayout2.setVisibility(View.GONE);
                }
            }

            String url = medal.getMedalUrl();
            imageLoader.displayImage(url, viewHolder.iconImage2);

            // Same rule as the left button: listener and medal tag only for obtained medals in
            // mode 1.
            if (displayMode == 1 && medal.getStatus() == 1) {
                viewHolder.useButton2.setOnClickListener(clickListener);
                viewHolder.useButton2.setTag(medal);
            } else {
                viewHolder.useButton2.setOnClickListener(null);
                viewHolder.useButton2.setTag(null);
            }
        } else {
            // Hidden rather than left as it was, so a recycled row that showed two medals does not
            // keep its old right-hand medal.
            viewHolder.container2.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views of both slots, found once at inflation; fields ending in 1 belong to the left slot and
     * those ending in 2 to the right.
     */
    private class MedalViewHolder {
        RelativeLayout container1;
        ImageView iconImage1;
        TextView useButton1;
        TextView descText1;
        TextView timeText1;
        RelativeLayout timeLayout1;
        TextView adornText1;

        RelativeLayout container2;
        ImageView iconImage2;
        TextView useButton2;
        TextView descText2;
        RelativeLayout timeLayout2;
        TextView timeText2;
        TextView adornText2;
    }
}
