/*
 * Opens each DialogHelper dialog in a Robolectric activity, then checks its texts, which buttons
 * close it and what its listeners receive. Each test shows a dialog, fetches it through latest(),
 * clicks views by id and compares the shared calls list with the expected sequence of callbacks.
 * Recorder implements both listener interfaces and appends one entry per callback. The input and
 * list tests pass calls::add as the listener instead. Because calls is an instance field and JUnit
 * builds a new instance for every test, each test starts with an empty list.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private AppCompatActivity activity;
    /**
     * Holds Strings and boxed Integers together, so that one Arrays.asList comparison checks both
     * the order of the callbacks and their values.
     */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Each callback appends a marker word, except two: onCommentEntered appends the comment itself
     * and onReleaseSelected appends the boxed int. The int 0 and the string "0" therefore stay
     * distinguishable in equals.
     */
    private class Recorder implements DialogHelper.DismissListener, DialogHelper.AcknowledgeListener {
        public void didCancel() {
            calls.add("cancel");
        }

        public void didShow() {
            calls.add("show");
        }

        public void didConfirm() {
            calls.add("confirm");
        }

        public void onCommentEntered(String comment) {
            calls.add(comment);
        }

        public void onReleaseSelected(int releaseIn) {
            calls.add(releaseIn);
        }
    }

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() runs onCreate through onResume, so the
        // dialog layouts inflate against the app's styles and attributes.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /**
     * Idles the main looper first, so that work the helper posted to the main thread has run
     * before the most recent dialog is fetched.
     */
    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Button extends TextView, so this one cast reads both titles and button labels.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertAndConfirmShowTheirTextsAndConfirm() {
        DialogHelper.showAlert(activity, "Title", "Message");
        Dialog alert = latest();
        assertEquals("Title", text(alert, R.id.title));
        assertEquals("Message", text(alert, R.id.message));
        // When no label is passed, the positive button uses the general_ok string resource.
        assertEquals(activity.getString(R.string.general_ok), text(alert, R.id.positiveButton));
        alert.findViewById(R.id.positiveButton).performClick();
        assertFalse(alert.isShowing());

        // Without dismiss-on-confirm the dialog stays open and the listener still runs.
        DialogHelper.showConfirmDialog(activity, "T", "M", "Go", new Recorder(), false);
        Dialog stays = latest();
        assertEquals("Go", text(stays, R.id.positiveButton));
        stays.findViewById(R.id.positiveButton).performClick();
        assertTrue(stays.isShowing());
        // The confirm dialog reports only the confirm; unlike the dismiss dialog below, it sends
        // no "show" when it opens.
        assertEquals(Arrays.asList("confirm"), calls);
    }

    @Test
    public void dismissDialogReportsCancelOrConfirm() {
        // The dismiss dialog reports "show" as it opens, and either button then closes it before
        // reporting cancel or confirm.
        DialogHelper.showDismissDialog(activity, "T", "M", "No", "Yes", new Recorder());
        Dialog first = latest();
        assertEquals("No", text(first, R.id.negativeButton));
        first.findViewById(R.id.negativeButton).performClick();
        assertFalse(first.isShowing());
        DialogHelper.showDismissDialog(activity, "T", "M", "No", "Yes", new Recorder());
        Dialog second = latest();
        second.findViewById(R.id.positiveButton).performClick();
        assertFalse(second.isShowing());
        assertEquals(Arrays.asList("show", "cancel", "show", "confirm"), calls);
    }

    @Test
    public void inputDialogStaysOpenWhileEmptyAndReportsTheInput() {
        DialogHelper.showInputDialog(activity, "Name", "Enter", "Cancel", "Save", calls::add);
        Dialog dialog = latest();
        // With the input still empty, the save click keeps the dialog open and reports nothing,
        // which is why calls ends up holding a single entry.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input)).setText("My search");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("My search"), calls);
    }

    @Test
    public void listDialogReportsThePickedItemAndCloses() {
        // Index 0 is the preselected item; the listener receives the picked item's text, not its
        // position.
        DialogHelper.showListDialog(activity, "Sort", new String[]{"Name", "Distance", "State"}, 0, calls::add);
        AlertDialog dialog = (AlertDialog) latest();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // Idles again so that the dismiss and the callback triggered by the item click have run
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("State"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void acknowledgeDialogCountsTheCommentAndReportsReleaseAndComment() {
        DialogHelper.showAcknowledgeDialog(activity, "Ack", "M", "Cancel", "OK", new Recorder());
        Dialog dialog = latest();
        // The default release (now) is reported before anything is tapped.
        assertEquals(Arrays.asList(0), calls);

        EditText comment = dialog.findViewById(R.id.acknowledgeComment);
        TextView counter = dialog.findViewById(R.id.acknowledgeCommentCharCount);
        // A char array starts as 250 zero chars, and replacing them gives 250 'x' characters,
        // exactly the limit shown after the slash. At 250 the count keeps the default colour. At
        // 251 it turns to the critical colour.
        comment.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals("250 / 250", counter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.defaultTextColor), countColor(counter));
        comment.append("x");
        assertEquals("251 / 250", counter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.attention_criticality_critical), countColor(counter));

        // Button1 comes last, so that after every button has been selected once the dialog is back
        // on its initial release choice. The inner loop checks that each click leaves exactly one
        // button selected.
        int[] buttons = {R.id.acknowledgeReleaseButton2, R.id.acknowledgeReleaseButton3, R.id.acknowledgeReleaseButton4,
                R.id.acknowledgeReleaseButton5, R.id.acknowledgeReleaseButton6, R.id.acknowledgeReleaseButton1};
        for (int id : buttons) {
            dialog.findViewById(id).performClick();
            for (int other : buttons) {
                assertEquals(other == id, dialog.findViewById(other).isSelected());
            }
        }
        comment.setText("Seen it");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // The list reads as follows: the release reported when the dialog opened, then one value
        // per click in click order, then button1's 0 again, and last the comment. Confirming adds
        // only the comment; no "confirm" marker and no repeated release.
        assertEquals(Arrays.asList(0, 604800, 1209600, 2678400, 8035200, 31536000, 0, "Seen it"), calls);
    }

    /**
     * Spans are read over the first three characters, the digits of the count such as "251".
     * Exactly one colour span is expected there.
     */
    private static int countColor(TextView counter) {
        ForegroundColorSpan[] spans = ((Spanned) counter.getText()).getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getForegroundColor();
    }
}
