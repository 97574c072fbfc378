/*
 * Shows a full-width comment popup near the top of the screen and passes the typed text to a
 * listener. The constructor inflates the comment_popup layout, fills its text field with any
 * initial comment and wires three buttons: clear empties the field, OK reports the text and then
 * closes, and cancel closes without reporting. show displays it with the y offset given at
 * construction.
 */
package io.tpa.tpalib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

class FeedbackPopup {

    public interface FeedbackListener {
        void onFeedbackSubmitted(String text);
    }

    private PopupWindow popup;
    private int yOffset;
    private View contentView;
    private Activity activity;

    public FeedbackPopup(final Activity activity, String initialComment, int yOffset, final FeedbackListener listener) {
        this.activity = activity;
        this.yOffset = yOffset;
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        contentView = layoutInflater.inflate(R.layout.comment_popup, null);

        popup = new PopupWindow(activity);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_background));
        // Width follows the parent and height wraps the content, replacing the 1x1 size set below.
        popup.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // With the popup focusable, this lets the soft keyboard work with the comment field.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        popup.setWidth(1);
        popup.setHeight(1);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.PopupAnimations);
        popup.setContentView(contentView);

        final EditText commentText = (EditText) contentView.findViewById(R.id.feedback_comment_text);
        if (initialComment != null) {
            commentText.setText(initialComment);
            // Puts the cursor after the existing text so typing continues it.
            commentText.setSelection(initialComment.length());
        }

        contentView.findViewById(R.id.feedback_button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentText.setText("");
            }
        });

        contentView.findViewById(R.id.feedback_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // May pass an empty string; a null listener just skips the callback.
                    listener.onFeedbackSubmitted(commentText.getText().toString());
                }
                popup.dismiss();
            }
        });

        contentView.findViewById(R.id.feedback_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    public void show(View view) {
        // Nothing is shown while the activity is finishing; the popup is centered horizontally,
        // yOffset below the top.
        if (!activity.isFinishing()) {
            popup.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
    }
}
