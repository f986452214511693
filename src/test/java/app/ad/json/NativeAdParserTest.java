package app.ad.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.nativead.NativeAdData;

/** The ad server's carousel and survey ads: each carousel item gets its tracker, each question its answers. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdParserTest {

    @Test
    public void carouselItemsAndSurveyQuestionsAreRead() throws Exception {
        JSONObject carousel = new JSONObject().put("template_code", "randf_carousel").put("items", new JSONArray()
                .put(new JSONObject().put("title", "a").put("lp_url", "https://lp.example/a"))
                .put(new JSONObject().put("title", "b").put("image", new JSONObject().put("url", "https://img.example/b"))));
        assertEquals(2, NativeAdParser.parseNativeAd(carousel).getTrackers().size());

        JSONObject survey = new JSONObject().put("design_code", "randf_survey_001").put("questions", new JSONArray()
                .put(new JSONObject().put("text", "Which?").put("answers", new JSONArray()
                        .put(new JSONObject().put("text", "Yes").put("url", "https://s.example/yes")))));
        NativeAdData ad = NativeAdParser.parseNativeAd(survey);
        assertEquals("Which?", ad.getImageSet().getGroups().get(0).getKey());
        assertEquals("https://s.example/yes", ad.getImageSet().getGroups().get(0).getEntries().get(0).getFallbackText());
    }
}
