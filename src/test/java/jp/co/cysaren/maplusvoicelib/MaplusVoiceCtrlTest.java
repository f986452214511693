package jp.co.cysaren.maplusvoicelib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.SparseArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusvoicelib.util.AudioCtrl;

/** Voice packs read through MaplusVoiceCtrl and the native stand-in of libMaplusVoice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaplusVoiceCtrlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Code 7 with two clips ("right" and "left") and their texts. */
    private String writePack() throws Exception {
        File dir = folder.newFolder("pack");
        ByteArrayOutputStream voice = new ByteArrayOutputStream();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        voice.write("MVD1".getBytes(StandardCharsets.US_ASCII));
        info.write("MVD1".getBytes(StandardCharsets.US_ASCII));
        String[] texts = {"右です", "左です"};
        for (int sub = 0; sub < 2; sub++) {
            record(voice, 7, sub, new byte[44 + 100 * (sub + 1)]);
            record(info, 7, sub, texts[sub].getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(dir, "voice.dat").toPath(), voice.toByteArray());
        Files.write(new File(dir, "info.dat").toPath(), info.toByteArray());
        return dir.getPath();
    }

    private static void record(ByteArrayOutputStream out, int code, int sub, byte[] bytes) throws Exception {
        out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(code).putInt(sub).putInt(bytes.length).array());
        out.write(bytes);
    }

    @Test
    public void readsTheClipThatIsNotAvoided() throws Exception {
        MaplusVoiceCtrl ctrl = new MaplusVoiceCtrl();
        ctrl.initialize();
        SparseArray<int[]> avoid = new SparseArray<>();
        avoid.put(7, new int[] {1});
        assertEquals(0, ctrl.setVoiceFile(0, writePack(), avoid));

        VoiceData voice = new VoiceData();
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ctrl.readVoice(7, voice));
            assertEquals("左です", voice.text);
            assertEquals(244, voice.length);
        }
        ctrl.release();
    }

    @Test
    public void playsAClipFromThePackAndReportsItsStartAndEnd() throws Exception {
        MaplusVoiceCtrl ctrl = new MaplusVoiceCtrl();
        assertEquals(0, ctrl.setVoiceFile(0, writePack(), null));
        VoiceData voice = new VoiceData();
        assertEquals(0, ctrl.readNextVoice(7, voice));

        AudioCtrl player = AudioCtrl.getInstance();
        player.init(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        player.setListener(new AudioCtrl.PlayListener() {
            @Override public void onPlayResult(int code, int ercd, AudioCtrl.AC_NOTIFY notify) { events.add(code + " " + notify); }
            @Override public void onSubCodeInfo(int offset, int[] subcode) { events.add("sub " + subcode[0]); }
        });
        player.enqueue(1, 7, voice.data, voice.length, 0);
        player.playAll();

        assertEquals(List.of("7 START", "sub 1", "7 SUCCESS"), events);
        assertEquals(AudioCtrl.PLAY_STATUS.STOP, player.getPlayStatus());
    }

    @Test
    public void avoidingEveryClipOfACodeIsRefused() throws Exception {
        MaplusVoiceCtrl ctrl = new MaplusVoiceCtrl();
        SparseArray<int[]> avoid = new SparseArray<>();
        avoid.put(7, new int[] {1, 2});
        assertEquals(-10, ctrl.setVoiceFile(0, writePack(), avoid));
        assertEquals(-13, ctrl.setVoiceFile(0, folder.getRoot() + "/none", null));
    }
}
