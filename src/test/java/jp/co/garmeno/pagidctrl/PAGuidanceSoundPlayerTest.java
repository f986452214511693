package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PAGuidanceSoundPlayerTest {

    @Test
    public void playsTheListSkippingEmptyEntriesAndRefusesAnotherMeanwhile() {
        Context context = RuntimeEnvironment.getApplication();
        PAGuidanceSoundResource.createPrvFileFromJar(context, getClass().getClassLoader(), "sound_004.wav");
        PAGuidanceSoundResource.createPrvFileFromJar(context, getClass().getClassLoader(), "sound_001.wav");
        String first = new File(context.getFilesDir(), "sound_004.wav").getPath();
        String second = new File(context.getFilesDir(), "sound_001.wav").getPath();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60, 0));

        List<Integer> reports = new ArrayList<>();
        PAGuidanceSoundPlayer player = new PAGuidanceSoundPlayer(context,
                (p, success, status) -> reports.add(status));

        assertTrue(player.playList(new String[] {"", first, null, second}, new PAGuidanceSoundInfo()));
        assertFalse(player.playList(new String[] {first}, new PAGuidanceSoundInfo()));
        assertEquals(PAGuidanceSoundPlayer.PAGID_GUIDANCE_SOUND_NG, (int) reports.get(0));

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals(PAGuidanceSoundPlayer.PAGID_GUIDANCE_SOUND_OK, (int) reports.get(reports.size() - 1));
    }

    @Test
    public void aLaterFileThatCannotBeOpenedEndsTheListAndTheNextListPlays() {
        Context context = RuntimeEnvironment.getApplication();
        PAGuidanceSoundResource.createPrvFileFromJar(context, getClass().getClassLoader(), "sound_004.wav");
        String first = new File(context.getFilesDir(), "sound_004.wav").getPath();
        String missing = new File(context.getFilesDir(), "sound_not_downloaded.wav").getPath();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60, 0));
        PAGuidanceSoundPlayer player = new PAGuidanceSoundPlayer(context, (p, success, status) -> { });

        assertTrue(player.playList(new String[] {first, missing}, new PAGuidanceSoundInfo()));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertFalse(player.isPlaying());
        assertTrue(player.playList(new String[] {first}, new PAGuidanceSoundInfo()));
    }
}
