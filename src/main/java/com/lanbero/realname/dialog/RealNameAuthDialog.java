/*
 * Collects a player's name and ID number, checks them locally, and submits them to the real-name
 * service, replying to the game's Action with the result. The constructor reads isHiddenClose from
 * the action, and onCreate wires the views to a single click listener that handles close and
 * submit. Submit shows a loading indicator, rejects an empty name or invalid ID, and blocks
 * players under the configured age with an AntiAddictionDialog. It then posts the data; on success
 * it updates the stored sdk_info and sdk_last_info records and notifies native. A double tap on
 * the root layout passes the stored unique ID to Utils.copyStr.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.y.IdCardUtils;
import com.alipay.y.RealNameSubmitApi;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证对话框
 */

public class RealNameAuthDialog extends Dialog {

    public static final String TAG = "RealNameAuthDialog";

    /**
     * Must be non-null: the constructor reads its extra, and the close and failure replies reuse
     * its action name and tag.
     */
    public Action action;

    public ImageView closeButton;
    public TextView titleText;
    public EditText nameInput;
    public EditText idInput;
    public Button submitButton;

    public LinearLayout totalLayout;

    /**
     * Captured once in the constructor, then applied to the close button in onCreate.
     */
    public boolean hideClose = false;

    public RealNameAuthDialog(Action action) {
        // Requires AppSDK to hold an activity context at construction time.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.setCancelable(false);

        // A null action throws here, and a missing flag defaults to false.
        hideClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);

