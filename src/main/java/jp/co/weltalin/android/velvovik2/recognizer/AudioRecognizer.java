/*
 * Declares a recognizer that exposes its config, takes ApplicationData, and opens sessions for a
 * sample rate, bit depth and channel count; a session recognizes ByteBuffers, finishes recognition
 * and closes.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

import java.nio.ByteBuffer;

import config.RecognizerConfig;
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit;
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate;

public interface AudioRecognizer {

    interface RecognizerSession {

        RecognizeResult recognize(ByteBuffer byteBuffer) throws Exception;

        RecognizeResult finishRecognition() throws Exception;

        void close() throws Exception;
    }

    RecognizerConfig getConfig();

    void setSession(ApplicationData data);

    RecognizerSession createSession(SampleRate sampleRate, SampleBit sampleBit, int channels) throws Exception;
}
