/*
 * Robolectric tests for ColorPickerPopup and FeedbackPopup, each shown against a FrameLayout
 * anchor in a fresh activity. Each test finds its popup through the application shadow's latest
 * popup window. It then clicks views inside the popup and checks what the popup's callback added
 * to reported and whether the popup closed.
 */
package io.tpa.tpalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private Activity activity;
    private View anchor;
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
    }

    /**
     * Called right after a show call, so the latest popup window is the one just opened. The
     * assertion fails early if it was never shown.
     */
    private static PopupWindow shown() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void colorPickerReportsTheTappedColourAndCloses() {
        new ColorPickerPopup(activity, reported::add).showAt(anchor);
        PopupWindow popup = shown();
        LinearLayout colors = (LinearLayout) popup.getContentView();
        // The fourth swatch (index 3) is expected to report the colour parsed from #2196F3 and
        // then close the popup.
        colors.getChildAt(3).performClick();
        assertEquals(Arrays.asList(Color.parseColor("#2196F3")), reported);
        assertFalse(popup.isShowing());
    }

    @Test
    public void feedbackOkSubmitsTheTextClearEmptiesItCancelDiscards() {
        new FeedbackPopup(activity, "Crash on", 40, reported::add).show(anchor);
        PopupWindow popup = shown();
        View content = popup.getContentView();
        EditText comment = content.findViewById(R.id.feedback_comment_text);
        assertEquals("Crash on", comment.getText().toString());
        // The cursor is at 8, the length of "Crash on", so it sits at the end of the prefilled
        // text.
        assertEquals(8, comment.getSelectionStart());

        content.findViewById(R.id.feedback_button_clear).performClick();
        assertEquals("", comment.getText().toString());
        // Clear only empties the field. The popup stays open and nothing is reported.
        assertTrue(popup.isShowing());
        comment.setText("Map froze");
        content.findViewById(R.id.feedback_button_ok).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("Map froze"), reported);

        new FeedbackPopup(activity, null, 0, reported::add).show(anchor);
        PopupWindow cancelled = shown();
        ((EditText) cancelled.getContentView().findViewById(R.id.feedback_comment_text)).setText("never mind");
        cancelled.getContentView().findViewById(R.id.feedback_button_cancel).performClick();
        assertFalse(cancelled.isShowing());
        // Cancel adds nothing, so reported still holds only the earlier "Map froze".
        assertEquals(1, reported.size());
    }
}
