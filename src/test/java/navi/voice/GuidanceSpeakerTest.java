package navi.voice;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The phrases of one guidance point as GuidanceSpeaker builds them from the voice's phrase file,
 * before they reach the synthesizer (which needs the native TTS engine and is left out here).
 */
public class GuidanceSpeakerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GuidanceSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        File phrases = folder.newFile("phrase.xml");
        Files.write(phrases.toPath(), ("<voices>\n<tts name=\"female\">\n"
                + "<phraseType type=\"PHRASE_NOTIFY_INTERSECTION\">\n"
                + "<phrase dist=\"1500\">%distance%先、%intersectionName:suf=を%右です</phrase>\n"
                + "<phrase dist=\"300\">%distance%先、%intersectionName:suf=を%右です</phrase>\n"
                + "</phraseType>\n</tts>\n</voices>\n").getBytes(StandardCharsets.UTF_8));
        speaker = new GuidanceSpeaker();
        speaker.config = new VoiceConfig();
        assertEquals(0, speaker.config.loadSpeaker(phrases.getPath(), "female"));
        // as initialize leaves them once the synthesizer is set up
        speaker.immediateItems = new ArrayList<>();
        speaker.distanceItems = new ArrayList<>();
        speaker.rangeItems = new ArrayList<>();
    }

    @Test
    public void queuesThePhrasesNotYetPassedWithDistancesRounded() {
        VoiceGuidanceInfo info = new VoiceGuidanceInfo();
        info.distance = 1600;
        info.name = "新宿";

        assertEquals(0, speaker.queueGuidance(YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION, info));

        assertEquals(2, speaker.immediateItems.size());
        // farthest first, as the phrase file's points are sorted
        assertEquals("2キロメートル先、新宿を右です", speaker.immediateItems.get(0).text);
        assertEquals("300メートル先、新宿を右です", speaker.immediateItems.get(1).text);
    }

    @Test
    public void dropsTheNameAndItsSuffixWhenTheIntersectionHasNoName() {
        VoiceGuidanceInfo info = new VoiceGuidanceInfo();
        info.distance = 400;

        assertEquals(0, speaker.queueGuidance(YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION, info));

        assertEquals(1, speaker.immediateItems.size());
        assertEquals("300メートル先、右です", speaker.immediateItems.get(0).text);
    }

    @Test
    public void refusesPointsAlreadyReachedAndPhrasesThatAreNoGuidancePoint() {
        VoiceGuidanceInfo info = new VoiceGuidanceInfo();
        info.distance = 0;
        assertEquals(-1, speaker.queueGuidance(YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION, info));

        info.distance = 500;
        assertEquals(-1, speaker.queueGuidance(YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART, info));
    }
}
