package com.alsania.show.utils.pk;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.pk.PkData;
import com.alsania.data.pk.PkItem;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Overlay of a show PK between several rooms: the round, the time left and each room's score,
 * this room's line highlighted. Driven by the room's PK messages on the main thread.
 */
public class ShowPanel {
    private final AudioShowActivity activity;
    private final View rootView;
    private final TextView stageText;
    private final TextView countdownText;
    private final LinearLayout itemsLayout;
    private CountDownTimer countDown;
    private int roomId;
    private boolean showing;

    public ShowPanel(AudioShowActivity activity, RelativeLayout container) {
        this.activity = activity;
        rootView = View.inflate(activity, R.layout.show_pk_panel, null);
        container.addView(rootView);
        stageText = (TextView) rootView.findViewById(R.id.tv_show_pk_stage);
        countdownText = (TextView) rootView.findViewById(R.id.tv_show_pk_countdown);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_pk_items);
        rootView.setVisibility(View.GONE);
    }

    /**
     * A PK of the former room does not stay on screen in a new one.
     */
    public void setRoom(int roomId) {
        if (this.roomId != roomId) {
            hide();
        }
        this.roomId = roomId;
    }

    public void onPkStart(PkData data, ArrayList<PkItem> items) {
        onPkStage(data, items, true);
    }

    /**
     * New scores; the time left runs on.
     */
    public void onPkUpdate(PkData data, ArrayList<PkItem> items) {
        if (!showing) {
            return;
        }
        bindItems(items, 0);
    }

    /**
     * The server's time left for the stage, which corrects the local countdown.
     */
    public void onPkRefresh(PkData data) {
        if (!showing) {
            return;
        }
        startCountDown("剩余", data.getSeconds());
    }

    /**
     * A new round; show brings a hidden panel up.
     */
    public void onPkStage(PkData data, ArrayList<PkItem> items, boolean show) {
        if (!showing && !show) {
            return;
        }
        showing = true;
        rootView.setVisibility(View.VISIBLE);
        stageText.setText(String.format(Locale.CHINA, "PK 第%d轮", Math.max(data.getStage(), 1)));
        bindItems(items, 0);
        startCountDown("剩余", data.getSeconds());
    }

    /**
     * Final scores and the outcome for this room; the panel stays until the PK is closed.
     */
    public void onPkEnd(PkData data, ArrayList<PkItem> items) {
        if (!showing) {
            return;
        }
        cancelCountDown();
        int winner = data.getWinnerRoomId();
        if (winner == 0) {
            countdownText.setText("平局");
        } else if (winner == roomId) {
            countdownText.setText("胜利");
        } else {
            countdownText.setText("失败");
        }
        bindItems(items, winner);
    }

    public void onPkExtra(PkData data) {
        if (!showing) {
            return;
        }
        startCountDown("加时", data.getExtraSeconds());
    }

    public void onPkExtraEnd() {
        cancelCountDown();
        countdownText.setText("");
    }

    public void hide() {
        cancelCountDown();
        showing = false;
        itemsLayout.removeAllViews();
        rootView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * One line per room in payload order; this room in gold, the winner marked.
     */
    private void bindItems(ArrayList<PkItem> items, int winnerRoomId) {
        itemsLayout.removeAllViews();
        for (PkItem item : items) {
            TextView line = new TextView(activity);
            String mark = winnerRoomId != 0 && item.getRoomId() == winnerRoomId ? " ★" : "";
            line.setText(item.getNickname() + "  " + item.getScore() + mark);
            line.setTextColor(item.isSelf() ? Color.parseColor("#ffd54f") : Color.WHITE);
            line.setTextSize(12);
            itemsLayout.addView(line);
        }
    }

    private void startCountDown(final String label, int seconds) {
        cancelCountDown();
        countdownText.setText(label + " " + format(seconds));
        if (seconds <= 0) {
            return;
        }
        countDown = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(label + " " + format((int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                countdownText.setText(label + " " + format(0));
            }
        };
        countDown.start();
    }

    private void cancelCountDown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    private static String format(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
