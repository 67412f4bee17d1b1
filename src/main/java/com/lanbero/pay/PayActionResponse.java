/*
 * Registers one game action, pay_show_dialog, which opens a payment dialog for the order in the
 * action's extra. Error replies from the native create-pay and pay-real-auth steps are turned into
 * error replies to the game under that same action name and the original tag. One shared instance
 * serves both paths.
 */
package com.lanbero.pay;

import com.alipay.f.PayDialog;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.BaseActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;

/**
 * The pay module: opens the payment dialog, and replies the pay flow's failures to the game.
 */
public class PayActionResponse extends BaseActionResponse {
    public static final String PAY_ACTION = "pay_show_dialog";

    private static final PayActionResponse instance = new PayActionResponse();

    public static PayActionResponse getInstance() {
        return instance;
    }

    @Override
    public String[] getActionNames() {
        return new String[]{PAY_ACTION};
    }

    /**
     * extra: orderId, and amount as a decimal string such as "12.34".
     */
    @Override
    public void onAction(Action action) {
        // Both values are read with null as the default, so a missing key reaches PayDialog as
        // null rather than failing here.
        new PayDialog(action, SafeMap.transformTo(action.extra, "orderId", null), SafeMap.transformTo(action.extra, "amount", null)).show();
    }

    @Override
    public void onNativeAction(Action action) {
        // Only a reply with a non-null meta and a non-zero errCode is forwarded; successful
        // replies and every other native action are ignored.
        if (("native-create-pay-reply".equals(action.action) || "native-pay-real-auth-reply".equals(action.action))
                && action.meta != null && action.meta.errCode != 0) {
            replyActionError(PAY_ACTION, action.getTag(), action.meta.errCode, action.meta.errMsg);
        }
    }
}
