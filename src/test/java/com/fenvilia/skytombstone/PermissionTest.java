package com.fenvilia.skytombstone;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.fenvilia.game.NativeLog;
import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Storage permission with the rooting check, and the notification permission (jobs 33, 34). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private final MainActivity activity = AppStartTest.launch().get();

    private AlertDialog popup(String expectedMessage) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /** Not rooted (or a debug build): the game is told to check; rooted: a popup whose button exits. */
    @Test
    public void storagePermissionCheckBlocksARootedDevice() {
        NativeLog.clear();
        activity.DEBUG = true;
        ArcaneJniManager.storagePermissionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[checkPermission[]]", NativeLog.calls().toString());

        Assume.assumeTrue("no su binary here", activity.CheckRooting());
        NativeLog.clear();
        activity.DEBUG = false;
        ArcaneJniManager.storagePermissionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog block = popup(text(R.string.rooting_block));
        assertFalse(shadowOf(block).isCancelable());
        assertEquals(text(R.string.permission_btn_cancel), block.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(List.of(), NativeLog.calls());
    }

    /** Settings path: the popup returns until both storage permissions are granted. */
    @Test
    public void permissionPopupThroughSettingsUntilGranted() {
        NativeLog.clear();
        activity.onPermissionPopup();
        AlertDialog first = popup(text(R.string.permission_text));
        assertEquals(text(R.string.permission_btn_cancel), first.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.mangot5.stk.mc"), settings.intent.getData());
        assertEquals(MainActivity.RC_PERMISSION_RESULT, settings.requestCode);

        activity.onActivityResult(MainActivity.RC_PERMISSION_RESULT, Activity.RESULT_CANCELED, null);
        assertNotSame(first, popup(text(R.string.permission_text)));
        assertEquals(List.of(), NativeLog.calls());

        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        activity.onActivityResult(MainActivity.RC_PERMISSION_RESULT, Activity.RESULT_CANCELED, null);
        assertEquals("[checkPermission[]]", NativeLog.calls().toString());
    }

    /** Rationale path: the popup asks directly; a denial shows it again, a grant tells the game. */
    @Test
    public void permissionPopupRequestsDirectlyUntilGranted() {
        NativeLog.clear();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onPermissionPopup();
        AlertDialog first = popup(text(R.string.permission_text));
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals(MainActivity.RC_PERMISSION_RESULT, request.requestCode);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(MainActivity.RC_PERMISSION_RESULT, storage, new int[]{denied, denied});
        assertNotSame(first, popup(text(R.string.permission_text)));
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(MainActivity.RC_PERMISSION_RESULT, storage, new int[]{granted, granted});
        // From API 33 every such result also reports the notification permission.
        assertEquals("[checkAlarmPermission[false], checkAlarmPermission[false], checkPermission[]]",
                NativeLog.calls().toString());
    }

    @Test
    public void notificationPermissionResultReported() {
        NativeLog.clear();
        ArcaneJniManager.requsetAlarmPermission();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(MainActivity.RC_ALARM_PERMISSION_RESULT, request.requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals("[checkAlarmPermission[false], checkAlarmPermission[true]]", NativeLog.calls().toString());
    }
}
