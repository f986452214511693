package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ClipBoardActivityTest {

    @Test
    public void copiesTheClipTextExtraAndFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ClipBoardActivity.class)
                .putExtra(ClipBoardActivity.CLIP_TEXT_KEY, "35.6812,139.7671");

        ActivityController<ClipBoardActivity> controller =
                Robolectric.buildActivity(ClipBoardActivity.class, intent).create();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("35.6812,139.7671", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(controller.get().isFinishing());
    }
}
