/*
 * Builds an Android AudioRecord from an AudioConfig, letting callers supply recorders.
 */
package app.audio;

import android.media.AudioRecord;

import app.voice2.AudioConfig;

public interface AudioRecordFactory {
    public AudioRecord createAudioRecord(AudioConfig config);
}
