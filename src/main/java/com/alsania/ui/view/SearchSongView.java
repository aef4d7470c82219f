/*
 * Song search bar inside AudioShowActivity. Opening it asks the room to hide its panel, then shows
 * the result area, the cancel button and the keyboard. Searches (task 30000) and song requests
 * (task 30002) go through the room's addTask. Results come back on handler into onTaskResult,
 * which fills the shared songs list or confirms the request. Closing resets this view and calls
 * the room's showSongSearch. setActiviy must run first, because every request needs the room.
 */
package com.alsania.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.ClickSongAdapter;
import com.alsania.data.Song;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Song search bar of the live room. Touching the box opens the search, which takes the room's
 * content panel's place; matching songs of the room's song list (30000 with a keyword) are listed
 * and one can be requested for the song price (30002). Cancel or back closes the search.
 */
public class SearchSongView extends RelativeLayout {
    /**
     * Each search asks for at most this many songs from index 0. No further pages are requested.
     */
    private static final int PAGE_SIZE = 50;

    private AudioShowActivity activity;
    private final EditText input;
    private final View cancelButton;
    private final View resultLayout;
    private final TextView emptyView;
    private final ListView listView;
    private ClickSongAdapter adapter;
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Taken from "pointCoin" in the last successful search. It stays 0 before any search and is
     * shown in the confirm dialog.
     */
    private int songPrice;
    private boolean searchShowing;

    /**
     * A Handler built without a Looper binds to the creating thread's looper. msg.what carries the
     * task id and msg.obj the result map.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTaskResult(msg.what, (HashMap<Object, Object>) msg.obj);
        }
    };

    public SearchSongView(Context context) {
        this(context, null);
    }

    public SearchSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search_song, this, true);
        input = (EditText) findViewById(R.id.et_search_song);
        cancelButton = findViewById(R.id.tv_search_song_cancel);
        resultLayout = findViewById(R.id.fl_search_song_result);
        emptyView = (TextView) findViewById(R.id.tv_search_song_empty);
        listView = (ListView) findViewById(R.id.lv_search_song);

        input.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The search opens on the finger's release, not on the press.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    openSearch();
                }
                // The box still takes the touch itself (focus, cursor).
                return false;
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // The action button opens the search and searches at once. A blank box makes the search do
        // nothing.
        findViewById(R.id.tv_search_song_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
                search();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    public void setActiviy(AudioShowActivity activity) {
        this.activity = activity;
        // Each row's button tag holds the song id, and a fast second tap is ignored.
        adapter = new ClickSongAdapter(activity.getRoomId(), activity.userInfo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                confirmRequest((Integer) v.getTag());
            }
        }, activity);
        // The adapter gets this same list object, which search results later refill in place.
        adapter.setSongs(songs);
        listView.setAdapter(adapter);
    }

    /**
     * True while the search (result list) is open.
     */
    public boolean isSearchShowing() {
        return searchShowing;
    }

    /**
     * Back to the closed bar: text, results and keyboard are cleared.
     */
    public void reset() {
        // Only this view is reset here, and the room is not told. closeSearch does that.
        searchShowing = false;
        input.setText("");
        input.clearFocus();
        hideKeyboard();
        songs.clear();
        if (adapter != null) {
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(GONE);
        resultLayout.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }

    private void openSearch() {
        // Opening twice, or before setActiviy, does nothing.
        if (searchShowing || activity == null) {
            return;
        }
        // The room hides its content panel and resets this view, then the search opens.
        activity.hideSearchBar();
        searchShowing = true;
        resultLayout.setVisibility(VISIBLE);
        cancelButton.setVisibility(VISIBLE);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    private void closeSearch() {
        reset();
        if (activity != null) {
            // The anchor id is "" when the room has no anchor info.
            String anchorId = activity.anchorInfo == null ? "" : String.valueOf(activity.anchorInfo.getAnchor_uid());
            activity.showSongSearch(String.valueOf(activity.getRoomId()), anchorId, this);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the keyboard sees the key, so back closes the search instead of only hiding
        // the keyboard. Both down and up are consumed, but only the up closes, so one press closes
        // once.
        if (searchShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                closeSearch();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void search() {
        // A keyword that is empty after trimming sends no request.
        String keyword = input.getText().toString().trim();
        if (TextUtils.isEmpty(keyword) || activity == null) {
            return;
        }
        hideKeyboard();
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        params.put("startindex", 0);
        params.put("recordnum", PAGE_SIZE);
        params.put("keyword", keyword);
        activity.addTask(new TaskRequest(30000, params), activity, handler);
    }

    private void confirmRequest(final int songId) {
        // The price from the last search is formatted into the question. Only a positive answer
        // sends the request.
        String message = String.format(activity.getString(R.string.dialog_text_ask_click_song), songPrice);
        Utils.showCustomDialog(activity, null, message,
                activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative),
                activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            requestSong(songId);
                        }
                    }
                }, true);
    }

    private void requestSong(int songId) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        // The request carries the viewer's uid and nickname along with the room and song ids.
        params.put("uid", activity.userInfo.getUid());
        params.put("nickname", activity.userInfo.getNickname());
        params.put("songId", songId);
        activity.addTask(new TaskRequest(30002, params), activity, handler);
    }

    private void onTaskResult(int taskId, HashMap<Object, Object> result) {
        if (result == null || activity == null) {
            return;
        }
        Object status = result.get(ApiConfig.statusCodeKey);
        // A missing, non-Integer or nonzero status shows the server's message and ends handling
        // for either task.
        if (!(status instanceof Integer) || (Integer) status != 0) {
            Utils.showToast(activity, (String) result.get(ApiConfig.messageKey));
            return;
        }
        if (taskId == 30000) {
            // A search answer that arrives after the search was closed is dropped, so it cannot
            // refill a closed list.
            if (!searchShowing) {
                return;
            }
            songs.clear();
            Object list = result.get("songlist");
            // A missing or non-list "songlist" leaves the list empty, which shows the empty view.
            if (list instanceof ArrayList) {
                songs.addAll((ArrayList<Song>) list);
            }
            // Without an Integer "pointCoin", the previous price is kept.
            if (result.get("pointCoin") instanceof Integer) {
                songPrice = (Integer) result.get("pointCoin");
            }
            adapter.setSongs(songs);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(songs.isEmpty() ? VISIBLE : GONE);
        } else if (taskId == 30002) {
            Utils.showToastById(activity, R.string.toast_text_song_succeed);
            // Updates the room's balance with "newMoney" when the room info is loaded.
            if (result.get("newMoney") instanceof Integer && activity.roomInfo2 != null) {
                activity.roomInfo2.setMoney((Integer) result.get("newMoney"));
            }
            // A successful request closes the search and hands the panel back to the room.
            closeSearch();
        }
    }
}