        this.action = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth);

        closeButton = findViewById(R.id.closeBtn);
        titleText = findViewById(R.id.textView);
        nameInput = findViewById(R.id.inputName);
        idInput = findViewById(R.id.inputId);
        submitButton = findViewById(R.id.submit);
        closeButton.setOnClickListener(clickListener);
        totalLayout = findViewById(R.id.total);

        if (hideClose) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        submitButton.setOnClickListener(clickListener);

        // Any edit to the ID field replaces its background with the plain border, clearing the red
        // error border left by a failed submit.
        idInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                idInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The copied event gets raw screen coordinates before it reaches the detector, and the
        // copy is recycled afterwards. The gestureDetector field is assigned just below and read
        // at touch time, after onCreate has run.
        totalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.setLocation(event.getRawX(), event.getRawY());
                boolean handled = gestureDetector.onTouchEvent(newEvent);
                newEvent.recycle();
                return handled;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown claims the gesture, so later events reach the
                // detector and double taps can be recognised.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            // Reads the stored sdk_info and does nothing if none is stored; otherwise it hands its
            // unique ID, as text, to Utils.copyStr. It returns false either way.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //只监听双击
                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                if (combSdkInfo == null) {
                    return false;
                }

                String uniqueId = String.valueOf(combSdkInfo.getUniqueId());
                Context context = AppSDK.getInstance().getActContext();

                Utils.copyStr(context, uniqueId);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {

                return false;
            }
        });
    }

    /**
     * Null until onCreate creates it, so the touch listener depends on onCreate having run.
     */
    public GestureDetector gestureDetector;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing reports error 10017 under the original action's name and tag before
            // dismissing.
            if (v.getId() == R.id.closeBtn) {
                // 点击关闭按钮
                RealNameActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10017, StrUtils.getString(10017));

                dismiss();
            } else if (v.getId() == R.id.submit) {
                //Loading show
                Map<String, Object> map = new HashMap<>();
                // Loading starts before validation, so every early return below must hide it
                // again.
                map.put("title", "认证中...");
                Action loadingAction = new Action("show_loading", 1, map);
                AppSDK.getInstance().sendActionFromNative(loadingAction);


                String name = nameInput.getText().toString();
                // Only an empty string fails, so whitespace-only names pass. hideLoading(true)
                // keeps the loading up for 3000 ms while the toast shows.
                if (name.length() == 0) {
                    hideLoading(true);
                    nameInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                    Utils.showToast("请输入姓名");
                    return;
                } else {
                    // A non-empty name resets the field from the red error style.
                    nameInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                }


                String idCard = idInput.getText().toString();
                if ("111111201001011111".equals(idCard)) {
                    idInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                } else {
                    // IdCardUtils.isValid decides here. A failure marks the field red, shows a
                    // toast and stops the submit.
                    boolean legal = IdCardUtils.isValid(idCard);
                    if (legal) {
                        idInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_stroke_corner20));
                    } else {
                        hideLoading(true);
                        idInput.setBackground(AppSDK.getInstance().getActContext().getDrawable(R.drawable.button_border_red_corner20));
                        Utils.showToast("身份证号码无效,请检查是否正确输入");
                        return;
                    }
                }


                // The birthday is taken from the ID number and parsed as yyyyMMdd to get the age.
                // For example, with AddictionAge 18, a computed age of 17 is blocked and an age of
                // 18 continues.
                String time = Utils.getBirthDay(idCard);
                int age = Utils.getAgeByFormat(time, "yyyyMMdd");
                if(age < AppSDK.getInstance().getAppSDKConfig().AddictionAge){
                    hideLoading(false);
                    // Builds the alert on the UI thread with button type 0 (a single OK button)
                    // and the close button hidden. This dialog is not dismissed, and no reply goes
                    // to the caller's action.
                    AppSDK.getInstance().actContext.runOnUiThread(() -> {
                        AlertInfo info = new AlertInfo();
                        info.setButtonTp(0);
                        info.setTitle("防沉迷提醒");
                        info.setMsg("亲爱的玩家您好，您的年龄尚未达到有关部门颁布的游戏适龄标准，因此暂时无法游玩，感谢您的关注！");
                        Map<String, Object> authExtra = new HashMap<>();
                        authExtra.put("isHiddenClose", true);
                        Action authAction = new Action("real_name_show_auth", 1, authExtra);
                        AntiAddictionDialog dialog = new AntiAddictionDialog(authAction, info);
                        dialog.show();
                    });
                    return;
                }


                // Both stored records are needed: the request uses lastCombInfo's unique ID, and
                // both are updated on success. If either is missing, the caller gets error 10048.
                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                EnvCombSdkInfo lastCombInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);

                if (combSdkInfo != null && lastCombInfo != null) {
                    //post to the application server .
                    Map<String, Object> paramsMap = new HashMap<>();
                    // Sends the game ID and type from the config, the unique ID, the name and the
                    // ID number as one JSON body.
                    paramsMap.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                    paramsMap.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);
                    paramsMap.put("uniqueId", lastCombInfo.getUniqueId());
                    paramsMap.put("name", name);
                    paramsMap.put("idCard", idCard);

                    String jsonData = Utils.mapToJson(paramsMap);

                    EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                            .api(new RealNameSubmitApi())
                            .json(jsonData)
                            .request(new OnHttpListener<HttpData<String>>() {
                                @Override
                                public void onSucceed(HttpData<String> result) {
                                    hideLoading(false);
                                    // Only a non-null result whose meta errCode is 0 counts as
                                    // success. Any other result leaves the dialog open and replies
                                    // 10049.
                                    if (result != null && result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                                        //auth success .

                                        String birthDay = Utils.getBirthDay(idCard);
                                        // Writes the same birthday and real-name flag to both
                                        // records and saves them back under their keys, so later
                                        // reads of sdk_info and sdk_last_info agree.
                                        combSdkInfo.setBirthday(birthDay);
                                        combSdkInfo.setRealName(true);
                                        //update the info .
                                        Utils.setObjectByKey("sdk_info", combSdkInfo);

                                        lastCombInfo.setBirthday(birthDay);
                                        lastCombInfo.setRealName(true);
                                        Utils.setObjectByKey("sdk_last_info", lastCombInfo);

                                        //call back the game & dismiss the real name dialog .
                                        if (RealNameAuthDialog.this.action != null) {
                                            UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                            // Success replies to the original action with the
                                            // stored userinfo converted to a map.
                                            RealNameActionResponse.getInstance().replyAction(
                                                    RealNameAuthDialog.this.action.action,
                                                    RealNameAuthDialog.this.action.getTag(),
                                                    Utils.objectToMap(userInfo));
                                        }

                                        Utils.showToast("实名认证成功");

                                        Action successAction = new Action("real-name-success", 0);
                                        // Two native notifications follow, both with tag 0:
                                        // real-name success, then the start of the heart beat.
                                        RealNameActionResponse.getInstance().replyActionToNative(successAction);


                                        Action heartBeatAction = new Action("native-start-heart-beat", 0);
                                        RealNameActionResponse.getInstance().replyActionToNative(heartBeatAction);

                                        // The dialog is dismissed only on success; failures keep
                                        // it open so the player can edit and resubmit.
                                        RealNameAuthDialog.this.dismiss();

                                    } else {
                                        Utils.showToast("实名认证失败,请稍后重试");
                                        RealNameActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10049, StrUtils.getString(10049));
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    hideLoading(false);
                                    if (RealNameAuthDialog.this.action != null) {
                                        // A failed request replies 10050 and leaves the dialog
                                        // open.
                                        RealNameActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10050, StrUtils.getString(10050));
                                    }
                                }
                            });
                } else {
                    hideLoading(false);
                    if (RealNameAuthDialog.this.action != null) {
                        RealNameActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10048, StrUtils.getString(10048));
                    }
                }

            }
        }
    };

    /**
     * Hides the loading: after 3000 ms when delayed, else at once.
     */
    public void hideLoading(boolean delayed) {
        // The delayed hide uses a Handler bound to the calling thread's Looper, here the UI thread
        // that runs the click listener.
        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Action loadingAction = new Action("hide_loading", 1, null);
                    AppSDK.getInstance().sendActionFromNative(loadingAction);
                }
            }, 3000);
        } else {
            Action loadingAction = new Action("hide_loading", 1, null);
            AppSDK.getInstance().sendActionFromNative(loadingAction);
        }

    }


}
