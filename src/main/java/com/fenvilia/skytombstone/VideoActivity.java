/*
 * Plays one video full screen and tells the native side when it ends through
 * ArcaneJniManager.completeVideoJava. onCreate reads the "path" extra, picks either a raw resource
 * or a file path, starts playback and wires two ways out: natural completion and the skip button.
 * Both set completeReported before finishing, so onDestroy reports only when the activity goes
 * away some other way. The back key is swallowed, so it cannot close the video.
 */
package com.fenvilia.skytombstone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;

public class VideoActivity extends Activity {

    VideoActivity instance;
    VideoView videoPlayer;
    String videoPath;
    /** Set once completion or skip has reported, so onDestroy does not report again. */
    boolean completeReported;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        instance = this;
        videoPath = getIntent().getStringExtra("path");

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once rather
        // than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer = findViewById(R.id.videoPlayer);
                videoPlayer.setMediaController(null);

                // Prefer a bundled raw resource; otherwise treat the value as a file path
                int resId = getResources().getIdentifier(videoPath, "raw", getPackageName());
                String path;
                if(resId != 0)
                {
                    path = "android.resource://" + getPackageName() + "/" + resId;
                    videoPlayer.setVideoURI(Uri.parse(path));
                }
                else {
                    videoPlayer.setVideoPath(videoPath);
                }
                videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArcaneJniManager.completeVideoJava();
                            }
                        });
                        // Set after the report is handed off and before finish, so the later
                        // onDestroy skips its own report.
                        completeReported = true;
                        finish();
                    }
                });
                videoPlayer.start();

                ImageButton button = findViewById(R.id.button2);
                button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Pausing first keeps playback from reaching completion while the activity
                        // finishes.
                        videoPlayer.pause();
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArcaneJniManager.completeVideoJava();
                            }
                        });
                        completeReported = true;
                        finish();
                    }
                });
            }
        });
        // Keeps the display on while this window is showing the video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Left empty, so the back key does nothing; only completion or the skip button ends the video.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports a destroy that no completion or skip came before, unless the activity is only
        // being recreated for a configuration change.
        if (!completeReported && !isChangingConfigurations())
            ArcaneJniManager.completeVideoJava();
    }
}
