package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PAVoiceConnectionTest {

    @Test
    public void recordsTheLastDownloadedVoiceAndReadsAnEmptyNameAsNone() {
        System.loadLibrary("pagidctrl"); // the navi wrapper loads it before it starts the voice connection
        PAVoiceConnection connection = new PAVoiceConnection(RuntimeEnvironment.getApplication());
        connection.start();

        assertFalse(connection.hasVoiceData(null));
        connection.finishDownloadWithName("v_intersection_01");
        assertEquals("v_intersection_01", connection.getRecentVoice());
        connection.finishDownloadWithName("");
        assertNull(connection.getRecentVoice());
        connection.close();
    }
}
