/*
 * Drives the storage and notification permission flows of MainActivity and ArcaneJniManager on the
 * launched activity. It acts for the user by clicking dialog buttons and by feeding in permission
 * and activity results directly. Dialogs are read from the latest shadow AlertDialog, and started
 * intents and permission requests from the activity shadow. What the game is told is read from
 * NativeLog. Work is posted to the main looper, so the tests idle it before looking.
 */
package com.fenvilia.skytombstone;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.fenvilia.game.NativeLog;
import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;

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

    /**
     * Fails unless the newest dialog is showing with the given string resource as its message,
     * then returns it for clicking.
     */
    private AlertDialog popup(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Clicks the positive button and runs the looper, so the intent or request it leads to is
     * recorded.
     */
    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Not rooted (or a debug build): the game is told to check; rooted: a popup whose button exits. */
    @Test
    public void storagePermissionCheckBlocksARootedDevice() {
        NativeLog.clear();
        // With DEBUG on, the rooting check is skipped and the game is asked to check permissions
        // directly.
        activity.DEBUG = true;
        ArcaneJniManager.storagePermissionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[checkPermission[]]", NativeLog.calls().toString());

        // CheckRooting starts "su": Debian has it (util-linux is essential), so this host counts as rooted.
        assertTrue(activity.CheckRooting());
        NativeLog.clear();
        // With DEBUG off, the host's rooting result applies: a popup that cannot be cancelled, and
        // no call to the game.
        activity.DEBUG = false;
        ArcaneJniManager.storagePermissionCheck();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog block = popup(R.string.rooting_block);
        assertFalse(shadowOf(block).isCancelable());
        assertEquals(List.of(), NativeLog.calls());
    }

    /**
     * The popup sends the player to settings (no rationale yet) or asks directly, and comes back
     * until both storage permissions are granted; then the game is told.
     */
    @Test
    public void permissionPopupLoopsUntilGranted() {
        NativeLog.clear();
        // No rationale is due yet, so the positive button opens this package's settings page for a
        // result instead of asking.
        activity.onPermissionPopup();
        click(popup(R.string.permission_text));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.mangot5.stk.mc"), settings.intent.getData());
        assertEquals(MainActivity.RC_PERMISSION_RESULT, settings.requestCode);

        // Once a rationale is due, returning from settings shows the popup again, and its button
        // asks for both storage permissions.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onActivityResult(MainActivity.RC_PERMISSION_RESULT, Activity.RESULT_CANCELED, null);
        click(popup(R.string.permission_text));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals(MainActivity.RC_PERMISSION_RESULT, request.requestCode);

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // -1 is PERMISSION_DENIED: a new popup appears and the game still gets no checkPermission.
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[]{-1, -1});
        assertNotSame(shown, popup(R.string.permission_text));
        assertEquals("[checkAlarmPermission[false]]", NativeLog.calls().toString());  // API 33+: every result

        // Once granted and reported with 0 for both, the result tells the game. Returning from
        // settings while granted tells it again, so checkPermission appears twice.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[]{0, 0});
        activity.onActivityResult(MainActivity.RC_PERMISSION_RESULT, Activity.RESULT_CANCELED, null);
        assertEquals("[checkAlarmPermission[false], checkAlarmPermission[false], checkPermission[], checkPermission[]]",
                NativeLog.calls().toString());
    }

    @Test
    public void notificationPermissionResultReported() {
        NativeLog.clear();
        // The request runs on the main looper and asks for POST_NOTIFICATIONS alone, under its own
        // request code.
        ArcaneJniManager.requsetAlarmPermission();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(MainActivity.RC_ALARM_PERMISSION_RESULT, request.requestCode);

        // A denial reports false; after granting, a second result reports true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals("[checkAlarmPermission[false], checkAlarmPermission[true]]", NativeLog.calls().toString());
    }
}
