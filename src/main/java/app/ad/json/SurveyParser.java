/*
 * Builds an ImageSet from a survey ad's questions array, turning each question into a TextGroup
 * keyed by its text and each of its answers into a TextEntry holding the answer's text and url.
 */
package app.ad.json;

import java.util.ArrayList;
import java.util.List;

import ads.nativead.ImageSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.JsonUtils;
import app.util3.AdLogger;

final public class SurveyParser {

    public static ImageSet parseSurvey(JSONObject jobj) throws JSONException {
        ImageSet imageset = new ImageSet();
        JSONArray questions = JsonUtils.optJSONArray(jobj, "questions");
        List<ImageSet.TextGroup> questionTexts = new ArrayList<>();
        // Without a questions array, setGroups is never called and the ImageSet keeps its default
        // groups.
        if (questions != null) {
            for (int i = 0; i < questions.length(); i++) {
                ImageSet.TextGroup group = new ImageSet.TextGroup();
                // Unlike the opt helpers, getString throws when text is missing, which aborts the
                // whole survey and, through parseNativeAd, the whole ad.
                String questionText = questions.getJSONObject(i).getString("text");
                group.setKey(questionText);
                AdLogger.debug("QuestionText " + group.getKey());

                JSONArray answers = JsonUtils
                    .optJSONArray(questions.getJSONObject(i), "answers");
                List<ImageSet.TextEntry> entries = new ArrayList<>();
                // A question with no answers array still gets a group, with an empty entry list.
                if (answers != null) {
                    for (int j = 0; j < answers.length(); j++) {
                        ImageSet.TextEntry entry = new ImageSet.TextEntry();
                        entry.setText(answers.getJSONObject(j).getString("text"));
                        AdLogger.debug("AnswerText: " + entry.getText());
                        // The answer url is stored as the entry's fallback text.
                        entry.setFallbackText(answers.getJSONObject(j).getString("url"));
                        AdLogger.debug("AnswerURL: " + entry.getFallbackText());
                        entries.add(entry);
                    }
                }
                group.setEntries(entries);
                questionTexts.add(group);
            }
            imageset.setGroups(questionTexts);
        }
        return imageset;
    }
}
