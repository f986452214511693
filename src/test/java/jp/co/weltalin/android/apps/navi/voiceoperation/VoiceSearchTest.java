package jp.co.weltalin.android.apps.navi.voiceoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.nio.ByteBuffer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.voiceoperation.stub.NluServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.voice.ui.VoiceScreen;
import voice.VoiceApiCallerProvider;
import voice.server.RecognitionServerStub;
import android.media.AudioManager;
import android.location.Location;
import android.location.LocationManager;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import app.navi.NaviStateHub;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import org.robolectric.shadows.ShadowBuild;
import webapi.LocalSearchStub;
import webapi.LocalSearchStub.Place;
import java.util.function.BooleanSupplier;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;

/**
 * Voice operation from the wake-up word: the recognized text goes to the NLU server that app_info names,
 * and what its answer means is done: a spoken search opens the keyword search, spoken commands zoom,
 * turn and tilt the map, lower the volume and tell the time, and a route to the place that a spoken
 * search found lists its routes.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void aSpokenSearchOpensTheKeywordSearchWithTheNluAnswer() throws Exception {
        // a microphone that hears a 440 Hz voice for one second, then one second of silence, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    short value = sample % 32000 < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                    buffer.put(2 * i, (byte) value);
                    buffer.put(2 * i + 1, (byte) (value >> 8));
                }
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes - sizeInBytes % 2;
            }
        });
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"}]}]}")) {
            System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, recognizer.recognizeUrl());
            System.setProperty("appinfo.url", appInfo.url());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // a device with the heap that the wake-up word needs
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setMemoryClass(256);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            MainActivity activity = controller.get();
            for (int i = 0; i < 1500 && !nlu.url().equals(AppInfo.API.getUrl("nlu_api_jsonrpc_url")); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            // the user turns voice operation on in the settings, then speaks
            VoiceOperationScreensTest.openConfig(controller);
            Taps.tap(activity.findViewById(R.id.voice_operation_switch));
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
            VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());

            for (int i = 0; i < 1500 && activity.getCurrentFragmentType() != UIFragmentType.KEYWORD_SELECT; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals(UIFragmentType.KEYWORD_SELECT, activity.getCurrentFragmentType());
            // the recognized words of an utterance, which hold no command word, are the NLU's facility query
            TextView keyword = activity.getShownFragment().requireView().findViewById(R.id.edit_view);
            String shown = Taps.assertOnScreen(keyword).getText().toString();
            assertTrue(shown + " is none of " + nlu.utterances(), nlu.utterances().contains(shown));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }


    /** A microphone that hears, in real time, the voices the user says (a 440 Hz tone) and silence between. */
    static class Mic implements ShadowAudioRecord.AudioRecordSource {
        private long voiceSamples;
        private long sample;

        synchronized void say(int ms) {
            voiceSamples += ms * 16L;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            synchronized (this) {
                for (int i = 0; i < sizeInBytes / 2; i++, sample++) {
                    short value = 0;
                    if (voiceSamples > 0) {
                        voiceSamples--;
                        value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    }
                    buffer.put(2 * i, (byte) value);
                    buffer.put(2 * i + 1, (byte) (value >> 8));
                }
            }
            try {
                Thread.sleep(sizeInBytes / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return sizeInBytes - sizeInBytes % 2;
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        await(done, () -> "");
    }

    static void await(BooleanSupplier done, java.util.function.Supplier<String> diag) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(diag.get(), done.getAsBoolean());
    }

    /**
     * The user says the wake-up word, then a command that the NLU stand-in is told means this. The
     * voice operation's spoken answer can't play here, so it waits for the speech that never ends:
     * the user leaves the app and comes back, which starts the wake-up word again.
     */
    static void say(ActivityController<MainActivity> controller, Mic mic, NluServerStub nlu, String meaning) throws Exception {
        if (NaviFragments.isVoiceOperating()) {
            controller.pause().resume();
        }
        nlu.mean("voice \\d+ms", meaning);
        // the wake-up word, then the command, said again while they are not heard. The wake-up word
        // is heard after 300 ms of its voice, so the command follows at once: a pause after the
        // word's rest would end the utterance there, and the command would be a wake-up word again.
        int heard = nlu.utterances().size();
        for (int i = 0; i < 10 && nlu.utterances().size() == heard; i++) {
            if (!NaviFragments.isVoiceOperating()) {
                mic.say(400);
                listen(3, NaviFragments::isVoiceOperating);
                if (!NaviFragments.isVoiceOperating()) {
                    continue;
                }
            }
            mic.say(1000);
            listen(8, () -> nlu.utterances().size() > heard || !NaviFragments.isVoiceOperating());
        }
        assertTrue(nlu.utterances().size() > heard);
    }

    /** The user drives the fraction of the way from Nagoya Station to Ramen Jiro. */
    private static void drive(MainActivity activity, Location fix, double fraction) {
        fix.setLatitude(35.1709 + fraction * (35.6480 - 35.1709));
        fix.setLongitude(136.8815 + fraction * (139.7410 - 136.8815));
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to the seconds for what the user hears or sees. */
    static void listen(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int j = 0; j < seconds * 50 && !done.getAsBoolean(); j++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The answer that the voice operation speaks. */
    static String reply(MainActivity activity) {
        Object detail = field(activity, "mReplyDetail");
        if (detail == null) {
            return "";
        }
        try {
            java.lang.reflect.Field text = detail.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the voice operation. */
    static Object field(MainActivity activity, String name) {
        try {
            Object fragment = activity.getSupportFragmentManager().findFragmentByTag(VoiceOperationFragment.FRAGMENT_TAG);
            java.lang.reflect.Field field = VoiceOperationFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app with the recognizer and NLU stand-ins (app_info names the NLU), on a device whose heap the
     * wake-up word needs; the user turns voice operation on in the settings and goes back to the main screen.
     */
    static ActivityController<MainActivity> start(RecognitionServerStub recognizer, AppInfoServerStub appInfo,
                                                  NluServerStub nlu) throws Exception {
        System.setProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY, recognizer.recognizeUrl());
        System.setProperty("appinfo.url", appInfo.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryClass(256);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        await(() -> nlu.url().equals(AppInfo.API.getUrl("nlu_api_jsonrpc_url")));
        VoiceOperationScreensTest.openConfig(controller);
        Taps.tap(activity.findViewById(R.id.voice_operation_switch));
        VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
        VoiceOperationScreensTest.accept((AlertDialog) ShadowAlertDialog.getLatestDialog());
        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
        ShadowLooper.idleMainLooper();
        Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        return controller;
    }

    @Test
    public void zoomInNorthUp3dVolumeDownAndTheTimeDoWhatTheySay() throws Exception {
        Mic mic = new Mic();
        ShadowAudioRecord.setSource(mic);
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"}]}]}")) {
            ActivityController<MainActivity> controller = start(recognizer, appInfo, nlu);
            MainActivity activity = controller.get();
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

            // "zoom in", "north up", "3D", "volume down", "what time is it"
            double zoom = MapFacade.getFragment().getMMapboxMap().getCameraState().getZoom();
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"SCALE_LARGE\"}");
            await(() -> MapFacade.getFragment().getMMapboxMap().getCameraState().getZoom() > zoom);
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"COMPASS\",\"PARAM_COMPASS\":\"ノースアップ\"}");
            await(() -> MapFacade.getMapAzimuthMode() == MapAzimuthMode.NORTH_UP);
            say(controller, mic, nlu, "{\"METHOD\":\"MAP\",\"PARAM_METHOD_SUBCAT\":\"3D\"}");
            await(() -> MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);
            say(controller, mic, nlu, "{\"METHOD\":\"ACTION\",\"PARAM_METHOD_SUBCAT\":\"QUIET\"}");
            await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
            say(controller, mic, nlu, "{\"METHOD\":\"CLOCK\",\"PARAM_METHOD_SUBCAT\":\"TIME\"}");
            await(() -> reply(activity).matches("現在の時刻は\\d+時\\d+分です"));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void aCommandOfAKindTheAppDoesNotKnowIsAnsweredAsNotRecognized() throws Exception {
        Mic mic = new Mic();
        ShadowAudioRecord.setSource(mic);
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"}]}]}")) {
            ActivityController<MainActivity> controller = start(recognizer, appInfo, nlu);
            MainActivity activity = controller.get();

            say(controller, mic, nlu, "{\"METHOD\":\"WEATHER\",\"PARAM_METHOD_SUBCAT\":\"TODAY\"}");
            await(() -> reply(activity).matches("「voice \\d+ms」は認識できませんでした"), () -> "answered: " + reply(activity));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void aFacilitySearchThenARouteToThePlaceItNamedListsRoutesToTheFirstPlaceFoundAndItsGuidanceEndsBySpeech() throws Exception {
        Mic mic = new Mic();
        ShadowAudioRecord.setSource(mic);
        try (RecognitionServerStub recognizer = new RecognitionServerStub();
             NluServerStub nlu = new NluServerStub();
             LocalSearchStub search = new LocalSearchStub()
                     .add(new Place("Ramen Taro", "らーめんたろう", "東京都千代田区丸の内1-1", "13101", "0101", 35.6812, 139.7671))
                     .add(new Place("Ramen Jiro", "らーめんじろう", "東京都港区三田2-16", "13103", "0101", 35.6480, 139.7410));
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":["
                     + "{\"Type\":\"nlu_api_jsonrpc_url\",\"Url\":\"" + nlu.url() + "\"},"
                     + "{\"Type\":\"search\",\"Url\":\"" + search.searchUrl() + "\"}]}]}")) {
            // A new process: the engine's wrapper, kept in a static field, is made again (an earlier test's holds its app).
            java.lang.reflect.Field wrapper = YNNaviWrapper.class.getDeclaredField("instance");
            wrapper.setAccessible(true);
            wrapper.set(null, null);
            ShadowBuild.setManufacturer("SHARP");   // the device's location source is the LocationManager
            ActivityController<MainActivity> controller = start(recognizer, appInfo, nlu);
            MainActivity activity = controller.get();
            await(() -> search.searchUrl().equals(AppInfo.API.getUrl("search")));
            // the user is at Nagoya Station
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.1709);
            fix.setLongitude(136.8815);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
            ShadowLooper.idleMainLooper();

            // "search for ramen": the search screen searches it
            say(controller, mic, nlu, "{\"METHOD\":\"FIND\",\"PARAM_METHOD_SUBCAT\":\"FACILITIES\",\"PARAM_QUERY\":\"Ramen\"}");
            await(() -> search.requests().stream().anyMatch(request -> request.contains("Ramen")), () -> "not searched");
            // the places found are handed on to the voice operation when the search answers
            await(() -> field(activity, "mVoiceOperationSearchedDataList") != null, () -> "no places handed on (voice operating: " + NaviFragments.isVoiceOperating() + ")");
            // The answer ("shall I search a route?") can't be spoken here: the test ends it as the speech engine
            // would, and the voice operation listens for the reply.
            // The recognition screen closes while the answer is spoken (its 200 ms animation, on the clock).
            for (int i = 0; i < 300 && ((VoiceScreen) field(activity, "mVoiceScreen")).isScreenShown(); i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            VoiceOperationFragment voice = (VoiceOperationFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(VoiceOperationFragment.FRAGMENT_TAG);
            // "a route there", to the first place that the search found, said as the answer ends: the reply is
            // listened for until 3 s of sound have passed, and the listening's microphone, however late it
            // starts, hears the voice first
            nlu.mean("voice \\d+ms", "{\"METHOD\":\"NAVI\",\"PARAM_METHOD_SUBCAT\":\"ROUTE\",\"PARAM_TO\":\"そこ\"}");
            int heard = nlu.utterances().size();
            voice.onUtteranceFinish(0L);
            mic.say(1000);
            await(() -> nlu.utterances().size() > heard, () -> "not heard");
            await(() -> activity.getCurrentFragmentType() == UIFragmentType.ROUTE_SELECT, () -> "no route select");
            // asked first whether to use an avoidance route (with VICS on): no
            await(() -> {
                for (Fragment dialog : activity.getSupportFragmentManager().getFragments()) {
                    if (dialog instanceof AvoidanceRouteDialogFragment && dialog.getView() != null) {
                        Taps.tap(dialog.requireView().findViewById(R.id.btn_not_use));
                    }
                }
                return !NaviStateHub.getInstance().getRoutes().isEmpty();
            }, () -> "no routes");
            // the search sorts the places by distance: from Nagoya, Ramen Jiro (Mita) comes first
            ArrayList<LocationModel> goals = activity.getDestinations();
            assertEquals("Ramen Jiro", goals.get(goals.size() - 1).getName());
            assertEquals(35.6480, goals.get(goals.size() - 1).getLat(), 1e-4);

            // guidance to it, then "end the guidance": the engine guides no more, and the main screen shows
            Taps.tap(activity.findViewById(R.id.route_select_navi_start));
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isNavigating());
            drive(activity, fix, 0.25);
            await(() -> NaviStateHub.getInstance().getRouteResult() != null, () -> "not guided");
            say(controller, mic, nlu, "{\"METHOD\":\"NAVI\",\"PARAM_METHOD_SUBCAT\":\"END\"}");
            await(() -> !activity.isNavigating(), () -> "still guiding");
            await(() -> activity.getCurrentFragmentType() == UIFragmentType.NORMAL_DRIVE,
                    () -> "not the main screen: " + activity.getCurrentFragmentType());
            int stopped = NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance;
            drive(activity, fix, 0.5);
            listen(2, () -> false);
            assertEquals(stopped, NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance);
            assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
            Taps.assertOnScreen(activity.findViewById(R.id.input_text_area));
        } finally {
            System.clearProperty(VoiceApiCallerProvider.ENDPOINT_PROPERTY);
            System.clearProperty("appinfo.url");
            ShadowAudioRecord.clearSource();
        }
    }
}
