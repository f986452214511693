package jp.co.weltalin.android.apps.navi.preference.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPreferenceHelperTest {

    @Test
    public void topicSettingIsCompleteOnlyWhenNoFlagOrAllThreeFlagsAreSet() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences file = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        PushPreferenceHelper helper = new PushPreferenceHelper(context);
        assertTrue(helper.isTopicSettingComplete());

        file.edit().putBoolean("subscribe", true).commit();
        assertFalse(helper.isTopicSettingComplete());

        file.edit().putBoolean("getusertopics", true).putBoolean("unsubscribe", true).commit();
        assertTrue(helper.isTopicSettingComplete());
    }

    @Test
    public void onlyAllOrPrefixedTopicsCountAsAPrefectureSelection() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences file = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        PushPreferenceHelper helper = new PushPreferenceHelper(context);

        file.edit().putStringSet("set", new HashSet<>(Arrays.asList("r_pref_13", "o_pref_13"))).commit();
        assertFalse(helper.hasPrefSelection());

        file.edit().putStringSet("set", new HashSet<>(Arrays.asList("r_pref_13", "pref_13"))).commit();
        assertTrue(helper.hasPrefSelection());
    }
}
