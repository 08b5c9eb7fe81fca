/*
 * Tests AudioRecordHelper with Robolectric's shadow recorder and player. startRecord(name) records
 * to the folder given to setRecordConfig plus name plus ".amr" when RECORD_AUDIO is held, and
 * otherwise asks for it with request 10004. The private static recorder and stopRecord are reached
 * by reflection. playVoice and getVoiceDuration give whole seconds, and the end of playback calls
 * the Lua function set with setPlayEndCallback.
 */
package com.welsatia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;
    private String dir;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        dir = folder.getRoot().getPath() + "/";
        // Each test sets the folder first; it ends with a slash because the output path is
        // expected as dir plus "42.amr".
        AudioRecordHelper.setRecordConfig(dir);
    }

    @Test
    public void recordsThenPlaysTheVoice() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File voice = folder.newFile("42.amr");
        AudioRecordHelper.startRecord("42");

        // The file made above is gone, so startRecord deletes an earlier recording of the same
        // name; the shadow recorder never writes one.
        assertFalse(voice.exists());
        ShadowMediaRecorder recorder = shadowOf(mediaRecorder());
        assertEquals(dir + "42.amr", recorder.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        // RECORDING shows that prepare and start both ran with the AMR settings.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        stopRecord();
        // RELEASED shows that stop freed the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // The shadow recorder writes nothing: stand in for the recorded file.
        voice.createNewFile();
        // The 2500 ms length is registered for the file Uri that playVoice opens, while the
        // getVoiceDuration test registers a plain path instead.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + voice.getPath()),
                new ShadowMediaPlayer.MediaInfo(2500, 0));
        AudioRecordHelper.setPlayEndCallback(9);
        MediaPlayer[] player = new MediaPlayer[1];
        // Catches the player that playVoice creates, so its state can be checked after playback.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // 2500 ms rounds down to 2 seconds.
        assertEquals(2, AudioRecordHelper.playVoice(voice.getPath()));
        assertEquals(1, AudioRecordHelper.isPlayingVoice());

        // Three seconds passes the 2.5 s of playback: the player reaches END, isPlayingVoice gives
        // 0 and callback 9 gets an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, AudioRecordHelper.isPlayingVoice());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertEquals("callLuaFunctionWithString 9 ",
                ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg);
    }

    @Test
    public void withoutPermissionItAsksAndRecordsNothing() throws Exception {
        AudioRecordHelper.startRecord("43");

        // While the permission is missing, no AudioRecorder is made: the static recorder stays
        // null.
        assertEquals(10004, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(recorderField().get(null));
    }

    @Test
    public void playVoiceGivesZeroWhilePlayingOrForAMissingFile() throws IOException {
        File voice = folder.newFile("7.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + voice.getPath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));

        // A missing file gives 0, 4000 ms gives 4, and a second call while the first voice still
        // plays gives 0.
        assertEquals(0, AudioRecordHelper.playVoice(dir + "missing.amr"));
        assertEquals(4, AudioRecordHelper.playVoice(voice.getPath()));
        assertEquals(0, AudioRecordHelper.playVoice(voice.getPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, AudioRecordHelper.isPlayingVoice());
    }

    @Test
    public void voiceDurationInWholeSeconds() throws IOException {
        String path = folder.newFile("8.amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5900, 0));

        // 5900 ms truncates to 5, not 6; a missing file gives 0.
        assertEquals(5, AudioRecordHelper.getVoiceDuration(path));
        assertEquals(0, AudioRecordHelper.getVoiceDuration(dir + "missing.amr"));
    }

    private static Field recorderField() throws NoSuchFieldException {
        Field field = AudioRecordHelper.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return field;
    }

    private static MediaRecorder mediaRecorder() throws Exception {
        Field field = AudioRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        // The target is null because the recorder field is static.
        return (MediaRecorder) field.get(recorderField().get(null));
    }

    /** Lua reaches the private static stopRecord through the bridge, as this does. */
    private static void stopRecord() throws Exception {
        Method method = AudioRecordHelper.class.getDeclaredMethod("stopRecord");
        method.setAccessible(true);
        method.invoke(null);
    }
}
