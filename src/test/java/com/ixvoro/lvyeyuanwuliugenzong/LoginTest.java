/*
 * Drives the login screen through the harness helpers. A valid manager login lands on the home tab
 * with a greeting, an empty account is refused with a toast, and a wrong password is answered with
 * a dialog. Both refusals also check that no further activity was started.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LoginTest extends AppHarness {

    @Test
    public void managerLogsInAndIsGreetedOnTheHomeTab() {
        MainActivity main = login();
        assertTrue(screen(main), screen(main).contains("欢迎您，张经理"));
    }

    @Test
    public void emptyAccountIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_username, "");
        click(login, R.id.login_dl);
        assertEquals("请输入账号", toast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_username, MANAGER_PHONE);
        type(login, R.id.et_login_password, "wrong");
        click(login, R.id.login_dl);
        // The refusal arrives asynchronously, so the test polls until a dialog is showing instead
        // of checking at once.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
