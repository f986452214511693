package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;

import app.settings2.AppSettingsData;

import org.junit.Test;

public class InfoStoreTest {

    @Test
    public void aTopicReplacesTheInfoOnlyWhenAllItsFieldsAreThere() {
        InfoStore.INSTANCE.updateFromPayload(new AppSettingsData.TopTopics(
                "Title", "Body", "#000000", "#111111", "#222222", "https://example.invalid/"));
        assertEquals("Title", InfoStore.INSTANCE.getInfo().getTitle());

        InfoStore.INSTANCE.updateFromPayload(new AppSettingsData.TopTopics(
                "Other", null, "#000000", "#111111", "#222222", "https://example.invalid/"));
        InfoStore.INSTANCE.updateFromPayload(null);
        assertEquals("Title", InfoStore.INSTANCE.getInfo().getTitle());
        assertEquals("https://example.invalid/", InfoStore.INSTANCE.getInfo().getLinks());
    }
}
