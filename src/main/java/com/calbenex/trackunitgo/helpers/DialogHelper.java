/*
 * Static helpers that build dialogs from custom layouts, fill in the title and message, and wire
 * each button to a listener callback. Each layout view is looked up by id and skipped when it is
 * absent, so a layout without a button just leaves that action out. Most helpers finish in the
 * private showDialog. It stretches the window to full screen on a transparent background and skips
 * showing when the activity is already destroyed; the singleton instance exists only to reach it.
 * showListDialog instead shows an AlertDialog directly, and showRolePromptIfNeeded also records
 * the chosen role through AnalyticsTracker.
 */
package com.calbenex.trackunitgo.helpers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.calbenex.trackunitlib.widgets.CalbenexTextView;
import com.calbenex.trackunitgo.utils.ApplicationContextProvider;
import com.calbenex.trackunitgo.utils.SimpleTextWatcher;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DialogHelper {
    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    public interface InputDialogListener {
        void onInput(String input);
    }

    public interface ListItemListener {
        void didSelectItem(String item);
    }

    public interface DismissListener extends ConfirmListener {
        void didCancel();

        void didShow();
    }

    public interface ConfirmListener {
        void didConfirm();
    }

    public interface AcknowledgeListener {
        void didCancel();

        void onCommentEntered(String comment);

        void onReleaseSelected(int releaseIn);
    }

    /**
     * The window is set up before show so the dialog opens full screen. A context that is not an
     * AppCompatActivity is shown without the destroyed check.
     */
    private void showDialog(@NonNull Context context, Dialog dialog, boolean canceledOnTouchOutside) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Don't show the dialog if the activity has already been destroyed.
        if (!(context instanceof AppCompatActivity) || !((AppCompatActivity) context).isDestroyed()) {
            dialog.show();
        }
    }

    public static void showAlert(@NonNull Context context, String title, String message) {
        // Goes through showAlertWithDefaults, so the button reads the general_ok string and has no
        // listener.
        showAlertWithDefaults(context, title, message, null, null);
    }

    public static void showAlertWithButton(@NonNull Context context, String title, String message, String confirmText) {
        // No listener is passed, so confirm only closes the dialog.
        showConfirmAlert(context, title, message, confirmText, null);
    }

    @SuppressLint("ResourceType")
    public static void showConfirmAlert(@NonNull Context context, String title, String message, String confirmText, ConfirmListener listener) {
        // Passes true, so the dialog is dismissed before the listener runs.
        showConfirmDialog(context, title, message, confirmText, listener, true);
    }

    /**
     * Each button calls the listener first and then dismisses. The listener must be non-null
     * whenever a button exists in the layout.
     */
    public static void showDismissDialog(@NonNull Context context, String title, String message, String cancelText, String confirmText, DismissListener dialogDismissedListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog);

        final TextView titleTextView = dialog.findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        final TextView messageTextView = dialog.findViewById(R.id.message);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }

        final TextView negativeButton = dialog.findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            negativeButton.setText(cancelText);

            negativeButton.setOnClickListener(view -> {
                dialogDismissedListener.didCancel();
                dialog.dismiss();
            });
        }

        final TextView positiveButton = dialog.findViewById(R.id.positiveButton);
        if (positiveButton != null) {
            positiveButton.setText(confirmText);

            positiveButton.setOnClickListener(view -> {
                dialogDismissedListener.didConfirm();
                dialog.dismiss();
            });
        }

        instance.showDialog(context, dialog, true);

        // This runs even when showDialog skipped show because the activity was destroyed.
        dialogDismissedListener.didShow();
    }

    public static void showInputDialog(@NonNull Context context, String title, String message, String cancelText, String confirmText, InputDialogListener inputDialogDismissedListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_input_dialog);

        final TextView titleTextView = dialog.findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        final TextView messageTextView = dialog.findViewById(R.id.message);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }

        final TextView negativeButton = dialog.findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            negativeButton.setText(cancelText);

            // Cancel closes the dialog without calling the listener.
            negativeButton.setOnClickListener(view -> dialog.dismiss());
        }

        final TextView positiveButton = dialog.findViewById(R.id.positiveButton);
        if (positiveButton != null) {
            positiveButton.setText(confirmText);

            positiveButton.setOnClickListener(view -> {
                EditText inputEditText = dialog.findViewById(R.id.input);

                if (inputEditText != null) {
                    String input = inputEditText.getText().toString();

                    // Empty input keeps the dialog open and reports nothing. Any non-empty text,
                    // spaces included, is passed on and closes the dialog.
                    if (input.length() > 0) {
                        inputDialogDismissedListener.onInput(input);
                        dialog.dismiss();
                    }
                }
            });
        }

        instance.showDialog(context, dialog, true);
    }

    /**
     * Built with AlertDialog.Builder and shown directly, so it skips showDialog's full-screen
     * window and destroyed-activity check. checkedItem is the index marked at start. A tap reports
     * items[i] and closes the list.
     */
    public static void showListDialog(@NonNull Context context, String title, @NonNull String[] items, int checkedItem, ListItemListener listDialogListener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setSingleChoiceItems(items, checkedItem, (dialogInterface, i) -> {
            listDialogListener.didSelectItem(items[i]);
            dialogInterface.dismiss();
        });

        alertDialogBuilder.show();
    }

    /**
     * A null confirmText falls back to the general_ok string; any other value passes through
     * unchanged.
     */
    private static void showAlertWithDefaults(@NonNull Context context, String title, String message, String confirmText, ConfirmListener listener) {
        if (confirmText == null) {
            confirmText = context.getString(R.string.general_ok);
        }

        showConfirmAlert(context, title, message, confirmText, listener);
    }

    /**
     * With shouldDismissOnConfirm false, the dialog stays open after confirm and each tap calls
     * the listener again. With true, it is dismissed before the listener runs.
     */
    @SuppressLint("ResourceType")
    public static void showConfirmDialog(@NonNull Context context, String title, String message, String confirmText, ConfirmListener listener, boolean shouldDismissOnConfirm) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);

        final TextView titleTextView = dialog.findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        final TextView messageTextView = dialog.findViewById(R.id.message);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }

        final TextView confirmButton = dialog.findViewById(R.id.positiveButton);
        if (confirmButton != null) {
            confirmButton.setText(confirmText);

            confirmButton.setOnClickListener(view -> {
                if (shouldDismissOnConfirm) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.didConfirm();
                }
            });
        }

        instance.showDialog(context, dialog, true);
    }

    /**
     * Collects a comment and a release choice through three listener calls. onReleaseSelected runs
     * once with the first button's value before the dialog shows, and again on each release tap.
     * onCommentEntered runs on confirm, and didCancel on cancel.
     */
    public static void showAcknowledgeDialog(
            @NonNull Context context,
            String title,
            String message,
            String cancelText,
            String confirmText,
            @NonNull AcknowledgeListener acknowledgeListener
    ) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.acknowledge_dialog);

        CalbenexTextView charCount = dialog.findViewById(R.id.acknowledgeCommentCharCount);

        // Updates the counter on every edit. Above 250 characters the count turns to the critical
        // colour, but the field itself is not limited here.
        SimpleTextWatcher mTextEditorWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                //This sets a textview to the current length
                if (charCount != null) {
                    charCount.setText(String.valueOf(s.length()));
                    int errorColor = ContextCompat.getColor(context, R.color.attention_criticality_critical);
                    int noErrorColor = ContextCompat.getColor(context, R.color.defaultTextColor);

                    // Example: 251 characters shows "251" in the critical colour followed by " /
                    // 250". At 250 the count uses the default text colour.
                    charCount.setText(CalbenexTextView.Spannables.addColor(String.valueOf(s.length()), s.length() > 250 ? errorColor : noErrorColor));
                    charCount.addText(" / 250");
                }
            }
        };

        EditText editTextView = dialog.findViewById(R.id.acknowledgeComment);
        if (editTextView != null) {
            editTextView.addTextChangedListener(mTextEditorWatcher);
        }

        final TextView titleTextView = dialog.findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        final TextView messageTextView = dialog.findViewById(R.id.message);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }

        final TextView negativeButton = dialog.findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            negativeButton.setText(cancelText);
            negativeButton.setOnClickListener(view -> {
                acknowledgeListener.didCancel();
                dialog.dismiss();
            });
        }

        final TextView positiveButton = dialog.findViewById(R.id.positiveButton);
        if (positiveButton != null) {
            positiveButton.setText(confirmText);
            positiveButton.setOnClickListener(view -> {
                // The text is sent as typed, with no length check. If the layout has no comment
                // field, the listener gets the string "null".
                acknowledgeListener.onCommentEntered(String.valueOf(editTextView != null ? editTextView.getText() : null));
                dialog.dismiss();
            });
        }

        // Keys are release-button view ids, and values are what onReleaseSelected reports for that
        // button. Button 1 maps to 0 and is the default.
        Map<Integer, Integer> buttonMap = new HashMap<>();

        buttonMap.put(R.id.acknowledgeReleaseButton1, 0);
        buttonMap.put(R.id.acknowledgeReleaseButton2, 604800);
        buttonMap.put(R.id.acknowledgeReleaseButton3, 1209600);
        buttonMap.put(R.id.acknowledgeReleaseButton4, 2678400);
        buttonMap.put(R.id.acknowledgeReleaseButton5, 8035200);
        buttonMap.put(R.id.acknowledgeReleaseButton6, 31536000);

        // Button 1 starts selected and its value is reported right away, so the listener holds a
        // release value even if the user never taps a button.
        View defaultButton = dialog.findViewById(R.id.acknowledgeReleaseButton1);
        if (defaultButton != null) {
            defaultButton.setSelected(true);
        }

        Integer defaultDays = buttonMap.get(R.id.acknowledgeReleaseButton1);
        if (defaultDays != null) {
            acknowledgeListener.onReleaseSelected(defaultDays);
        } else {
            throw new NullPointerException("Must have a default value for `acknowledgeReleaseButton1");
        }

        // Every mapped button must exist in the layout and be a CalbenexTextView, or findViewById
        // or the cast fails. A tap selects that button, deselects the rest, and then reports its
        // value.
        for (Map.Entry<Integer, Integer> entry : buttonMap.entrySet()) {
            Integer key = entry.getKey();
            dialog.findViewById(key).setOnClickListener(view1 -> {
                for (Map.Entry<Integer, Integer> entry1 : buttonMap.entrySet()) {
                    Integer key1 = entry1.getKey();
                    CalbenexTextView button = dialog.findViewById(key1);
                    button.setSelected(button == view1);
                }
                // view1 is one of the mapped buttons, because only those got this listener, so the
                // lookup finds its value.
                Integer releaseIn = buttonMap.get(view1.getId());
                if (releaseIn != null) {
                    acknowledgeListener.onReleaseSelected(releaseIn);
                } else {
                    throw new NullPointerException("Must have a value for `" + view1.getId());
                }
            });
        }

        instance.showDialog(context, dialog, true);
    }

    /**
     * Needs the displayRoleDialogV1 flag (true when unset) and a current user. prefKey joins the
     * app key prefix, customer id and user id, so the prompt is remembered per user within a
     * customer.
     */
    public static void showRolePromptIfNeeded(Context context) {
        RealmUser user = UserSession.getCurrentUser();
        if (FeatureFlags.getBooleanFlag(FeatureFlags.FeatureFlagKeys.displayRoleDialogV1, true) && user != null) {
            String prefKey = ApplicationContextProvider.getKeyPrefix() + "_" + user.getCustomerId() + "_" + user.getUserId();
            if ("AcmeFleet".equals("ZenithFleet")) {
                Locale defaultLocale = Locale.getDefault();
                // Only English locales get the prompt, and only while PromptPrefs has no record
                // for this key.
                if ("en".equals(defaultLocale.getLanguage()) && !PromptPrefs.hasShownPrompt(prefKey)) {
                    Dialog dialog = new Dialog(context);
                    // The dialog is not cancelable, and showDialog later gets false for outside
                    // taps. Only a tap on a role that resolves can close it.
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.custom_dialog_role_prompt);

                    View.OnClickListener roleClickListener = (View it) -> {
                        Object tag = it.getTag();
                        // The button's tag is read as an index into UserRole.getRoles(). A button
                        // without a tag uses 5, and a tag that is not an integer makes parseInt
                        // throw. Example: tag "2" picks the third role.
                        int roleNumber = tag != null ? Integer.parseInt(tag.toString()) : 5;
                        // getOrNull gives null for an out-of-range index. In that case the tap
                        // does nothing and the dialog stays open.
                        UserRole userRole = CollectionsKt.getOrNull(UserRole.getRoles(), roleNumber);
                        if (userRole != null) {
                            dialog.dismiss();
                            PromptPrefs.setPromptShown(prefKey);
                            // The role is stored before trackAction, so setUserProperties already
                            // includes it in the user properties sent with this event.
                            AnalyticsTracker.setUserRole(userRole.toString());
                            AnalyticsTracker.trackAction(AnalyticsScreen.FleetHome, AnalyticsEvent.UserRoleSet, new UserRoleMap(userRole));
                        }
                    };

                    // All six buttons share one listener, so the tag alone decides the role. A
                    // button missing from the layout is skipped.
                    View buttonView = dialog.findViewById(R.id.role_button1);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    buttonView = dialog.findViewById(R.id.role_button2);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    buttonView = dialog.findViewById(R.id.role_button3);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    buttonView = dialog.findViewById(R.id.role_button4);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    buttonView = dialog.findViewById(R.id.role_button5);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    buttonView = dialog.findViewById(R.id.role_button6);
                    if (buttonView != null) {
                        buttonView.setOnClickListener(roleClickListener);
                    }

                    instance.showDialog(context, dialog, false);
                }
            }
        }
    }
}
