package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PAGuidanceSoundResourceTest {

    @Test
    public void copiesTheRawSoundOfAGuidanceFileIntoPrivateFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        PAGuidanceSoundResource.createPrvFileFromJar(context, getClass().getClassLoader(), "sound_004.wav");
        PAGuidanceSoundResource.createPrvFileFromJar(context, getClass().getClassLoader(), "no_such_sound.wav");

        byte[] raw;
        try (InputStream in = context.getResources().openRawResource(R.raw.sound_004)) {
            raw = in.readAllBytes();
        }
        assertArrayEquals(raw, Files.readAllBytes(new File(context.getFilesDir(), "sound_004.wav").toPath()));
        assertFalse(new File(context.getFilesDir(), "no_such_sound.wav").exists());
    }
}
