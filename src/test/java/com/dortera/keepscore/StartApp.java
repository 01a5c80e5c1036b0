package com.dortera.keepscore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host, Robolectric: launches MainActivity from the manifest as a
 * launcher does (created, started, resumed, visible) and prints the texts the main screen
 * shows, top to bottom, an image button by its word in brackets. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        shown.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
        });
        for (View view : shown) {
            System.out.println(view instanceof TextView ? ((TextView) view).getText() : "[" + view.getContentDescription() + "]");
        }
    }

    private static void collect(View view, List<View> shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView ? ((TextView) view).getText().length() > 0 : view instanceof ImageButton) {
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
