package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * androidx.core reads every colour selector through its own inflater, which looks up the
 * ColorStateListItem_android_lStar field that build/unpack_aars.py keeps for the API 29 framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorSelectorTest {

    @Test
    public void coreInflatesAColorSelector() {
        Context context = RuntimeEnvironment.getApplication();
        ColorStateList colors = ContextCompat.getColorStateList(context,
                androidx.appcompat.R.color.abc_primary_text_material_light);
        int disabled = colors.getColorForState(new int[] {-android.R.attr.state_enabled}, 0);
        int enabled = colors.getDefaultColor();
        assertEquals(ContextCompat.getColor(context, androidx.appcompat.R.color.primary_text_disabled_material_light), disabled);
        assertEquals(ContextCompat.getColor(context, androidx.appcompat.R.color.primary_text_default_material_light), enabled);
    }
}
