/*
 * Builds the panel's view once and reuses it on each show. Every slider and filter choice writes
 * into one shared settings map and posts its own MediaEvent at once. The panel is registered on
 * EventBus only while its dialog is up, so it can answer RESET_BEAUTY. Slider progress is divided
 * by 100, so 0..100 becomes 0.0..1.0, e.g. 35 gives 0.35.
 */
package com.alsania.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.event.MediaEvent;
import com.media.beauty.filter.param.EffectCallback;
import com.mifeng.ui.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The anchor's beauty panel, opened by the start screen's 美颜 button. Each change goes to the
 * preview as a MediaEvent (JinshanPushFragment hands it to the effect SDK); closing the panel
 * posts BEAUTY_DIALOG_DISMISS with the settings, which are then sent to the backend.
 */
public class BeautyPanel {
    /**
     * ITEMS and ITEM_NAMES are index-aligned; each ITEMS entry is also a key in settings.
     */
    private static final String[] ITEMS = {"smooth", "white", "sharp"};
    private static final String[] ITEM_NAMES = {"磨皮", "美白", "锐化"};
    /** Filter folders of the effect resources; null is the plain picture. */
    private static final String[] FILTERS = {null, "ziran", "qingxin", "fugu"};
    /**
     * Index-aligned with FILTERS; button ids are the index plus 1.
     */
    private static final String[] FILTER_NAMES = {"原图", "自然", "清新", "复古"};

    private final DialogBuilder dialog = new DialogBuilder();
    /**
     * Holds smooth, white and sharp as Float, "filter" as a String ("" for the plain picture) and
     * "filterLevel" as Float.
     */
    private final Map<String, Object> settings = new HashMap<>();
    private final SeekBar[] sliders = new SeekBar[ITEMS.length];
    private View view;
    private RadioGroup filterGroup;
    private SeekBar filterLevel;

    public void show(Activity activity) {
        if (view == null) {
            createView(activity);
        } else {
            // the view is kept: it leaves the last dialog before the new one takes it
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Paired with the unregister in the dismiss listener, so reset events reach the panel only
        // while it is visible.
        EventBus.getDefault().register(this);
        dialog.showDialogFull(activity, view, 1.0F, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
        dialog.setOnDismissListener(d -> {
            EventBus.getDefault().unregister(this);
            // Posts a copy, so later slider moves in a reused panel do not change what the
            // receiver already holds.
            EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.BEAUTY_DIALOG_DISMISS, new HashMap<>(settings)));
        });
    }

    private void createView(Activity activity) {
        view = View.inflate(activity, R.layout.dialog_beauty_panel, null);
        LinearLayout items = view.findViewById(R.id.ll_beauty_items);
        for (int i = 0; i < ITEMS.length; i++) {
            final String item = ITEMS[i];
            TextView label = new TextView(activity);
            label.setText(ITEM_NAMES[i]);
            label.setTextColor(0xFFFFFFFF);
            items.addView(label);
            sliders[i] = new SeekBar(activity);
            sliders[i].setMax(100);
            sliders[i].setOnSeekBarChangeListener(new Slider() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    settings.put(item, progress / 100F);
                    EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.BEAUTY_CHANGE,
                            new EffectCallback(Collections.singletonMap(item, progress / 100F))));
                }
            });
            items.addView(sliders[i]);
            // Starts every item at 0 so its key is present even if the user never touches that
            // slider.
            settings.put(item, 0F);
        }
        filterGroup = view.findViewById(R.id.rg_beauty_filter);
        for (int i = 0; i < FILTERS.length; i++) {
            RadioButton button = new RadioButton(activity);
            // Ids start at 1 so the checked-change listener can map an id back with id - 1.
            button.setId(i + 1);
            button.setText(FILTER_NAMES[i]);
            button.setTextColor(0xFFFFFFFF);
            filterGroup.addView(button);
        }
        filterGroup.setOnCheckedChangeListener((group, id) -> {
            // e.g. id 3 gives index 2, which is "qingxin".
            String filter = FILTERS[id - 1];
            settings.put("filter", filter == null ? "" : filter);
            EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.BEAUTY_FILTER_NAME,
                    filter, (Float) settings.get("filterLevel")));
        });
        filterLevel = view.findViewById(R.id.sb_filter_level);
        filterLevel.setOnSeekBarChangeListener(new Slider() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.put("filterLevel", progress / 100F);
                EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.BEAUTY_FILTER_VALUE, progress / 100F));
            }
        });
        // Stores 1.0 as the starting filter level and posts it.
        filterLevel.setProgress(100);
        // Selects the plain picture, which stores "" as the filter.
        filterGroup.check(1);
        // Asks first (JinshanPushFragment's dialog), which answers with RESET_BEAUTY.
        view.findViewById(R.id.tv_beauty_reset).setOnClickListener(v ->
                EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.SHOW_RESET_DIALOG)));
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(MediaEvent event) {
        // Each slider or filter control whose value actually changes fires its listener, so the
        // preview gets the reset values through the usual events before BEAUTY_RESET is posted.
        if (event.getType() == MediaEvent.LayoutEventType.RESET_BEAUTY) {
            for (SeekBar slider : sliders) {
                slider.setProgress(0);
            }
            filterLevel.setProgress(100);
            filterGroup.check(1);
            EventBus.getDefault().post(new MediaEvent(MediaEvent.LayoutEventType.BEAUTY_RESET));
        }
    }

    /**
     * Empty touch callbacks, so each listener above only overrides onProgressChanged.
     */
    private abstract static class Slider implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
