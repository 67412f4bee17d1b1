/*
 * Checks the payment dialog end to end: the channel list built from PayConfig, the native request
 * each channel sends and the HUD shown while the paypal order is made. It also checks how order
 * errors, a close and an empty channel list are replied to the game. Most tests first log in as a
 * visitor through openPay, because the order request is refused without a user.
 */
package com.lanbero.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.action.Action;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PayTest extends SdkTestBase {

    private Dialog openPay() throws Exception {
        send("user-visitorlogin");
        // Waiting for the login reply ensures the user exists before the pay dialog asks for an
        // order.
        reply("user-visitorlogin");
        send("pay_show_dialog", "orderId", "game-order-1", "amount", "12.34");
        return dialog();
    }

    private static void pick(Dialog pay, int index) {
        ((LinearLayout) pay.findViewById(R.id.item_contain)).getChildAt(index).performClick();
    }

    private static boolean marked(View item) {
        // An item counts as selected when its background was created from border_green.
        return shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.border_green;
    }

    @Test
    public void payDialogShowsEachChannelOnceWithTheFirstRecommended() throws Exception {
        Dialog pay = openPay();
        LinearLayout items = pay.findViewById(R.id.item_contain);
        // Four pay list entries give three items, because aliPay is listed twice but shown once.
        assertEquals(3, items.getChildCount());
        assertEquals("支付宝支付", ((TextView) items.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        assertEquals("PayPal支付", ((TextView) items.getChildAt(2).findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.item_recommand).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.item_recommand).getVisibility());
        assertTrue(marked(items.getChildAt(0)));
        pick(pay, 1);
        assertFalse(marked(items.getChildAt(0)));
        assertTrue(marked(items.getChildAt(1)));
    }

    @Test
    public void aliPayHandsTheOrderToNativeInCents() throws Exception {
        click(openPay(), R.id.payBtn);
        Action request = nativeAction("native-alipay-req");
        assertEquals(7, request.tag);
        // The amount 12.34 becomes money 1234, the amount in cents as an int.
        assertEquals(1234, request.extra.get("money"));
        // The order info carries the same orderId the request reports, as out_trade_no.
        assertTrue(((String) request.extra.get("orderInfo")).contains("out_trade_no=" + request.extra.get("orderId")));
    }

    @Test
    public void weChatPayNeedsTheApp() throws Exception {
        Dialog pay = openPay();
        pick(pay, 1);
        click(pay, R.id.payBtn);
        assertEquals("您的手机未安装微信,请安装微信或换用其他支付方式!", ShadowToast.getTextOfLatestToast());
        // After the toast the pay button is enabled again, so another channel can be tried.
        assertTrue(pay.findViewById(R.id.payBtn).isEnabled());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // With the package installed, re-initialising with only wxPay makes it the single
        // preselected channel, and the amount 6 becomes money 600.
        start(new ArrayList<>(java.util.Arrays.asList("wxPay")));
        send("pay_show_dialog", "orderId", "game-order-2", "amount", "6");
        click(dialog(), R.id.payBtn);
        Action request = nativeAction("native-wechat-pay-req");
        assertEquals(600, request.extra.get("money"));
        assertEquals("Sign=WXPay", request.extra.get("package"));
        assertEquals("wx" + request.extra.get("orderId"), request.extra.get("prepayId"));
        // app_id is wx followed by the game id 1001, and prepayId is wx followed by the order id.
        assertEquals("wx1001", request.extra.get("app_id"));
    }

    @Test
    public void payPalShowsTheLoadingWhileTheOrderIsMade() throws Exception {
        Dialog pay = openPay();
        pick(pay, 2);
        click(pay, R.id.payBtn);
        // One idle lets the HUD appear before the checks; a further second of looper time then
        // lets it be dismissed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud != pay && hud.isShowing());
        Action request = nativeAction("native-paypal-pay-req");
        assertTrue(((String) request.extra.get("orderId")).startsWith("PAYPAL-SO"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(hud.isShowing());
    }

    @Test
    public void orderFailuresReachTheGame() throws Exception {
        // There is no login here, so the server refuses the order with 40004 and its message
        // reaches the game unchanged.
        send("pay_show_dialog", "orderId", "game-order-3", "amount", "1");
        Dialog pay = dialog();
        click(pay, R.id.payBtn);
        Action refused = reply("pay_show_dialog");
        assertEquals(40004, refused.meta.errCode);
        assertEquals("用户不存在,请先登录", refused.meta.errMsg);
        assertTrue(pay.findViewById(R.id.payBtn).isEnabled());

        replies.clear();
        server.stop();
        click(pay, R.id.payBtn);
        // With the server stopped, the network failure replies 10081 and closes the dialog, unlike
        // the refusal above, which left the pay button enabled.
        assertEquals(10081, reply("pay_show_dialog").meta.errCode);
        assertFalse(pay.isShowing());
    }

    @Test
    public void closeAndAnEmptyPayList() throws Exception {
        send("pay_show_dialog", "orderId", "game-order-4", "amount", "1");
        click(dialog(), R.id.closeImg);
        assertEquals(10017, reply("pay_show_dialog").meta.errCode);

        // An empty pay list still opens the dialog. Pressing pay only shows a toast and sends
        // nothing, so the single reply is the earlier close.
        start(new ArrayList<>());
        send("pay_show_dialog", "orderId", "game-order-5", "amount", "1");
        click(dialog(), R.id.payBtn);
        assertEquals("未找到支付渠道", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(1, replies.size());
    }
}
