/*
 * Shows a dialog that lists the configured payment channels and the amount, lets the user pick
 * one, creates an order on the server, and hands the returned payment parameters to native code.
 * onCreate builds one item view per distinct channel and keeps payList in the same order.
 * clickListener handles close and pay. createPayOrder posts the order, and on errCode 0
 * sendPayRequest builds the channel-specific parameters. The pay button stays disabled while an
 * order is pending, and logPayEvent records each stage with the amount in cents.
 */
package com.alipay.f;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.PayOrderData;
import com.lanbero.gamesdk.common.beans.WxPayInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;
import com.lanbero.pay.PayActionResponse;
import com.lanbero.pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Payment channel picker. Every outcome is replied to native, tagged with the caller's action tag.
 */
public class PayDialog extends Dialog {

    public final static String TAG = "PayDialog";

    /**
     * Its tag is copied onto every reply, so native code can match replies to the request that
     * opened the dialog.
     */
    public Action action;
    public LinearLayout payListContainer;
    public TextView payButton;
    /**
     * When null, the order request omits orderId and the pay log records an empty string.
     */
    public String orderId = null;
    public String amount = null;

    /**
     * Empty until onCreate fills it. It stays empty if the pay config returns no list.
     */
    public ArrayList<String> payList = new ArrayList<>();
    /**
     * Index into payList. 0 is the first channel, which onCreate highlights as recommended.
     */
    public int selectedIndex = 0;

    public TextView moneyView;
    public ImageView closeButton;

    /**
     * Set only by showLoading for PayPal, and cleared by hideLoading's delayed task.
     */
    public KProgressHUD loadingHud;

