/*
 * Drives the app's device-facing jobs from outside and checks what reaches NativeLog, the platform
 * shadows and the tag-filtered log. Each test gets a freshly launched MainActivity from
 * AppStartTest.launch, which also empties NativeLog, so the calls seen are this test's own. Tests
 * that need a clean slate partway through clear NativeLog or ShadowLog again. Static entry points
 * in ArcaneJniManager, TrackingSDK and MainActivity act on that launched activity. Results
 * delivered on the main looper are read only after idling it, while the keep-alive test waits in
 * real time for its worker.
 */
package com.fenvilia.skytombstone;

import static com.fenvilia.skytombstone.manager.ArcaneJniManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.VideoView;

import com.fenvilia.JniHandlerFenvilia;
import com.fenvilia.TrackingSDK;
import com.fenvilia.UserInfo;
import com.fenvilia.game.NativeLog;
import com.mangot5.stk.mc.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs the game starts through ArcaneJniManager, TrackingSDK, JniHandlerFenvilia and MainActivity
 * statics, and the keep-alive service MainActivity starts in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * JUnit builds a new instance for every test method, so each test launches its own
     * MainActivity and starts with an empty NativeLog.
     */
    private final ActivityController<MainActivity> controller = AppStartTest.launch();
    private final MainActivity activity = controller.get();

    /**
     * Runs every task due on the paused main looper, so posted work such as toasts and clipboard
     * writes is visible afterwards.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only entries whose tag is one of those given, in logging order, as "tag: message";
     * lines under any other tag, such as a failure message, drop out.
     */
    private static List<String> logs(String... tags) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (List.of(tags).contains(item.tag))
                found.add(item.tag + ": " + item.msg);
        return found;
    }

    /** Job 5. The worker wakes every 10 s; its counter starts at 580 s, so this takes two wakes. */
    @Test
    public void keepAliveThenOneDisconnectAt600s() throws Exception {
        // Pausing and stopping the activity starts the keep-alive service; the shadow only records
        // the intent, so the service is built by hand from it.
        controller.pause().stop();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(Background.class.getName(), started.getComponent().getClassName());

        ServiceController<Background> service = Robolectric.buildService(Background.class, started).create();
        // Starting at 580 puts the first 10 s wake at 590, which sends a keep-alive, and the
        // second at 600, which disconnects.
        service.get().limitTimeSec = 580;
        // Cleared after create, so only what the worker sends is counted.
        NativeLog.clear();
        service.startCommand(0, 1);
        service.startCommand(0, 2);  // started again while running: still one worker
        // The worker sends from its own thread without the looper, so the test polls in real time
        // for up to 15 s.
        for (int i = 0; i < 150 && NativeLog.calls().isEmpty(); i++)
            Thread.sleep(100);
        // The extra second gives a second worker, had one started, time to add its own keep-alive;
        // the exact one-call list rules that out.
        Thread.sleep(1000);
        assertEquals("[OnBackgroundSendKeepAlive[]]", NativeLog.calls().toString());
        for (int i = 0; i < 150 && NativeLog.calls("OnBackgroundDisconnect").isEmpty(); i++)
            Thread.sleep(100);
        assertEquals("[OnBackgroundSendKeepAlive[], OnBackgroundDisconnect[]]", NativeLog.calls().toString());

        // Bringing the activity back to the foreground stops the service; destroying the service
        // afterwards must leave its running flag false.
        controller.restart();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(Background.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertFalse(service.get().running);
    }

    /**
     * The static ViewVideo starts VideoActivity from the launched MainActivity, and the recorded
     * intent carrying the path is used to create, start and resume it. NativeLog is cleared last,
     * so setup adds nothing to the checks.
     */
    private ActivityController<VideoActivity> play(String path) {
        MainActivity.ViewVideo(path);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, started).setup();
        NativeLog.clear();
        return video;
    }

    /**
     * The shadow of the layout's videoPlayer view exposes the path, the play state and the
     * registered listeners.
     */
    private static ShadowVideoView player(VideoActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoPlayer));
    }

    /** Job 6. Completion reports once and finishes; a destroy reports only if nothing did, and a recreate not at all. */
    @Test
    public void videoCompletionOrDestroyReportCompleteVideoOnce() {
        ActivityController<VideoActivity> video = play("/sdcard/Movies/intro.mp4");
        assertEquals("/sdcard/Movies/intro.mp4", player(video.get()).getVideoPath());
        assertEquals(ShadowVideoView.START, player(video.get()).getCurrentVideoState());
        // The completion listener is called by hand with a null player, since no real playback
        // happens.
        player(video.get()).getOnCompletionListener().onCompletion(null);
        assertTrue(video.get().isFinishing());
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());
        // A destroy after a reported completion must not report a second time.
        video.pause().stop().destroy();
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());

        // A recreate tears down and rebuilds the activity but reports nothing; only the final
        // destroy of the rebuilt instance reports, once.
        video = play("/sdcard/Movies/intro.mp4");
        video.recreate();
        assertEquals(0, NativeLog.calls().size());
        video.pause().stop().destroy();
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());
    }

    @Test
    public void videoBackDoesNothingAndSkipReportsCompleteVideo() {
        VideoActivity video = play("/sdcard/Movies/intro.mp4").get();
        // Back is swallowed: after the looper runs, the activity is still open and nothing was
        // sent.
        video.onBackPressed();
        idle();
        assertFalse(video.isFinishing());
        assertEquals(0, NativeLog.calls().size());
        // The skip button pauses playback, finishes the activity and reports completeVideo, just
        // as a completed video does.
        video.findViewById(R.id.button2).performClick();
        assertEquals(ShadowVideoView.PAUSE, player(video).getCurrentVideoState());
        assertTrue(video.isFinishing());
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());
    }

    /**
     * The line each of the three services logs for a plain event, in the order they log it; the
     * Facebook line carries a fixed app id.
     */
    private static List<String> everywhere(String event) {
        return List.of("Facebook: logEvent " + event + " app=000000000000000",
                "FirebaseAnalytics: logEvent " + event + " Bundle[{}]", "AppsFlyer: logEvent " + event + " {}");
    }

    @Test
    public void trackingEventsReachEveryService() {
        ShadowLog.clear();
        TrackingSDK.SetUserData("user7");
        TrackingSDK.logTryPurchase("gem_100");
        TrackingSDK.logPurchaseCancel("gem_100");
        TrackingSDK.logAchieveLevelEvent("3");
        TrackingSDK.logEventFunnel("tutorial");
        TrackingSDK.AnalyticsEvent("shop_open");
        TrackingSDK.logPurchaseSuccessMyCard("gem_100", "TWD", 150.0);
        TrackingSDK.logPurchaseSuccessMyCard("gem_200", "??", 300.0);  // Facebook fails, the rest go out
        // Traces each call in turn. The user id goes to AppsFlyer only, and a try-purchase logs
        // the product id everywhere plus an AppsFlyer checkout. A cancel logs order_canceled and
        // the product id everywhere. A level goes to Facebook and Firebase as level_3 and to
        // AppsFlyer as af_level_achieved. A funnel step goes everywhere, and AnalyticsEvent goes
        // to Firebase alone.
        List<String> expected = new ArrayList<>(List.of("AppsFlyer: setCustomerUserId user7"));
        expected.addAll(everywhere("gem_100"));
        expected.add("AppsFlyer: logEvent af_initiated_checkout {af_content_id=gem_100}");
        expected.addAll(everywhere("order_canceled"));
        expected.addAll(everywhere("gem_100"));
        expected.addAll(everywhere("level_3").subList(0, 2));
        expected.add("AppsFlyer: logEvent af_level_achieved {af_level=3}");
        expected.addAll(everywhere("tutorial"));
        expected.add(everywhere("shop_open").get(1));
        // The TWD order puts a Facebook logPurchase line before its order_completed lines, and the
        // ?? order adds none. Each order logs order_completed everywhere plus an AppsFlyer
        // af_purchase with content type, currency and revenue.
        expected.add("Facebook: logPurchase 150.0 TWD app=000000000000000");
        for (String order : new String[]{"gem_100, af_content_type=INAPP, af_currency=TWD, af_revenue=150.0",
                "gem_200, af_content_type=INAPP, af_currency=??, af_revenue=300.0"}) {
            expected.addAll(everywhere("order_completed"));
            expected.add("AppsFlyer: logEvent af_purchase {af_content_id=" + order + "}");
        }
        assertEquals(expected, logs("Facebook", "FirebaseAnalytics", "AppsFlyer"));
    }

    @Test
    public void makeToastShowsTheText() throws Exception {
        // makeToast is private and static, so it is reached by reflection with a null receiver;
        // idling lets the toast appear before it is read.
        java.lang.reflect.Method makeToast = JniHandlerFenvilia.class.getDeclaredMethod("makeToast", String.class);
        makeToast.setAccessible(true);
        makeToast.invoke(null, "Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceAndAppInfoComeFromTheDeviceAndPackage() throws Exception {
        // The xhdpi qualifier gives 320 dpi and a density of 2.0, which the getters return
        // unchanged.
        assertEquals("en-US", getLanguageCode());
        assertEquals("com.mangot5.stk.mc", GetPackageName());
        assertEquals(Build.VERSION.SDK_INT, getAndroidOSVersion());
        assertEquals(320f, getAndroidDeviceDpi(), 0);
        assertEquals(2f, getAndroidDeviceDensity(), 0);
        onCheckAPK("/sdcard/update.apk");
        assertEquals("1.0.0", getAndroidApkVerion());
        assertEquals(1, getAndroidApkCodeVerion());
        assertEquals(Build.MODEL, getAndroidModelName());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), getAndroidModelPath());
        // The getter returns whatever this static holds at the time of the call.
        Cocos2dxRenderer.sGlRendererName = "Adreno 640";
        assertEquals("Adreno 640", getGlRenderlName());
        assertSame(activity, getArcaneJniHelper());

        // Get_AOS_UUID is the MD5 of ANDROID_ID, an underscore and the build fingerprint, written
        // as an unsigned hex number. BigInteger drops leading zeros, so a digest that starts with
        // a zero byte gives fewer than 32 digits.
        String key = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.FINGERPRINT;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
        assertEquals(new BigInteger(1, md5).toString(16), Get_AOS_UUID());

        // emptyCheck turns an empty string and a null alike into the text "null" and leaves a set
        // value as it is.
        UserInfo info = new UserInfo();
        info.email = "";
        info.nickName = null;
        info.market = "google";
        info.emptyCheck();
        assertEquals(List.of("null", "null", "google"), List.of(info.email, info.nickName, info.market));
    }

    @Test
    public void memoryAndStorageSizesInBytes() {
        // registerStats takes total, free and available block counts, and sizes are blocks × 4096
        // bytes. The totals use 1000 and 2000 blocks, and the space left uses the available
        // counts, 300 and 500, not the free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 300);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 400, 500);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Runtime.getRuntime().maxMemory(), getTotalHeapAllocateMemory());
        assertTrue(getHeapAllocateMemory() >= 0 && getHeapFreeSize() >= 0);
        assertEquals(1000 * 4096L, getTotalInternalMemorySize());
        assertEquals(300 * 4096L, getInternalMemorySize());
        assertEquals(2000 * 4096L, getTotalExternalMemorySize());
        assertEquals(500 * 4096L, getExternalMemorySize());
        // Each unit helper divides by 1024 once more than the one before: getMegaByte by 2^10,
        // getGigaByte by 2^20 and getTeraByte by 2^30. So 3 << 20 = 3,145,728 gives 3.0.
        assertEquals(3.0, getGigaByte(3 << 20), 0);
        assertEquals(2.0, getMegaByte(2048), 0);
        assertEquals(5.0, getTeraByte(5.0 * (1 << 30)), 0);
    }

    @Test
    public void readOnlyStorageCountsOnlyWithoutWriteAccess() {
        // Read-only media passes the read check but not the write check, and both external sizes
        // then return -1; removed media fails even the read check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(isStorage(false));
        assertFalse(isStorage(true));
        assertEquals(-1, getTotalExternalMemorySize());
        assertEquals(-1, getExternalMemorySize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(isStorage(false));
    }

    /** Free RAM is MemFree + Buffers + Cached of /proc/meminfo, in bytes; it moves, so a 64 MB margin. */
    @Test
    public void freeRamIsFreePlusBuffersPlusCached() throws Exception {
        long total = 0, free = 0;
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            // Each meminfo line holds one kB value, and stripping every non-digit leaves that
            // number, so "MemTotal: 16000 kB" gives 16000.
            long kb = Long.parseLong(line.replaceAll("\\D", ""));
            if (line.startsWith("MemTotal:")) total = kb;
            if (line.startsWith("MemFree:") || line.startsWith("Buffers:") || line.startsWith("Cached:")) free += kb;
        }
        // Total RAM must match exactly in bytes; free RAM shifts between the two reads, so it only
        // has to lie within 67,108,864 bytes.
        assertEquals(total * 1024, getMaxRam());
        assertEquals(free * 1024, getFreeRam(), 64 << 20);
    }

    @Test
    public void fileCopyAndNestedDelete() throws Exception {
        // A two-level tree under files/patch shows that the copy keeps the content and that the
        // delete also removes nested folders and files.
        File root = new File(activity.getFilesDir(), "patch"), deep = new File(root, "a/b");
        assertTrue(deep.mkdirs());
        Files.writeString(new File(deep, "data.bin").toPath(), "v2");
        fileCopy(new File(deep, "data.bin").getPath(), new File(root, "copy.bin").getPath());
        assertEquals("v2", Files.readString(new File(root, "copy.bin").toPath()));
        DeleteDirAndroid(root.getPath());
        assertFalse(root.exists());
    }

    @Test
    public void pasteboardHoldsTheText() {
        SetPasteboard("FRIEND-CODE-42");
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // After idling, the first item of the system clipboard's primary clip holds the text.
        assertEquals("FRIEND-CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlStartsTheBrowserAndLogsAFailure() {
        onOpenUrl("https://example.com/help");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/help"), started.getData());
        // With activity checking on, starting an intent that no activity resolves throws;
        // onOpenUrl lets nothing escape, starts nothing and logs once under that tag.
        shadowOf(activity.getApplication()).checkActivities(true);  // no browser installed
        onOpenUrl("https://example.com/help");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag("can handle this request").size());
    }

    @Test
    public void marketProductTypeAndRegIdReachNative() {
        NativeLog.clear();
        // Each setter forwards its argument in one native call, in call order.
        setTokenHeader("google");
        setProductListType(2);
        setRegistId("token-1");
        assertEquals("[setMarket[google], setProductType[2], setRegId[token-1]]", NativeLog.calls().toString());
    }

    /** MODERATE and COMPLETE would finish and System.exit; other levels only log. */
    @Test
    public void trimMemoryAndConfigurationChange() {
        // UI_HIDDEN is not a finishing level, so the activity stays open and the surface view has
        // no layout pending yet.
        activity.onTrimMemory(MainActivity.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(activity.isFinishing());
        assertFalse(Cocos2dxGLSurfaceView.getInstance().isLayoutRequested());
        // A copy of the current configuration turned to portrait; after the change, the shared GL
        // surface view must have a layout request pending.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isLayoutRequested());
    }
}
