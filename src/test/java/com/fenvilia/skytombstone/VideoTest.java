package com.fenvilia.skytombstone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.fenvilia.game.NativeLog;
import com.mangot5.stk.mc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Job 6: the game plays a video through MainActivity.ViewVideo; its end reaches native completeVideo. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private final MainActivity main = AppStartTest.launch().get();

    private ActivityController<VideoActivity> play(String path) {
        MainActivity.ViewVideo(path);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, started).setup();
        NativeLog.clear();
        return video;
    }

    private static ShadowVideoView player(VideoActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoPlayer));
    }

    /** Completion reports and finishes; destroy reports again (meant: every destroy reports). */
    @Test
    public void completionAndDestroyReportCompleteVideo() {
        ActivityController<VideoActivity> video = play("/sdcard/Movies/intro.mp4");
        assertEquals("/sdcard/Movies/intro.mp4", player(video.get()).getVideoPath());
        assertEquals(ShadowVideoView.START, player(video.get()).getCurrentVideoState());
        player(video.get()).getOnCompletionListener().onCompletion(null);
        assertTrue(video.get().isFinishing());
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());
        video.pause().stop().destroy();
        assertEquals("[completeVideo[], completeVideo[]]", NativeLog.calls().toString());
    }

    @Test
    public void backDoesNothingAndSkipReportsCompleteVideo() {
        VideoActivity activity = play("/sdcard/Movies/intro.mp4").get();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, NativeLog.calls().size());
        activity.findViewById(R.id.button2).performClick();
        assertEquals(ShadowVideoView.PAUSE, player(activity).getCurrentVideoState());
        assertTrue(activity.isFinishing());
        assertEquals("[completeVideo[]]", NativeLog.calls().toString());
    }
}
