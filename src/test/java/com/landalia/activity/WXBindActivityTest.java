/*
 * Tests the WeChat bind screen. A first page shows the WeChat nickname and leads to a form with
 * country code, account and password. The tests cover the input checks, each refused with a toast;
 * the wait dialog, shown and hidden by broadcasts and closed by its own timeout; and a successful
 * bind, which saves the login, sets the user id and prefills the form next time. start opens the
 * form, and bind fills and submits it, idling so posted work is done before the asserts.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.AppTest;
import com.landalia.data.PreferencesManager;
import com.landalia.entity.WXUserInfo;
import com.landalia.global.AppConstants;
import com.landalia.sync.DeviceSyncTest;
import com.landalia.utils.Utils;
import com.p2p.core.http.AccountApi;
import com.zhianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXBindActivityTest extends AppTest {

    /**
     * The union id is set because the bind request sends it; the nickname only shows on the first
     * page.
     */
    private static WXBindActivity start() {
        WXUserInfo user = new WXUserInfo();
        user.unionid = "wx-union-1";
        user.nickname = "Tom";
        Intent intent = new Intent(app(), WXBindActivity.class).putExtra("wxUserInfo", user);
        WXBindActivity activity = Robolectric.buildActivity(WXBindActivity.class, intent).setup().get();
        // btn_to_bind moves from the nickname page to the form that the helpers fill.
        activity.findViewById(R.id.btn_to_bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(WXBindActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void bind(WXBindActivity activity, String account, String pwd) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beforeBindPageLeadsToTheFormAndTheWaitDialogFollowsBroadcasts() {
        WXUserInfo user = new WXUserInfo();
        user.nickname = "Tom";
        WXBindActivity activity = Robolectric.buildActivity(WXBindActivity.class,
                new Intent(app(), WXBindActivity.class).putExtra("wxUserInfo", user)).setup().get();
        assertEquals("Tom", text(activity, R.id.tv_nickname));
        activity.findViewById(R.id.btn_to_bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ver_wx_account), text(activity, R.id.tv_title));

        app().sendBroadcast(new Intent("com.zhianjing.SHOW_WXBIND_NETDIALOG"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The SHOW broadcast opens the dialog with the login_ing text; the CLOSE broadcast, which
        // WXBindHelper sends on both bind results, hides it.
        assertEquals(activity.getString(R.string.login_ing), ((TextView) dialog.findViewById(R.id.tv_loading)).getText().toString());
        app().sendBroadcast(new Intent("com.zhianjing.CLOSE_WXBIND_NETDIALOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        app().sendBroadcast(new Intent("com.zhianjing.SHOW_WXBIND_NETDIALOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Thirty seconds of looper time pass with no CLOSE, so the dialog's own timeout dismisses
        // it and the screen shows the other_was_checking toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.other_was_checking), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badInputIsRefusedAndAnEmailIsBoundAsIs() {
        WXBindActivity activity = start();
        // With no country chosen, the form starts at +1, United States.
        assertEquals("+1", text(activity, R.id.tv_countrycode));
        assertEquals("United States", text(activity, R.id.tv_country));
        // Each row holds an account, a password and the name of the string the toast must show. An
        // empty account alone asks for one, any empty password gives not_empty, and abc fails the
        // phone-or-email check.
        for (String[] input : new String[][]{{"", "pw", "input_account"}, {"13800000000", "", "not_empty"},
                {"", "", "not_empty"}, {"abc", "pw", "phone_or_email_format_error"}}) {
            bind(activity, input[0], input[1]);
            // The string name is turned into its id at run time, so each row can hold it as text.
            assertEquals(Arrays.toString(input), activity.getString(activity.getResources()
                    .getIdentifier(input[2], "string", "com.zhianjing")), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        // An email is saved as typed, since it has no country code to strip.
        bind(activity, "tom@example.com", "pw");
        assertTrue(activity.isFinishing());
        assertEquals("tom@example.com", Utils.getSavedAccount(app()));
    }

    @Test
    public void aPhoneNumberIsBoundWithTheChosenCountryCode() {
        WXBindActivity activity = start();
        // Choosing a country opens SearchListActivity; the test builds it from the started intent,
        // and after idling the pick shows on the form.
        activity.findViewById(R.id.ll_countrycode).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, choose).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("kong");
        ListView countries = (ListView) search.findViewById(R.id.lv_country);
        // Filtering on kong leaves only Hong Kong, so item 0 is the pick.
        assertEquals(1, countries.getAdapter().getCount());
        countries.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+852", text(activity, R.id.tv_countrycode));
        assertEquals("Hong Kong", text(activity, R.id.tv_country));

        // The number is sent as +852-13800000000 but saved without the prefix, as the checks below
        // show.
        bind(activity, "13800000000", "pw");
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", AppConstants.userId);
        final boolean[] sentWithCode = {false};
        // A second bind of the same prefixed number under another union id must fail, which holds
        // only if the first bind sent the country code along with the number.
        AccountApi.getInstance().wxBind("wx-union-2", "+852-13800000000", "other", new DeviceSyncTest.Ignore() {
            @Override
            public void onError(String error, Throwable e) {
                sentWithCode[0] = true;
            }
        });
        assertTrue(sentWithCode[0]);

        // A new form reads back the saved account and password and shows +852 again.
        WXBindActivity next = start();
        assertEquals("13800000000", text(next, R.id.et_account));
        assertEquals("pw", text(next, R.id.et_pwd));
        assertEquals("+852", text(next, R.id.tv_countrycode));
        assertEquals("1", PreferencesManager.getInstance().getString(app(), "gwell", "userId"));
    }

    @Test
    public void forgotPasswordOpensTheRetrievalPage() {
        WXBindActivity activity = start();
        // The forgot-password link starts RetPwdActivity, which loads the retrieval URL from
        // resources into its web view.
        activity.findViewById(R.id.tv_forgetpwd).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RetPwdActivity page = Robolectric.buildActivity(RetPwdActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.retrieve_password_url),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
