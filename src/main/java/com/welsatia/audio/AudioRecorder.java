/*
 * Records the microphone into one file as AMR narrowband. start builds a fresh MediaRecorder on
 * each call and starts it; stop ends and releases it, so stop needs an earlier start. Both methods
 * turn failures into IOException, and a failed start releases the recorder before rethrowing.
 */
package com.welsatia.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone to one file as AMR.
 */
public class AudioRecorder {

    private MediaRecorder mediaRecorder;

    public void start(String fileName) throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(fileName);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            throw new IOException("recording failed", e);
        }
    }

    public void stop() throws IOException {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            throw new IOException("recording failed", e);
        } finally {
            // Runs even when stop throws, which MediaRecorder does when no audio was captured.
            mediaRecorder.release();
        }
    }
}
