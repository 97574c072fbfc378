/*
 * Shows a popup of color swatches from the color_picker layout and reports the picked color. The
 * constructor inflates the layout, gives its direct non-group children one shared click handler
 * and wraps it in a focusable popup; showAt then places it beside a view.
 */
package io.tpa.tpalib;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ColorPickerPopup {

    public interface ColorPickListener  {
        void onColorPicked(int color);
    }

    private Activity activity;
    private PopupWindow popup;

    private LinearLayout colorLayout;

    private ColorPickListener listener;

    /**
     * Reads listener and popup at click time, after the constructor has set them; a Button without
     * a ColorDrawable background closes the popup with no callback.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view instanceof Button) {
                if (view.getBackground() instanceof ColorDrawable) {
                    ColorDrawable buttonDrawable = (ColorDrawable)view.getBackground();
                    if (listener != null) {
                        listener.onColorPicked(buttonDrawable.getColor());
                    }
                }
                popup.dismiss();
            }
        }
    };

    public ColorPickerPopup(Activity activity, ColorPickListener listener) {
        this.activity = activity;

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        colorLayout = (LinearLayout) layoutInflater.inflate(R.layout.color_picker,null);

        this.listener = listener;

        bindChildClicks();

        popup = new PopupWindow(activity);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_background_left));
        // Wrap-content replaces the 1x1 size set below as the size given to the window manager.
        popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(1);
        popup.setHeight(1);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupAnimations);
        popup.setContentView(colorLayout);
    }

    private void bindChildClicks() {
        for (int i=0; i < colorLayout.getChildCount(); i++) {
            View child = colorLayout.getChildAt(i);

            // Only direct children are bound; controls nested inside a child group get no handler.
            if (!(child instanceof ViewGroup)) {
                child.setOnClickListener(colorClickListener);
            }
        }
    }

    public void showAt(View view) {

        if (!activity.isFinishing()) {
            // Skipped while the activity is finishing. For a view whose right edge is at 200, x is
            // 200/2-25 = 75, measured from the bottom-left.
            popup.showAtLocation(view, Gravity.START | Gravity.BOTTOM, view.getRight()/2-25,view.getBottom());
        }
    }
}
