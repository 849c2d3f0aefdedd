/*
 * Tests SharedPreferencesConfigStore, which keeps values per app key in a
 * "PREFS_AUTO_PILOT_<appKey>" file. Reads fall back to "PREFS_AUTO_PILOT_USER_PROPERTY_<appKey>".
 * The tests check primitive values, per-key isolation, removal by putting null, and round trips of
 * ConfigData, PropertyMap, Event and UserProperties objects.
 */
package app.autopilot.config;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import base.TypeToken;
import builder.EventBuilder;
import cases.CaseKind;
import cases.CaseRef;
import data.ConfigData;
import data.ConfigData.SampleEvent;
import data.PropertyDefinition.ContentType;
import event.Event;
import model.AppConfig;
import property.PropertyMap;
import property.UserProperties;
import topic.TagType;
import types.ValueType;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesConfigStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A store for app key "a" uses files ending in "_a".
     */
    private final SharedPreferencesConfigStore store = store("a");

    private SharedPreferencesConfigStore store(String appKey) {
        SharedPreferencesConfigStore s = new SharedPreferencesConfigStore();
        s.attach(app, new AppConfig(appKey));
        return s;
    }

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private <T> T get(String key, Class<T> type) {
        return store.get(key, new TypeToken<>(type));
    }

    @Test
    public void keepsConfigPerAppKey() {
        store.edit().put("n", 5).put("l", 6L).put("b", true).put("s", "x").put("d", 0.5).apply();
        assertEquals(Integer.valueOf(5), get("n", Integer.class));
        assertEquals(Long.valueOf(6L), get("l", Long.class));
        assertEquals(Boolean.TRUE, get("b", Boolean.class));
        assertEquals("x", get("s", String.class));
        assertEquals(Double.valueOf(0.5), get("d", Double.class));
        // A Double is stored as text, so 0.5 appears as "0.5" in the file.
        assertEquals("0.5", file("PREFS_AUTO_PILOT_a").getString("d", null));
        // A store for another app key reads another file, so "a"'s values are not visible there.
        assertNull(store("b").get("n", new TypeToken<>(Integer.class)));
    }

    @Test
    public void nullPutRemovesKeySoReadsFallBackToUserFile() {
        // The double is placed in the user file as the text "1.5", which is how the store reads
        // doubles back.
        file("PREFS_AUTO_PILOT_USER_PROPERTY_a").edit().putInt("n", 2).putLong("l", 3L)
                .putBoolean("b", false).putString("s", "user").putString("d", "1.5").apply();
        store.edit().put("s", "main").apply();
        assertEquals("main", get("s", String.class));
        // Putting null removes "s" from the main file, so the next read falls through to the user
        // file's "user".
        store.edit().put("s", null).apply();
        assertEquals("user", get("s", String.class));
        assertEquals(Integer.valueOf(2), get("n", Integer.class));
        assertEquals(Long.valueOf(3L), get("l", Long.class));
        assertEquals(Boolean.FALSE, get("b", Boolean.class));
        assertEquals(Double.valueOf(1.5), get("d", Double.class));
        assertNull(get("x", Integer.class));
    }

    @Test
    public void storedObjectsRoundTrip() {
        var config = new ConfigData(Map.of("open", new SampleEvent("open", true)), Map.of("t",
                new ConfigData.TopicEvent("t1", Map.of("e", new SampleEvent("e", false)))), true);
        var map = new PropertyMap(Map.of("p", new AppConfig.TypedValue<>("p", 2.5, ValueType.DOUBLE)));
        var event = new EventBuilder("ev", CaseKind.SINGLE)
                .addCase(new CaseRef("tp", "ca", TagType.LIFE_TIME)).setSessionId("sid")
                .setValue(1.5).setNeedToFix(true).build();
        var level = new UserProperties.UserProperty(ContentType.LEVEL);
        level.setValue(3);
        var props = new UserProperties(Map.of("lvl", level), 2);
        store.edit().put("c", config).put("m", map).put("e", event).put("u", props).apply();

        var c = get("c", ConfigData.class);
        assertTrue(c.isSampleEventDefault() && c.getAppEvents().get("open").isSampleEvent());
        assertEquals("t1", c.getTopicEvents().get("t").getTopicId());
        assertFalse(c.getTopicEvents().get("t").getEventStatus().get("e").isSampleEvent());
        // The PropertyMap entry keeps its DOUBLE value 2.5.
        assertEquals(2.5, get("m", PropertyMap.class).getValues().get("p").getValue());

        var e = get("e", Event.class);
        assertEquals("sid", e.getSessionId());
        assertEquals(Double.valueOf(1.5), e.getValue());
        assertTrue(e.isNeedToFix());
        // The event never set a source. It reads back with the store's app key "a".
        assertEquals("a", e.getSource());
        assertEquals(TagType.LIFE_TIME, e.getCases().get(0).getTopicType());

        var u = get("u", UserProperties.class);
        assertEquals(2, u.getVersion());
        assertEquals(3, u.getProperties().get("lvl").getValue());
    }
}
