/*
 * Covers the real-name flow: the RealNameAuthDialog input checks and submit results, and how a
 * passed check updates the stored sdk_info and sdk_last_info records. It also covers opening the
 * dialog from native, IdCardUtils.isValid and the buttons of AntiAddictionDialog. submit() sends
 * real_name_show_auth, fills in the name and id fields and presses submit. keepRecords() stores
 * the records that a submit reads when there has been no login.
 */
package com.lanbero.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.y.IdCardUtils;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends SdkTestBase {

    /**
     * Each call sends a fresh real_name_show_auth with tag 7 and fails the test unless the newest
     * dialog is the auth dialog.
     */
    private Dialog submit(String name, String idCard) {
        send("real_name_show_auth");
        Dialog auth = dialog();
        assertTrue(auth instanceof RealNameAuthDialog);
        ((EditText) auth.findViewById(R.id.inputName)).setText(name);
        ((EditText) auth.findViewById(R.id.inputId)).setText(idCard);
        click(auth, R.id.submit);
        return auth;
    }

    private static boolean red(Dialog dialog, int field) {
        // A field is flagged as invalid when its background was created from
        // button_border_red_corner20.
        return shadowOf(dialog.findViewById(field).getBackground()).getCreatedFromResId() == R.drawable.button_border_red_corner20;
    }

    private static void keepRecords(String uniqueId) {
        CombSdkInfo info = new CombSdkInfo();
        info.setUniqueId(uniqueId);
        // Only the uniqueId is set, so keepRecords("nobody") gives an id that no login created;
        // submitFailures gets 10049 for it.
        Utils.setObjectByKey("sdk_info", info);
        Utils.setObjectByKey("sdk_last_info", new EnvCombSdkInfo());
    }

    @Test
    public void realNamePassesOnTheServer() throws Exception {
        send("user-visitorlogin");
        Object user = reply("user-visitorlogin").extra;
        replies.clear();
        natives.clear();
        Dialog auth = submit("张三", "11010519491231002X");
        // The success reply carries the same extra as the visitor login reply, so the game
        // receives the user data again after real-name.
        assertEquals(user, reply("real_name_show_auth").extra);
        // Exactly two native actions follow, in this order: real-name-success, which
        // UserActionResponse uses to reply a held login, and then native-start-heart-beat.
        assertEquals("[real-name-success, native-start-heart-beat]", names(natives).toString());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isShowing());
        assertTrue(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).isRealName());
        EnvCombSdkInfo last = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        assertTrue(last.isRealName());
        // The birthday is the eight characters at positions 7 to 14 of the id number, so
        // 11010519491231002X gives 19491231.
        assertEquals("19491231", last.getBirthday());
    }

    @Test
    public void inputIsCheckedBeforeAnythingIsSent() throws Exception {
        Dialog auth = submit("", "11010519491231002X");
        // An empty name is caught before any request is made, and only the name field turns red.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(red(auth, R.id.inputName));
        assertFalse(red(auth, R.id.inputId));

        click(auth, R.id.closeBtn);
        // This differs from the accepted number only in its last character, so a failed check
        // character alone rejects it and the dialog stays open.
        auth = submit("张三", "110105194912310021");
        assertEquals("身份证号码无效,请检查是否正确输入", ShadowToast.getTextOfLatestToast());
        assertTrue(red(auth, R.id.inputId));
        assertTrue(auth.isShowing());

        click(auth, R.id.closeBtn);
        keepRecords("nobody");
        // A number with the birth date 20150101, with records stored, opens an AntiAddictionDialog
        // over the auth dialog, and that notice has no close button.
        auth = submit("李四", "110105201501010017");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof AntiAddictionDialog && notice.isShowing() && auth.isShowing());
        assertEquals(View.GONE, notice.findViewById(R.id.closeBtn).getVisibility());
        settle();
        // Only two replies arrive, one for each press of closeBtn; the submit that opened the
        // notice adds none.
        assertEquals("[real_name_show_auth, real_name_show_auth]", names(replies).toString());
        assertEquals(10017, replies.get(1).meta.errCode);
    }

    @Test
    public void submitFailures() throws Exception {
        submit("张三", "11010519491231002X");
        // With no login and no records the submit fails with 10048, with records of an unknown
        // user it fails with 10049, and with the server stopped it fails with 10050. The dialog
        // stays open in the last two cases.
        assertEquals(10048, reply("real_name_show_auth").meta.errCode);

        replies.clear();
        keepRecords("nobody");
        Dialog auth = submit("张三", "11010519491231002X");
        assertEquals(10049, reply("real_name_show_auth").meta.errCode);
        assertTrue(auth.isShowing());

        replies.clear();
        server.stop();
        click(auth, R.id.submit);
        assertEquals(10050, reply("real_name_show_auth").meta.errCode);
        assertTrue(auth.isShowing());
    }

    @Test
    public void nativeOpensTheDialogWithItsCloseButton() throws Exception {
        // isHiddenClose true from native hides the close button. A later open by the game shows it
        // again, and closing then replies 10017.
        RealNameActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", 3, extra("isHiddenClose", true));
        assertEquals(View.GONE, dialog().findViewById(R.id.closeBtn).getVisibility());
        send("real_name_show_auth");
        click(dialog(), R.id.closeBtn);
        assertEquals(10017, reply("real_name_show_auth").meta.errCode);
    }

    @Test
    public void idNumberCheck() {
        // A lowercase x as the check character is accepted, just like an uppercase X.
        assertTrue(IdCardUtils.isValid("11010519491231002x"));
        assertTrue(IdCardUtils.isValid("110105199003071239"));
        // Changing only the last digit of the valid number above makes it fail.
        assertFalse(IdCardUtils.isValid("110105199003071238"));
        // 19900230 is not a calendar date, so the number is rejected.
        assertFalse(IdCardUtils.isValid("110105199002301236"));
        // Seventeen characters fail on length alone.
        assertFalse(IdCardUtils.isValid("11010519900307123"));
    }

    /**
     * The notice is built with an action named pay_show_dialog and tag 5, so the pay reply it
     * sends can be checked; from is passed through to AlertInfo.
     */
    private AntiAddictionDialog notice(int buttonTp, int from, Object... extra) {
        AlertInfo info = new AlertInfo();
        info.setButtonTp(buttonTp);
        info.setFrom(from);
        info.setTitle("防沉迷提醒");
        info.setMsg("今日游戏时间已用完");
        AntiAddictionDialog notice = new AntiAddictionDialog(new Action("pay_show_dialog", 5, extra(extra)), info);
        notice.show();
        return notice;
    }

    @Test
    public void noticeButtonsFollowButtonTp() {
        AntiAddictionDialog notice = notice(1, 0);
        // buttonTp 1 shows the two-button row, while 0 and 2 show the single button; isHiddenClose
        // true hides the close button in each case.
        assertEquals(View.VISIBLE, notice.twoButtonView.getVisibility());
        assertEquals(View.GONE, notice.oneButtonView.getVisibility());
        assertEquals("防沉迷提醒", ((TextView) notice.findViewById(R.id.titleText)).getText().toString());
        assertEquals("今日游戏时间已用完", notice.descText.getText().toString());
        assertEquals(View.VISIBLE, notice.closeButton.getVisibility());
        for (int buttonTp : new int[]{0, 2}) {
            notice = notice(buttonTp, 0, "isHiddenClose", true);
            assertEquals(View.GONE, notice.twoButtonView.getVisibility());
            assertEquals(View.VISIBLE, notice.oneButtonView.getVisibility());
            assertEquals(View.GONE, notice.closeButton.getVisibility());
        }
    }

    @Test
    public void noticeButtonsReply() throws Exception {
        // With from 0 the notice replies only to the game: switchAcount gives 10072 under
        // game_addiction_switch_account.
        click(notice(1, 0), R.id.switchAcount);
        assertEquals(10072, reply("game_addiction_switch_account").meta.errCode);

        AntiAddictionDialog notice = notice(1, 1);
        // With from 1, exitGame replies 10071 under game_addiction_quit, sends 10071 on
        // native-pay-real-auth-reply, replies 10071 for the pay_show_dialog action it was built
        // with, and then dismisses the notice.
        click(notice, R.id.exitGame);
        assertEquals(10071, reply("game_addiction_quit").meta.errCode);
        assertEquals(10071, nativeAction("native-pay-real-auth-reply").meta.errCode);
        assertEquals(10071, reply("pay_show_dialog").meta.errCode);
        assertFalse(notice.isShowing());

        natives.clear();
        click(notice(0, 1), R.id.okBtn);
        // okBtn with from 1 asks native to open real-name with isHiddenClose false, which gives an
        // auth dialog with a visible close button, and it fails the payment with 10091.
        assertEquals(false, nativeAction("native-show-real-name-auth").extra.get("isHiddenClose"));
        assertEquals(10091, nativeAction("native-pay-real-auth-reply").meta.errCode);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.closeBtn).getVisibility());
        assertTrue(dialog() instanceof RealNameAuthDialog);

        natives.clear();
        replies.clear();
        // Closing a from 1 notice replies 10071 to the game but fails the payment with 10091,
        // whereas exitGame sent 10071 on both.
        click(notice(0, 1), R.id.closeBtn);
        assertEquals(10071, reply("game_addiction_quit").meta.errCode);
        assertEquals(10091, nativeAction("native-pay-real-auth-reply").meta.errCode);
    }

    @Test
    public void noticeWithoutActionStillFailsThePayment() throws Exception {
        for (int button : new int[]{R.id.okBtn, R.id.switchAcount, R.id.closeBtn}) {
            natives.clear();
            AlertInfo info = new AlertInfo();
            // switchAcount is only in the two-button row, so buttonTp is 1 for it.
            info.setButtonTp(button == R.id.switchAcount ? 1 : 0);
            info.setFrom(1);
            // With a null action, each of the three buttons still fails the payment with 10091 and
            // closes the notice.
            AntiAddictionDialog notice = new AntiAddictionDialog(null, info);
            notice.show();
            click(notice, button);
            assertEquals(10091, nativeAction("native-pay-real-auth-reply").meta.errCode);
            assertFalse(notice.isShowing());
        }
    }
}
