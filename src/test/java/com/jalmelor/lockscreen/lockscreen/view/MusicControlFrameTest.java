package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicControlFrameTest {

    private MusicInfo playerNotification(Application app, String pkg) {
        Notification notification = new Notification.Builder(app, "music")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Song")
                .setOngoing(true)
                .build();
        return new MusicInfo(pkg, notification);
    }

    @Test
    public void playPauseGoesToThePlayerAsAMediaButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The music apps come from the config, loaded in the background at start.
        LockScreenAppManager.getInstance().initAsync();
        for (int i = 0; i < 100 && LockScreenAppManager.getInstance().getMusicPkgInfo("com.spotify.music") == null; i++) {
            Thread.sleep(20);
        }
        MusicControlFrame frame = (MusicControlFrame) LayoutInflater.from(app).inflate(R.layout.music_control_frame, null);
        // Configured with the media-button mode: the key goes to the player's package.
        frame.setMusicNotificationInfo(playerNotification(app, "com.spotify.music"));
        SystemClock.sleep(600);
        frame.findViewById(R.id.music_control_unpack_playpause).performClick();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent down = broadcasts.get(broadcasts.size() - 2);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, down.getAction());
        assertEquals("com.spotify.music", down.getPackage());
        KeyEvent key = down.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key.getKeyCode());
    }

    @Test
    public void playerWithoutConfiguredModeGetsTheMediaKeyThroughAudioManager() {
        Application app = RuntimeEnvironment.getApplication();
        MusicControlFrame frame = (MusicControlFrame) LayoutInflater.from(app).inflate(R.layout.music_control_frame, null);
        frame.setMusicNotificationInfo(playerNotification(app, "com.example.player"));
        SystemClock.sleep(600);
        frame.findViewById(R.id.music_control_pack_next).performClick();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertTrue(keys.size() >= 2);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
    }
}
