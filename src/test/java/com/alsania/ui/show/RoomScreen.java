package com.alsania.ui.show;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.ui.SignedIn;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.host.AppHost;

/** What a user does over the room's stacked panels: tap a text in the topmost window that shows it, close the panels. */
class RoomScreen {
    /** Taps the visible text in the newest showing dialog that has it, else in the room; waits for it to show. */
    static boolean tap(AppHost host, String text) {
        boolean done = host.runUntil(() -> {
            List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(dialogs);
            for (Dialog d : dialogs) {
                View hit = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
                if (hit != null) {
                    AppHost.tap(hit);
                    return true;
                }
            }
            return host.click(text);
        }, 8000);
        SignedIn.pause(host);
        return done;
    }

    /** The texts shown in every showing dialog, newest first, then in the room. */
    static List<String> texts(AppHost host) {
        List<String> out = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog d : dialogs) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        out.addAll(host.visibleTexts());
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(String.valueOf(((TextView) v).getText()).trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Closes every panel over the room, as the back key does. */
    static void closePanels(AppHost host) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.cancel();
            }
        }
        host.runUntil(() -> false, 300);
    }

    /**
     * The views added from now on to the layers directly under parent (the room's fly-screen
     * layers): a banner is seen even when its flight is over by the next look.
     */
    static List<View> added(ViewGroup parent) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ViewGroup) {
                ((ViewGroup) parent.getChildAt(i)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View p, View child) {
                        out.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View p, View child) {
                    }
                });
            }
        }
        return out;
    }

    /** All the text of the views under v, joined. */
    static String textOf(View v) {
        List<String> texts = new ArrayList<>();
        collect(v, texts);
        return String.join(" ", texts);
    }

    /** Whether a view of cls is under v. */
    static boolean shows(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
