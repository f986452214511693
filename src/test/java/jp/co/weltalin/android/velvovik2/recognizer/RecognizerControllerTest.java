package jp.co.weltalin.android.velvovik2.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util2.DeviceInfo;
import app.voice2.AudioStream;
import audio.encode.SpeexEncoder;
import http.HttpClient;
import jp.co.weltalin.android.velvovik2.internal.apicaller.NetworkException;
import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.Velvovik2ApiCaller;
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit;
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import recognition.VoiceDataParams;
import termid.TermIdRepository;
import velvovik.feedback.FeedbackClient;
import voice.VoiceApiCallerProvider;
import voice.server.RecognitionServerStub;

/** Speech recognition (velvovik2) against the loopback stand-in of the recognition server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognizerControllerTest {
    private RecognitionServerStub server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new RecognitionServerStub();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recognizesAnUtteranceAndEndsAtItsEndPoint() throws Exception {
        DeviceInfo device = new DeviceInfo(context);
        RecognizerImpl service = new RecognizerImpl(
                new ApplicationData("navi", "1.0"),
                new config.RecognizerConfig(),
                SpeexEncoder.Companion.getFactory(),
                new VoiceApiCallerProvider(server.recognizeUrl(), device),
                new TermIdRepository(context),
                new FeedbackClient(server.feedbackUrl(), device),
                device);
        RecognizerController controller = new RecognizerController(ToneStream::new, service, Runnable::run);

        List<RecognizeResult> results = new CopyOnWriteArrayList<>();
        List<String> states = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        controller.setListener(new RecognizerCallback() {
            @Override public void onStart() { states.add("timeout"); }
            @Override public void onError(RecognizerException e) { states.add("error " + e); }
            @Override public void onResult(RecognizeResult result) { results.add(result); }
        });
        controller.setStateListener(new RecognizerStateListener() {
            @Override public void onReady() { states.add("phraseEnded"); }
            @Override public void onRecognizeStart() { states.add("start"); }
            @Override public void onRecognizeFinish() { finished.countDown(); }
            @Override public void onStop() { states.add("phraseStarted"); }
        });

        controller.start();
        assertTrue(finished.await(20, TimeUnit.SECONDS));

        assertEquals(1, results.size());
        RecognizeResult result = results.get(0);
        assertTrue(result.isFinished());
        assertTrue(result.getResult(), result.getResult().startsWith("voice "));
        assertEquals(List.of("start", "phraseStarted", "phraseEnded"), states);
        assertFalse(controller.isRunning());
        assertNotNull(new TermIdRepository(context).getTermId());
        assertEquals(1, server.feedbackSizes().size());
    }

    @Test
    public void audioWithoutASessionFailsWithTheServersStatus() {
        Velvovik2ApiCaller caller = new Velvovik2ApiCaller(new HttpClient(java.util.Collections.emptyMap()), server.recognizeUrl());
        try {
            caller.sendAudio(new VoiceDataParams(ByteBuffer.allocate(320)));
            throw new AssertionError("no error");
        } catch (NetworkException e) {
            assertEquals(Integer.valueOf(400), e.getStatusCode());
        }
    }

    @Test(expected = PermissionNotGrantedException.class)
    public void startWithoutRecordPermissionIsRefused() {
        RecognizerController controller = RecognizerController.create(context, new ApplicationData("navi", "1.0"));
        controller.start();
    }

    /** 0.3 s of silence, 1 s of a 440 Hz tone, then silence: 16 kHz 16-bit PCM. */
    public static class ToneStream implements AudioStream {
        private Function0<Unit> onOpened = () -> Unit.INSTANCE;
        private Function0<Unit> onClosed = () -> Unit.INSTANCE;
        private long sample;

        @Override public Function0<Unit> getOnOpened() { return onOpened; }
        @Override public void setOnOpened(Function0<Unit> f) { onOpened = f; }
        @Override public Function0<Unit> getOnClosed() { return onClosed; }
        @Override public void setOnClosed(Function0<Unit> f) { onClosed = f; }

        @Override
        public Format getFormat() {
            return new Format(SampleRate.SampleRate16000, SampleBit.SampleBit16);
        }

        @Override
        public int read(ByteBuffer dist, int offset, int length) {
            for (int i = 0; i < length / 2; i++, sample++) {
                boolean tone = sample >= 4800 && sample < 20800;
                short value = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                dist.put(offset + 2 * i, (byte) value);
                dist.put(offset + 2 * i + 1, (byte) (value >> 8));
            }
            return length - length % 2;
        }

        @Override
        public ByteBuffer readBuffer(int size) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            buffer.limit(read(buffer, 0, size));
            return buffer;
        }

        @Override public void close() { onClosed.invoke(); }

        @Override
        public AudioStream start() {
            onOpened.invoke();
            return this;
        }

        @Override public void skip(int count) { sample += count / 2; }

        @Override public void checkPermission() { }
    }
}
