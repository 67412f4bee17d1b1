/*
 * Shows a non-cancelable anti-addiction alert whose layout depends on an AlertInfo and whose
 * buttons report the player's choice. The constructor stores the Action and AlertInfo. onCreate
 * inflates the layout, picks the one-button or two-button row from the button type, hides the
 * close button if the action's extra asks for it, and routes all four buttons to one click
 * listener. Each button replies to the game through RealNameActionResponse under the action's tag.
 * When the alert's from value is 1, it then answers the native pay flow; otherwise the exit, OK
 * and close buttons can end the process. The dialog is dismissed last.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionDialog extends Dialog {
    public TextView titleText;
    public TextView descText;
    public ImageView closeButton;
    public TextView exitGameButton;
    public TextView switchAccountButton;
    /**
     * Holds switchAccountButton and exitGameButton and is shown only for button type 1.
     */
    public View twoButtonView;
    public TextView okButton;
    /**
     * Holds okButton and is shown for button types 0 and 2.
     */
    public View oneButtonView;


    /**
     * Read in onCreate and again on every click, so changing it after show alters the replies but
     * not the close button's visibility.
     */
    public Action action = null;

    /**
     * Its from value is checked on every click, while buttonTp is read only once in onCreate.
     */
    public AlertInfo alertInfo = null;

    public static final int RESULT_CODE_10054 = 10054;
    public static final int RESULT_CODE_10055 = 10055;
    public static final int RESULT_CODE_10059 = 10059;
    public static final int RESULT_CODE_10004 = 10004;
    public static final int RESULT_CODE_10005 = 10005;
    public static final int RESULT_CODE_10060 = 10060;

    public static final int RESULT_CODE_10006 = 10006;
    public static final int RESULT_CODE_10007 = 10007;

    public static final int RESULT_CODE_10056 = 10056;
    public static final int RESULT_CODE_10057 = 10057;


    /**
     * Either argument may be null. A null action sends no game reply of its own, answers the pay
     * flow with tag 0 and leaves the close button as the layout sets it. A null alertInfo leaves the title, the text and both button rows
     * unset.
     */
    public AntiAddictionDialog(Action action, AlertInfo alertInfo) {
        // Builds on the activity context held by AppSDK, so one must be set before the dialog is
        // created.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme_Black);
        // Back presses and outside touches cannot close it, so the buttons are the user's only way
        // to close it.
        this.setCancelable(false);

        this.alertInfo = alertInfo;
        this.action = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_anti_addiction);

        closeButton = findViewById(R.id.closeBtn);
        twoButtonView = findViewById(R.id.twoBtnView);
        oneButtonView = findViewById(R.id.oneBtnView);

        titleText = findViewById(R.id.titleText);
        // These buttons are searched inside their rows, so the layout must nest them there;
        // otherwise the fields stay null and attaching listeners below fails.
        switchAccountButton = twoButtonView.findViewById(R.id.switchAcount);
        exitGameButton = twoButtonView.findViewById(R.id.exitGame);
        okButton = oneButtonView.findViewById(R.id.okBtn);

        if (action != null) {
            // Falls back to false when the extra lacks the flag, which keeps the close button
            // visible.
            boolean isHiddenClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);
            if (isHiddenClose) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }


        descText = findViewById(R.id.descText);
        if (alertInfo != null) {
            int buttonTp = alertInfo.getButtonTp();

            // For example, buttonTp 1 shows switch-account and exit, and 0 or 2 shows a single OK
            // button. Any other value sets neither the text nor the row visibility, so the layout
            // defaults remain.
            switch (buttonTp) {
                case 1:
                    twoButtonView.setVisibility(View.VISIBLE);
                    oneButtonView.setVisibility(View.GONE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                    break;
                case 0:
                case 2:
                    twoButtonView.setVisibility(View.GONE);
                    oneButtonView.setVisibility(View.VISIBLE);
                    descText.setText(alertInfo.getMsg());
                    titleText.setText(alertInfo.getTitle());
                    break;
                default:

            }
        }


        // Listeners are attached whichever row is visible, so the hidden buttons keep handlers but
        // cannot be tapped.
        exitGameButton.setOnClickListener(clickListener);
        switchAccountButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }


    /**
     * Created along with the instance, before onCreate, so it is ready when onCreate attaches it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.exitGame) {
                // 退出游戏回调
                if (action != null) {
                    // Sends error code 10071, with its message from StrUtils, back to the game
                    // under the caller's tag.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            action.getTag(), 10071, StrUtils.getString(10071));

                    // A from value of 1 sends the native pay reply instead of checking the exit
                    // flag. This whole branch runs only when action is set.
                    if (alertInfo != null && alertInfo.getFrom() == 1) {
                        RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                                action.getTag(), 10071, StrUtils.getString(10071));
                    } else {
                        if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                            // System.exit ends the process here, so the dismiss below is never
                            // reached on this path.
                            System.exit(0);
                        }
                    }
                }

                dismiss();
            } else if (v.getId() == R.id.okBtn) {
                // 点击确定的回调
                if (action != null) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            action.getTag(), 10071, StrUtils.getString(10071));
                }
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("isHiddenClose", false);
                    // With from 1, OK asks native to show real-name auth with the close button
                    // visible, then fails the pay reply with 10091. Tag 0 is used when action is
                    // null.
                    RealNameActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", 0, map);
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                            action != null ? action.getTag() : 0, 10091, StrUtils.getString(10091));
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        System.exit(0);
                    }
                }
                dismiss();
            } else if (v.getId() == R.id.switchAcount) {
                // 切换账号
                if (action != null) {
                    // Switch account never exits the process, whatever the config says.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_switch_account",
                            action.getTag(), 10072, StrUtils.getString(10072));
                }
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                            action != null ? action.getTag() : 0, 10091, StrUtils.getString(10091));
                }

                dismiss();
            } else if (v.getId() == R.id.closeBtn) {
                // 退出游戏回调
                if (action != null) {
                    // Sends the same replies as exit, but runs even without an action and uses
                    // 10091 instead of 10071 for the pay reply.
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit",
                            action.getTag(), 10071, StrUtils.getString(10071));
                }
                if (alertInfo != null && alertInfo.getFrom() == 1) {
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply",
                            action != null ? action.getTag() : 0, 10091, StrUtils.getString(10091));
                } else {
                    if (AppSDK.getInstance().getAppSDKConfig().isExitGame) {
                        System.exit(0);
                    }
                }
                dismiss();
            }
        }
    };

}
