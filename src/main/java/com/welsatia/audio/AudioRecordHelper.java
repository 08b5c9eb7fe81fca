/*
 * Keeps all recording and playback state in static fields, so at most one recording and one
 * playback exist at a time across every caller. startRecord checks the microphone permission, then
 * doStartRecord stops any playback, deletes the old file and starts an AudioRecorder. recording()
 * must be called repeatedly to stop the recording once 10 seconds have passed. playVoice plays a
 * file and returns its length in seconds. Its completion listener frees the player and calls a Lua
 * function, set by setPlayEndCallback, on the GL thread.
 */
package com.welsatia.audio;

import android.Manifest;
import android.media.MediaPlayer;
import android.util.Log;

import com.welsatia.app.PermissionUtil;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameApplication;

public class AudioRecordHelper {

    private static final String TAG = "AudioRecordManager";
    private final   int LIMITEDTIME = 10;//录制上限
    private static int RECORD_ING = 1;//正在录音
    private static int RECORD_ED = 2;//完成录音
    /**
     * Takes the values 0 (idle), RECORD_ING or RECORD_ED; only RECORD_ING lets stopRecord act.
     */
    private static int recordState = 0;//录音的状态
    private static AudioRecorder recorder = null;//录音实体
    private static MediaPlayer mediaPlayer = null;//播放对象
    /**
     * Holds elapsed milliseconds, not seconds, as computed in recording().
     */
    private static float recordTime = 0;//录音的时间
    private static long startRecTime = 0;//开始录音的时间
    /**
     * True only between a successful start in playVoice and completion or stopPlayVoice; a second
     * playVoice call returns 0 while it is true.
     */
    private static boolean playState = false;
    /**
     * Also names the recording file, so each id has one file that a new recording overwrites.
     */
    private static String playerId = null; // 播放者Id
    private static String fileDir = null; // 录音文件存储的目录
    /**
     * Lua function handle; 0 means no callback is sent when playback ends.
     */
    private static int endCallback = 0;

    public static void setPlayEndCallback(int callbackId) {
        endCallback = callbackId;
    }

    /**
     * @param fileDir 录音文件存储的目录
     */
    public static void setRecordConfig(String fileDir) {
        AudioRecordHelper.playerId = "";//当前播放者的id
        AudioRecordHelper.fileDir = fileDir;
    }

    /**
     * 获取当前录音保存的文件名
     */
    private static String getRecordFileName(String playerId) {
        // fileDir is joined without a separator, so it must end with one: "/cache/voice/" and "42"
        // give "/cache/voice/42.amr".
        return AudioRecordHelper.fileDir + playerId + ".amr";
    }

    /**
     * 是否正在播放音频
     */
    public static int isPlayingVoice() {
        if (!AudioRecordHelper.playState) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 开始录音
     */
    public static void startRecord(String _playerId) {
        // doStartRecord runs only when the check returns true; otherwise this call does nothing
        // more.
        if (PermissionUtil.checkOrRequestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10004)) {
            doStartRecord(_playerId);
        }
    }

    private static void doStartRecord(String _playerId) {
        AudioRecordHelper.playerId = _playerId;
        // Any current playback is stopped and released first.
        stopPlayVoice();
        String fileName = getRecordFileName(AudioRecordHelper.playerId);
        File file = new File(fileName);
        // 如果有旧文件则删除，避免叠加上次录音在上面
        if (file.exists()) {
            file.delete();
        }
        recorder = null;
        Log.d(TAG, "start record voice fileName: " + fileName);
        try {
            recorder = new AudioRecorder();
            // State is set before start; if start throws, it goes back to 0 and recorder to null,
            // so stopRecord does nothing.
            recordState = RECORD_ING;//设置当前状态为正在录音
            recordTime = 0;
            startRecTime = System.currentTimeMillis();
            recorder.start(fileName);//开始录音
        } catch (IOException e) {
            e.printStackTrace();
            recordState = 0;
            recorder = null;
        }
    }

    /**
     * Returns only the file name, not fileDir; after setRecordConfig with no recording the id is
     * "" and the result is ".amr".
     */
    public String getVoicePath() {
        if (playerId != null) {
            return playerId + ".amr";
        } else {
            return "";
        }
    }

    /**
     * 检查录音时长，超时则停止录音
     */
    public void recording() {
        // Elapsed time is recomputed on every call; a recording started 12000 ms ago exceeds 10000
        // and is stopped.
        recordTime = System.currentTimeMillis() - startRecTime;
        if (recordTime > 10000) { //超过10秒自动停止录音
            if (recordState == RECORD_ING) {
                stopRecord();
            }
            return;
        }

        if (recordState != RECORD_ING) {
            return;
        }

        if (recorder != null) {
            recordState = RECORD_ING;
        }
    }

    /**
     * 结束录音
     */
    private static void stopRecord() {
        // Makes a second stop, or a stop after a failed start, do nothing.
        if (recordState != RECORD_ING) {
            return;
        }
        if (recorder != null) {
            try {
                // If stop throws, the state still moves to RECORD_ED and the recorder is dropped.
                recorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recordState = RECORD_ED;
            recordTime = 0;
            recorder = null;
        }
    }

    /**
     * 播放音频
     */
    public static int playVoice(String path) {
        // Returns 0 when the file is missing or another playback is active, and also when setup
        // fails.
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        if (!playState) {

            int time = 0;
            String url = "file://" + path;
            mediaPlayer = new MediaPlayer();
            try {
                // 设置数据源
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                //务必在prepare完成之后调用start()
                mediaPlayer.start();

                // Milliseconds are truncated to whole seconds: 3500 ms gives 3.
                time = mediaPlayer.getDuration() / 1000;

                // Set only after start succeeds; if setup throws, playState stays false, time
                // stays 0 and the player is released.
                playState = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is released here only if it is still marked as playing, so it
                        // is not released twice.
                        if (playState) {
                            playState = false;
                            mp.release();
                            mediaPlayer = null;
                        }

                        if (endCallback != 0) {
                            Cocos2dxActivity activityRef = GameApplication.getInstance().getCurrentActivity();
                            // The Lua function is invoked on the GL thread with an empty string
                            // argument.
                            activityRef.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(endCallback, "");
                                }
                            });
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after any caught failure, releasing the player that never started.
                if (!playState) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            return time;
        }
        return 0;
    }

    /**
     * 取得声音文件的时长
     */
    public static int getVoiceDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        int time = 0;
        try {
            mp.setDataSource(path);
            mp.prepare();
            time = mp.getDuration() / 1000;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The player is released even if prepare threw; the duration is then 0.
        mp.release();
        return time;
    }

    /**
     * 停止播放
     */
    private static void stopPlayVoice() {
        // The player is released; playVoice builds a new one next time.
        if (mediaPlayer != null && playState) {
            // Whether or not it is still playing, the flag is cleared and the player released.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
            } else {
                playState = false;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