    final public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Closing replies error 10017 to native before the dialog is dismissed.
            if (R.id.closeImg == id) {
                PayActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", action.getTag(), 10017,
                        StrUtils.getString(10017));
                dismiss();
                // The empty pay type is left out of the event, because logPayEvent skips empty
                // values.
                logPayEvent("orderfail", "",StrUtils.getString(10017));
            } else if (R.id.payBtn == id) {
                // payList stays empty when the pay config returns no list, so paying only shows a
                // toast.
                if (payList.size() == 0){
                    Utils.showToast("未找到支付渠道");
                    return;
                }
                // selectedIndex stays in range: it starts at 0, and otherwise comes from indexOf
                // on a tag that was added to payList.
                String platType = payList.get(selectedIndex);

                // WeChat pay needs the app installed. This is checked before the button is
                // disabled, so the button stays usable after the toast.
                if ("wxPay".equals(platType) && !AppSDK.getInstance().getSdkConfig().isWeChatInstalled) {
                    Utils.showToast("您的手机未安装微信,请安装微信或换用其他支付方式!");
                    logPayEvent("orderfail","wxPay","您的手机未安装微信,请安装微信或换用其他支付方式!");
                    return;
                }
                // Disabled to stop duplicate orders. Only the order-failure paths enable it again.
                view.setEnabled(false);
                // 生成订单
                createPayOrder(platType);
            }

        }
    };


    /**
     * amount must parse as a decimal number, since logging and sending the payment convert it to
     * cents.
     */
    public PayDialog(Action action, String orderId, String amount) {
        // The dialog is bound to the SDK's current activity context and themed with DlgTheme.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.action = action;
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since initViews looks up its views.
        setContentView(R.layout.pay_dialog);
        initViews();
        if (amount != null && moneyView != null) {
            // With amount "6", this shows 6 followed by the currency suffix. A layout without
            // moneyView skips the text.
            moneyView.setText(amount + "元");
        }
        // Channels missing from these maps keep the item layout's default icon and text.
        Map<String, Integer> payIconMap = new HashMap<>(8);
        payIconMap.put("wxPay", R.drawable.wechat_color);
        payIconMap.put("aliPay", R.drawable.aliypay_color);
        payIconMap.put("paypal", R.drawable.paypal_color);

        Map<String, String> payTextMap = new HashMap<>(8);
        payTextMap.put("wxPay", StrUtils.getResourceString("wechat_pay"));
        payTextMap.put("aliPay", StrUtils.getResourceString("ali_pay"));
        payTextMap.put("paypal", StrUtils.getResourceString("paypal_pay"));

        // A null list returns below with the views already wired. No items are shown, and paying
        // only shows the no-channel toast.
        ArrayList<String> tempPayList = AppSDK.getInstance().getPayConfig().getPayList();

        // Duplicate config entries are skipped, so each channel appears once and payList order
        // matches the container's child order.
        payList = new ArrayList<>();

        if (tempPayList == null)return;
        for (int i = 0; i < tempPayList.size(); i++) {
            String element = tempPayList.get(i);
            // For config [aliPay, wxPay, aliPay], payList becomes [aliPay, wxPay] and only two
            // items are inflated.
            if (payList.contains(element))
                continue;
            payList.add(element);

            View item = LayoutInflater.from(AppSDK.getInstance().getActContext()).inflate(R.layout.pay_dialog_item, null);
            // The tag holds the channel name. The click handler maps it back to a payList index.
            item.setTag(element);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index comes from the tag because the loop's i counts config entries,
                    // duplicates included.
                    PayDialog.this.selectedIndex = payList.indexOf(item.getTag());
                    // Every item is reset to gray before the tapped one turns green, so exactly
                    // one item is highlighted at a time.
                    for(int i=0;i<payListContainer.getChildCount();i++) {
                        payListContainer.getChildAt(i).findViewById(R.id.item).setBackgroundResource(R.drawable.border_gray);
                    }
                    view.findViewById(R.id.item).setBackgroundResource(R.drawable.border_green);
                }
            });

            ImageView pay_icon = item.findViewById(R.id.item_icon);
            TextView pay_text = item.findViewById(R.id.item_text);
            // The first config entry is always added, so the highlighted item matches
            // selectedIndex 0.
            if (i == 0) {
                TextView pay_recommand = item.findViewById(R.id.item_recommand);
                pay_recommand.setVisibility(View.VISIBLE);

                item.findViewById(R.id.item).setBackgroundResource(R.drawable.border_green);
            }
            // Unknown channels keep the layout's default icon; the text map works the same way.
            if (payIconMap.get(element) != null)
                pay_icon.setImageResource(payIconMap.get(element));
            if (!TextUtils.isEmpty(payTextMap.get(element)))
                pay_text.setText(payTextMap.get(element));
            payListContainer.addView(item);
        }

    }

    public final void initViews() {
        closeButton = findViewById(R.id.closeImg);
        payButton = findViewById(R.id.payBtn);
        moneyView = findViewById(R.id.moneyView);
        payListContainer = findViewById(R.id.item_contain);
        closeButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);

        // Back key events with repeat count 0 are consumed, so back does not dismiss the dialog;
        // closing goes through closeImg, which replies 10017.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Held-down repeats and every other key return false and fall through to the
                // dialog's default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public final void createPayOrder(String platType){
        if (platType == null){
            return;
        }
        // For PayPal the HUD is shown before the request is built. Every callback path below hides
        // it again.
        showLoading(platType);
        // Reads the stored sdk_info object; it is null when nothing was saved under that key.
        CombSdkInfo sdk_info = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);

        Map<String, Object> params = new HashMap<>();
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("gameTp", AppSDK.getInstance().getAppSDKConfig().GameTp);

        params.put("system", "android");

        // uniqueId is sent only when sdk_info was stored, and orderId only when one was given.
        if (sdk_info != null) {
            params.put("uniqueId", sdk_info.getUniqueId());
        }

        if (orderId != null) {
            params.put("orderId", orderId);
        }

        params.put("platType", platType);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());


        // The params map is sent as a JSON body and logged at debug level first.
        String json = Utils.mapToJson(params);
        Log.d(TAG, "StartPay=" + json);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new PayOrderApi()).json(json).request(new OnHttpListener<HttpData<PayOrderData>>() {
            @Override
            public void onSucceed(HttpData<PayOrderData> result) {
                // The HUD is hidden first, so it goes away whatever the server answered.
                hideLoading(platType);
                String jsonData = Utils.objectToJson(result);
                Log.d(TAG, "jsonData=" + jsonData);

                // errCode 0 moves on to the payment request. Any other code is replied with the
                // server's code and message. A null meta sends no reply.
                if (result != null) {
                    if (result.getMeta() != null) {
                        if (result.getMeta().getErrCode() == 0) {
                            // ordersuccess is logged before the payment parameters are sent to
                            // native code.
                            logPayEvent("ordersuccess",platType,null);
                            // 支付
                            sendPayRequest(result);
                        } else {
                            final String message = result.getMeta().getMessage();
                            logPayEvent("orderfail",platType,message);
                            // The reply carries the caller's tag with the server's own error code
                            // and message.
                            Action replyAction = new Action("native-create-pay-reply",action.getTag());
                            replyAction.meta = new Action.ActionMeta(result.getMeta().getErrCode(),message);
                            PayActionResponse.getInstance().replyActionToNative(replyAction);

                            // The button is enabled again on the UI thread so the user can retry.
                            AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    android.util.Log.e(TAG, "充值错误 = " + message);
                                    payButton.setEnabled(true);
                                }
                            });
                        }
                    }
                } else {
                    // A null result re-enables the button and replies 10085, with its text taken
                    // from StrUtils.
                    payButton.setEnabled(true);
                    Action replyAction = new Action("native-create-pay-reply",action.getTag());
                    replyAction.meta = new Action.ActionMeta(10085,
                            StrUtils.getString(10085));
                    PayActionResponse.getInstance().replyActionToNative(replyAction);

                    logPayEvent("orderfail",platType,StrUtils.getString(10085));
                }

            }

            @Override
            public void onFail(Exception e) {
                hideLoading(platType);
                // A network failure dismisses the dialog and replies 10081.
                PayDialog.this.dismiss();
                payButton.setEnabled(true);
                Action replyAction = new Action("native-create-pay-reply",action.getTag());
                replyAction.meta = new Action.ActionMeta(10081,
                        StrUtils.getString(10081));
                PayActionResponse.getInstance().replyActionToNative(replyAction);
                logPayEvent("orderfail",platType,StrUtils.getString(10081));
            }
        });
    }

    public final void sendPayRequest(HttpData<PayOrderData> result) {
        Log.d(TAG, "Pay info ");
        Map<String, Object> params = new HashMap<>();
        // Uses the server's order id, not the orderId field passed to the constructor.
        params.put("orderId", result.getData().getOrderId());
        // Converts to integer cents. "12.34" * 100 gives 1233.9999999999998; rounding gives 1234
        // where a plain cast would give 1233.
        params.put("money", (int) Math.round(Double.valueOf(amount) * 100));
        // Dispatches on the platType in the server response, not the one selected. An unknown type
        // sends nothing, and a missing action sends tag 0.
        if ("wxPay".equals(result.getData().getPlatType())) {
            WxPayInfo wxPayInfo = result.getData().getWxPayInfo();
            // A null wxPayInfo sends nothing to native code.
            if (wxPayInfo != null) {
                params.put("app_id", wxPayInfo.getApp_id());
                params.put("partnerId", wxPayInfo.getPartnerId());
                params.put("prepayId", wxPayInfo.getPrepayId());
                params.put("nonce_str", wxPayInfo.getNonce_str());
                params.put("timestamp", wxPayInfo.getTimestamp());
                // The "package" value comes from the WeChat info's getPackageName, not from the
                // app's package.
                params.put("package", wxPayInfo.getPackageName());
                params.put("sign", wxPayInfo.getSign());
                if (action != null) {
                    PayActionResponse.getInstance().replyActionToNative("native-wechat-pay-req", action.getTag(), params);
                } else {
                    PayActionResponse.getInstance().replyActionToNative("native-wechat-pay-req", 0, params);
                }
            }
        } else if ("aliPay".equals(result.getData().getPlatType())) {
            // The server's Alipay info string is passed through unchanged as orderInfo.
            params.put("orderInfo", result.getData().getAliPayInfo());
            if (action != null) {
                PayActionResponse.getInstance().replyActionToNative("native-alipay-req", action.getTag(), params);
            } else {
                PayActionResponse.getInstance().replyActionToNative("native-alipay-req", 0, params);
            }
        } else if ("paypal".equals(result.getData().getPlatType())) {
            // For PayPal, "orderId" is overwritten with the PayPal order id.
            String paypalInfo = result.getData().getPaypalPayInfo().getPaypalOrderId();
            params.put("orderId",paypalInfo);
            if (action != null) {
                PayActionResponse.getInstance().replyActionToNative("native-paypal-pay-req", action.getTag(),params);
            } else {
                PayActionResponse.getInstance().replyActionToNative("native-paypal-pay-req", 0,params);
            }
        }
    }


    public final void showLoading(String type) {
        // Only PayPal shows a loading HUD; other channels show none.
        if ("paypal".equals(type))
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown on the UI thread. A second showLoading before hideLoading runs
                // replaces the reference to the first HUD.
                loadingHud = KProgressHUD.create()
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("支付启动中")
                        .setDimAmount(0.5f);

                loadingHud.show();
            }
        });
    }

    public final void logPayEvent(String stateStr,String payType,String callback){
        Map<String,Object> params = new HashMap<>();
        params.put("pay_state",stateStr);
        // A null orderId is logged as an empty string rather than left out.
        params.put("order_id",orderId != null?orderId:"");
        // Same cents conversion as the payment request, so a logged amount matches the amount
        // sent.
        params.put("pay_amount", (int) Math.round(Double.valueOf(amount) * 100));
        // pay_type and pay_callback are added only when non-empty; null messages are left out.
        if (!TextUtils.isEmpty(payType))
            params.put("pay_type",payType);
        if (!TextUtils.isEmpty(callback))
            params.put("pay_callback",callback);
        HTLogUtils.htLogEvent("sdk_c_pay",params,null);
    }

    public final void hideLoading(String type) {
        // Mirrors showLoading: only PayPal has a HUD to dismiss.
        if ("paypal".equals(type))
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The HUD is dismissed 1000 ms later on the UI thread's looper; loadingHud is
                // cleared so the next showLoading creates a new one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingHud != null) {
                            loadingHud.dismiss();
                            loadingHud = null;
                        }
                    }
                }, 1000);
            }
        });
    }

}
