/*
 * Shows a draggable floating fox icon in its own window over other apps and, when it is tapped, a
 * dialog listing the current user's pending messages. One shared instance, created from the first
 * Context given, holds the window and the dialog. show() adds the window and hide() removes it,
 * and the static shown flag records which of the two ran last. Dragging moves the window and saves
 * its position as an x#y string, which show() reads back next time. Once the stored message count
 * reaches zero, the fox is hidden.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.FoxMessageAdapter;
import com.alsania.data.AppConfig;
import com.alsania.data.FoxMessage;
import com.alsania.data.UserInfo;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class FoxFloatManager {

    /**
     * Static, so isShowing can answer without an instance.
     */
    public static boolean shown = false;
    private Context context;
    private AppPreferenceStore positionSettings;
    private RelativeLayout foxView;
    private ImageView foxTail;
    private static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private boolean dragged;
    private Dialog listDialog;
    private ImageView leftButton, rightButton;
    private ListView messageList;
    private FoxMessageAdapter adapter;
    private List<FoxMessage> messages;
    private RelativeLayout listWrap;
    private int frameCounter;

    /**
     * Returns true on every second call: calls one and three return false, and calls two and four
     * return true. show() and hide() restart the count.
     */
    public boolean advanceFrame()
    {
        this.frameCounter++;
        if (this.frameCounter == 2) {
            this.frameCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Sets the tail background and starts it as an AnimationDrawable, so that drawable must be
     * one. animToggle flips on each call.
     */
    public void toggleFoxAnimation()
    {
        if (this.animToggle)
        {
            this.foxTail.setBackgroundResource(R.drawable.foxanimationpart1);
            this.animToggle = false;
        }
        else
        {
            this.foxTail.setBackgroundResource(R.drawable.foxanimationpart1);
            this.animToggle = true;
        }
        ((AnimationDrawable)this.foxTail.getBackground()).start();
    }

    boolean animToggle;

    private class FoxClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.iv_fox_tail:
                    showListDialog();
                    break;

                case R.id.iv_left_btn:
                    // Starts the home screen from whichever activity the app reports on top, then
                    // closes the list.
                    Intent intent = new Intent(ShowSelfApp.getInstance().getTopActivity(), HomeActivity.class);
                    (ShowSelfApp.getInstance()).getTopActivity().startActivity(intent);
                    listDialog.dismiss();
                    break;

                case R.id.iv_right_btn:
                    listDialog.dismiss();
                    break;

                default:break;
            }
        }
    }

    private class FoxTouchListener implements View.OnTouchListener
    {
        int downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    int distanceX = moveX - downX;
                    int distanceY = moveY - downY;
                    // A move counts as a drag only once the finger has gone 5 px or more on either
                    // axis from the down point; after that, every move is applied.
                    if (!dragged)
                    {
                        if (Math.abs(distanceX) < 5 && Math.abs(distanceY) < 5)
                            dragged = false;
                        else
                            dragged = true;
                    }

                    if (dragged) {
                        // Adds only the change since the last applied move, because downX and
                        // downY are reset below. For example, a down at x 100 and a move to 112
                        // shift the window 12 px, and the next move is measured from 112.
                        layoutParams.x += (moveX - downX);
                        layoutParams.y += (moveY - downY);
                        windowManager.updateViewLayout(foxView, layoutParams);
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Saved on both up and cancel, so the last position is kept even when the
                    // gesture is interrupted.
                    positionSettings.setFoxPosition(layoutParams.x, layoutParams.y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    positionSettings.setFoxPosition(layoutParams.x, layoutParams.y);
                    break;
                default:break;
            }
            // Returning true after a drag consumes the up event, so the tail's click listener does
            // not open the list. A tap under 5 px returns false and lets the click through.
            return dragged;
        }
    }

    private FoxFloatManager(Context c)
    {
        context = c;
        positionSettings = AppPreferenceStore.getInstance();
    }

    /**
     * The Context is used only on first creation; later calls return the existing instance
     * whatever they pass.
     */
    public static FoxFloatManager getInstance(Context c)
    {

        if (instance == null)
            instance = new FoxFloatManager(c);
        return instance;
    }

    public static FoxFloatManager peekInstance()
    {
        return instance;
    }

    public void show()
    {
        frameCounter = 0;
        foxView = (RelativeLayout) View.inflate(context, R.layout.foxdialog,null);
        foxTail = (ImageView) foxView.findViewById(R.id.iv_fox_tail);
        foxTail.setOnClickListener(new FoxClickListener());
        //获取WindowManager
        windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        layoutParams =new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input keeps going to the app underneath; the screen stays on while
        // the fox is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.format= PixelFormat.TRANSLUCENT;
        layoutParams.type=WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        String foxPosition = positionSettings.getFoxPosition();
        // With nothing saved, the fox starts at minus the screen width horizontally and -150
        // vertically. A saved value such as 40#300 is split on # into x 40 and y 300.
        if (foxPosition == null) {
            layoutParams.x = -screenWidth;
            layoutParams.y = -150;
        } else {
            layoutParams.x = Integer.parseInt(foxPosition.split("#")[0]);
            layoutParams.y = Integer.parseInt(foxPosition.split("#")[1]);
        }
        windowManager.addView(foxView, layoutParams);
        shown = true;
        toggleFoxAnimation();
        foxTail.setOnTouchListener(new FoxTouchListener());
    }

    private void showListDialog()
    {
        // A tap while the list is already open does nothing.
        if (listDialog != null && listDialog.isShowing()) {
            return;
        }
        AppConfig config = AppConfig.getInstance();
        UserInfo info = AppPreferences.loadLoginInfo(context);
        int count = config.getMessageCount(info.getUserId());
        // With no messages left, the fox is removed instead of showing an empty list.
        if (count <= 0) {
            hide();
            return;
        }
        try {
            listDialog = new Dialog(context, R.style.dialog);
            View noCloseDialogView = LayoutInflater.from(context).inflate(R.layout.fox_list_dialog, null);
            messageList = (ListView) noCloseDialogView.findViewById(R.id.lv_fox_dialog_messages);
            leftButton = (ImageView) noCloseDialogView.findViewById(R.id.iv_left_btn);
            rightButton = (ImageView) noCloseDialogView.findViewById(R.id.iv_right_btn);
            listWrap = (RelativeLayout) noCloseDialogView.findViewById(R.id.rl_wrap_listview);
            ((ShowselfService) context).currentUserId = info.getUserId();
            messages = config.getMessages(info.getUserId());
            adapter = new FoxMessageAdapter(context, messages, this, listDialog);
            messageList.setAdapter(adapter);
            // More than five messages get a fixed 325 dp list area; five or fewer get 65 dp each,
            // so three messages give 195 dp.
            if (messages.size() > 5) {
                ViewGroup.LayoutParams params = listWrap.getLayoutParams();
                params.height = DensityUtils.dpToPx(context, 325.0F);
                noCloseDialogView.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = listWrap.getLayoutParams();
                params.height = messages.size()*DensityUtils.dpToPx(context, 65.0F);

                noCloseDialogView.setLayoutParams(params);
            }
            leftButton.setOnClickListener(new FoxClickListener());
            rightButton.setOnClickListener(new FoxClickListener());
            listDialog.setContentView(noCloseDialogView);
            listDialog.setCancelable(true);
            listDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            // The later setType wins, so the dialog ends up as a system alert window.
            listDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            listDialog.show();
            WindowManager.LayoutParams attributes = listDialog.getWindow().getAttributes();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Width is applied after show(): portrait uses the full display width and landscape
            // uses half, so 1920 by 1080 gives 960 px.
            if (display.getHeight() > display.getWidth()) {
                double w = display.getWidth() * 1.0;
                attributes.width = (int)w;
            } else {
                double w = display.getWidth() * 0.5;
                attributes.width = (int)w;
            }
            listDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While messages remain, only the open list is closed, so the next tap rebuilds it with fresh
     * data; at zero the fox is hidden.
     */
    public void updateDialog() {
        AppConfig config = AppConfig.getInstance();
        UserInfo info = AppPreferences.loadLoginInfo(context);
        int count = config.getMessageCount(info.getUserId());
        if (count > 0) {
            if (listDialog != null) {
                listDialog.dismiss();
            }
        } else {
            instance.hide();
        }
    }

    public void hide()
    {
        // Guarded by shown, so a second hide, or a hide before show, does not try to remove a view
        // that is not attached.
        if (this.shown)
        {
            if(listDialog!=null && listDialog.isShowing())
            {
                listDialog.dismiss();
            }
            windowManager.removeView(foxView);
            shown = false;
            frameCounter = 0;
        }
    }

    private static FoxFloatManager instance;
    public static boolean isShowing()
    {
        return shown;
    }
}
