/*
 * Shows a non-cancelable login dialog on the SDK's Activity, where the user types a mobile number
 * and a verify code. The code button and the login button each send a request through
 * UserLoginManager, using a params map built from the mobile field. A non-zero errCode or a
 * network failure only shows a toast and leaves the dialog open. A login with errCode 0 hands the
 * LoginData, the action's tag and the combined user as a map to
 * UserLoginManager.onMobileLoginSuccess. LoginConfig decides whether the close and visitor buttons
 * appear.
 */
package com.lanbero.user.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.R;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The login dialog: mobile number and verify code, and a visitor login when the login settings
 * show other logins.
 */
public class LoginDialog extends Dialog {
    public Action action;
    public String dialogType;
    public EditText mobileInput;
    public EditText codeInput;

    public LoginDialog(Action action, String dialogType) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        setCancelable(false);
        this.action = action;
        this.dialogType = dialogType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        mobileInput = findViewById(R.id.inputMobile);
        codeInput = findViewById(R.id.inputCode);
        View closeButton = findViewById(R.id.closeBtn);
        closeButton.setVisibility(config.isDialogHiddenClose() ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(v -> {
            // The error goes out under the original action's name and tag, so the game sees its
            // own request fail. Code 10017 is the same one the pay and real-name dialogs reply on
            // close in the tests.
            UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10017, StrUtils.getString(10017));
            dismiss();
        });
        View visitorButton = findViewById(R.id.visitorBtn);
        visitorButton.setVisibility(config.isShowOtherLoginView() ? View.VISIBLE : View.GONE);
        // The visitor button only hands the action to UserLoginManager; it does not dismiss this
        // dialog itself.
        visitorButton.setOnClickListener(v -> UserLoginManager.loginVisitorWithFallback(action));
        findViewById(R.id.getCodeBtn).setOnClickListener(v -> UserLoginManager.requestVerifyCode(mobileParams(), new OnHttpListener<HttpData<ResultData>>() {
            @Override
            public void onSucceed(HttpData<ResultData> result) {
                // A reply with errCode 0 shows nothing; on an error the server's own message is
                // shown.
                if (result.getMeta().getErrCode() != 0) {
                    Utils.showToast(result.getMeta().getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                Utils.showToast(StrUtils.getString(10019));
            }
        }));
        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            Map<String, Object> params = mobileParams();
            // The code is read at click time into a fresh map from mobileParams, so the map used
            // for the code request is never reused.
            params.put("code", codeInput.getText().toString());
            UserLoginManager.requestMobileLogin(params, new OnHttpListener<HttpData<LoginData>>() {
                @Override
                public void onSucceed(HttpData<LoginData> result) {
                    if (result.getMeta().getErrCode() != 0) {
                        Utils.showToast(result.getMeta().getMessage());
                    } else {
                        LoginData data = result.getData();
                        // The combined user is converted to a map for the reply. This dialog does
                        // not dismiss itself on success.
                        UserLoginManager.onMobileLoginSuccess(data, action.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                }

                @Override
                public void onFail(Exception e) {
                    Utils.showToast(StrUtils.getString(10107));
                }
            });
        });
    }

    private Map<String, Object> mobileParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobileInput.getText().toString());
        return params;
    }
}
