/*
 * Detects the keyboard showing and hiding by watching global layouts of the activity's root view.
 * Each layout compares the view's height with the bottom of the visible window frame. Each
 * listener gets its own layout listener holding its own last state, and it is called only when
 * that state flips. Nothing here removes the layout listener, so it stays for as long as the view
 * tree does.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the visible frame of an activity shrinks or grows back, as it does when the soft
 * keyboard (or the navigation bar over a full-screen window) comes and goes.
 */
public final class KeyboardUtils {

    /**
     * A change of more than this share of the root view's height counts as the keyboard.
     */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    private KeyboardUtils() {
    }

    /**
     * The listener hears only changes, not the state found when it is added.
     */
    public static void addKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as false, the hidden state, and is updated before the listener is called.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int height = root.getHeight();
                // Example: with a root height of 2000 px and a frame bottom of 1200, the gap is
                // 800 > 300, so the keyboard counts as visible. A frame bottom of 1900 gives 100,
                // which counts as hidden.
                boolean nowVisible = height - frame.bottom > height * KEYBOARD_MIN_RATIO;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onKeyboardVisibilityChanged(nowVisible);
                }
            }
        });
    }
}
