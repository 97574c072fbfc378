/*
 * Robolectric tests for the ViewAnimator and KeyboardUtils helpers, run on views placed in a
 * vertical LinearLayout that serves as the activity's content. Virtual time moves only when runFor
 * idles the main looper, so layout passes and animations finish inside each test without real
 * waiting. The shared listener appends every finished animation to ended, which lets the tests
 * count how many collapse and expand calls have completed. The keyboard test reads the soft input
 * state from the shadow of the activity's InputMethodManager.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimatorTest {
    private Activity activity;
    private LinearLayout root;
    /**
     * Filled only by listener.onAnimationEnd. JUnit builds a new test instance for each test, so
     * each test starts with an empty list.
     */
    private final List<Animation> ended = new ArrayList<>();
    private final Animation.AnimationListener listener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            ended.add(animation);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due in that span, such
     * as layout passes and animation frames.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void collapseHidesTheViewAndExpandBringsItBackAtWrapContent() {
        TextView panel = new TextView(activity);
        panel.setText("Details");
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // This lets the first layout pass run, so the measured height matches the fixed 300 px
        // from the layout params.
        runFor(100);
        assertEquals(300, panel.getMeasuredHeight());

        ViewAnimator.collapse(panel, listener);
        // 1000 ms is assumed to outlast the collapse animation. By then the view is GONE and the
        // listener has ended exactly one animation.
        runFor(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, ended.size());

        ViewAnimator.expand(panel, listener);
        // Expand shows the view at once, at a height of 1, before the animation has run at all.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, panel.getLayoutParams().height);
        runFor(1000);
        // The expanded view ends at WRAP_CONTENT rather than at a fixed pixel height, and the
        // ended count reaches 2.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);
        assertEquals(2, ended.size());

        ViewAnimator.hide(panel);
        runFor(1000);
        assertEquals(View.GONE, panel.getVisibility());

        // Expanding measures at the parent's width, so a long text grows to its size as laid out there.
        TextView notes = new TextView(activity);
        // 200 copies of "word" joined by spaces make a text long enough to wrap over several lines
        // at the parent's width.
        notes.setText(String.join(" ", Collections.nCopies(200, "word")));
        root.addView(notes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        runFor(100);
        ViewAnimator.expand(notes, null);
        // Joining both dimensions into one string lets a single failure report the width and the
        // height together.
        assertEquals(notes.getWidth() + "x" + notes.getHeight(), notes.getMeasuredWidth() + "x" + notes.getMeasuredHeight());
    }

    @Test
    public void keyboardIsHiddenFromAViewOrTheActivity() {
        EditText field = new EditText(activity);
        root.addView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager keyboard = shadowOf(imm);

        imm.showSoftInput(field, 0);
        // With a null view the keyboard stays visible. Only the call that is given the field hides
        // it.
        KeyboardUtils.hideKeyboard(activity, null);
        assertTrue(keyboard.isSoftInputVisible());
        KeyboardUtils.hideKeyboard(activity, field);
        assertFalse(keyboard.isSoftInputVisible());

        // Unlike the first case, the field takes focus here, so the activity has a focused view
        // when hideKeyboardFromActivity runs.
        field.requestFocus();
        imm.showSoftInput(field, 0);
        KeyboardUtils.hideKeyboardFromActivity(activity);
        assertFalse(keyboard.isSoftInputVisible());
    }
}
