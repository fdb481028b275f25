/*
 * Builds a TitleBar from an attribute set and then from the context alone. Checks the title text,
 * the right text with its visibility and colour, and the back callback.
 */
package com.sytemex.player.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sytemex.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleBarShowsItsTextsAndReportsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar bar = new TitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_bar_title, "Title")
                .addAttribute(R.attr.title_bar_right, "Edit").build());
        TextView title = bar.findViewById(R.id.tv_titlebar_title);
        TextView right = bar.findViewById(R.id.tv_titlebar_right);
        assertEquals("Title", title.getText().toString());
        // A right text given in the attributes makes the right view visible.
        assertEquals(View.VISIBLE, right.getVisibility());

        bar.setTitle("Other");
        // Passing false gives the grey #999999 text colour.
        bar.setRightText("Save", false);
        assertEquals("Other", title.getText().toString());
        assertEquals("Save", right.getText().toString());
        assertEquals(Color.parseColor("#999999"), right.getCurrentTextColor());
        // An empty right text hides the view even when true is passed.
        bar.setRightText("", true);
        assertEquals(View.GONE, right.getVisibility());

        // A one-element array lets the lambda count clicks, since a local int cannot be changed
        // from inside a lambda.
        int[] backs = {0};
        bar.setOnBackClickListener(() -> backs[0]++);
        bar.findViewById(R.id.iv_titlebar_back).performClick();
        assertEquals(1, backs[0]);

        TitleBar plain = new TitleBar(activity);
        View plainRight = plain.findViewById(R.id.tv_titlebar_right);
        // Without a right-text attribute the right view starts hidden.
        assertEquals(View.GONE, plainRight.getVisibility());
        // a right text set later shows
        plain.setRightText("Go", true);
        assertEquals(View.VISIBLE, plainRight.getVisibility());
    }
}
