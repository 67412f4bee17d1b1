/*
 * Builds a non-cancelable, untitled Dialog on the Activity that AppSDK reports. Its content is a
 * centered vertical LinearLayout holding an indeterminate ProgressBar and then a TextView label.
 * create() is the only way to get one. The setters return the same instance so calls chain, and
 * show() and dismiss() act directly on the single Dialog.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * A small progress dialog on the game's Activity: a spinner and a label.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;

    /**
     * The spinner is child 0 and the label child 1 of the layout. AdAndLoadingTest reaches the
     * label by that index, so adding a view before it would break that test.
     */
    private KProgressHUD(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, so it does not scale with screen density.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        label = new TextView(activity);
        layout.addView(label);
        dialog.setContentView(layout);
    }

    public static KProgressHUD create() {
        return new KProgressHUD(AppSDK.getInstance().getActContext());
    }

    /**
     * The spinner is the only style.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
