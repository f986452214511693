package databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ViewFlipperDataBindingTest {

    @Test
    public void bindsTheBannerFlipperAndRunsItsPendingBindings() {
        ViewFlipper flipper = new ViewFlipper(RuntimeEnvironment.getApplication());
        flipper.setTag("layout/banner_fragment_0"); // the tag that the data-binding layout gives its root
        ViewFlipperDataBinding binding = new ViewFlipperDataBindingImpl(null, flipper);
        assertSame(flipper, binding.flipper);
        assertSame(binding, DataBindingUtil.getBinding(flipper));
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());
    }
}
