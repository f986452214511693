package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.providers.ProviderFactory;
import storage.PromoCounterStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceProviderTest {

    @Test
    public void storedValuesSurviveANewProvider() {
        Context context = RuntimeEnvironment.getApplication();
        api.ServiceLocator first = new ProviderFactory(context, 13).create();
        PromoCounterStore counter = first.getUserService();
        assertEquals(0, (int) counter.promoCount().get());
        counter.promoCount().set(3);
        first.getCacheService().parkingPlaceRecorded().set(true);
        first.getSearchService().remindScenario().set("scenario-a");

        api.ServiceLocator second = new ProviderFactory(context, 13).create();
        assertEquals(3, (int) second.getUserService().promoCount().get());
        assertTrue(second.getCacheService().parkingPlaceRecorded().get());
        assertFalse(second.getCacheService().parkingPlacePending().get());
        assertEquals("scenario-a", second.getSearchService().remindScenario().get());
    }
}
