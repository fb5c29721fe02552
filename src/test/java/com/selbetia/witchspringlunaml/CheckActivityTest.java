/*
 * Robolectric tests drive CheckActivity's storage-permission flow and check what it reports
 * through UnityPlayer.UnitySendMessage, which writes each message to the log under the tag
 * "Unity". JUnit builds a fresh test instance, and so a freshly set-up activity, for every test.
 * Tests post handler messages, idle the main looper, then inspect the latest dialog or toast and
 * the logged messages. sent() joins the log entries in order, so each assertion also fixes the
 * order and count of messages.
 */
package com.selbetia.witchspringlunaml;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import com.selbetia.witchspringlunaml.resources.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
    /**
     * Request code the activity must use; results arriving under any other code, such as 1 in
     * ignored(), must log nothing.
     */
    static final int CODE = 21332145;
    static final String FAILED = "It failed to obtain the necessary permissions to run the game.";
    CheckActivity a = Robolectric.setupActivity(CheckActivity.class);

    static String sent() {
        String s = "";
        // Each entry reads "object.method(message)" with a trailing space, so two messages give
        // "a.B(ok) c.D(no) " and no messages give "".
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) s += i.msg + " ";
        return s;
    }

    static void idle() {
        // Runs everything queued on the main looper, so handler messages and button clicks take
        // effect before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog dialog(int what) {
        // The tests expect what 0 to show the permit dialog and what 1 to show none, so the result
        // is null.
        a.handler.sendEmptyMessage(what);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherStartsCheckActivity() {
        Intent i = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        CheckActivity b = Robolectric.buildActivity(CheckActivity.class, i).setup().get();
        assertEquals(CheckActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(b.getString(R.string.app_name), b.getTitle());
    }

    @Test
    public void permitAndGrant() {
        AlertDialog d = dialog(0);
        assertEquals("Please grant access to the storage to run the game.", shadowOf(d).getMessage());
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Permit", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(CODE, r.requestCode);
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
        // Grant results of 0 mean PackageManager.PERMISSION_GRANTED, and -1 in denial() means
        // PERMISSION_DENIED.
        a.onRequestPermissionsResult(CODE, r.requestedPermissions, new int[] {0, 0});
        assertEquals("rogoPanel.GetPermission(ok) ", sent());
    }

    @Test
    public void denial() {
        // A denial while the rationale may still be shown only toasts; once it may not, even empty
        // result arrays lead to the never-again message.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        a.onRequestPermissionsResult(CODE, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        a.onRequestPermissionsResult(CODE, new String[0], new int[0]);
        assertEquals("rogoPanel.GetPermission(no) rogoPanel.SetPermissionNeverAgain(ok) ", sent());
    }

    @Test
    public void cancel() {
        AlertDialog d = dialog(0);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("rogoPanel.GetPermission(no) ", sent());
        assertFalse(d.isShowing());
    }

    @Test
    public void directCalls() {
        a.CheckPermission();
        a.CheckNoPermission();
        a.GetMarcket();
        a.GetOtherMarcket();
        assertEquals("rogoPanel.GetPermission(ok) rogoPanel.GetPermission(ok) "
                + "SystemManager.MarcketResult(ok) SystemManager.MarcketResult(ok) ", sent());
    }

    @Test
    public void ignored() {
        assertNull(dialog(1));
        a.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("", sent());
    }
}
