/*
 * Single-method factory whose create supplies an AudioStream.
 */
package app.voice2;

public interface VoiceRecognizerFactory {
    AudioStream create();
}
