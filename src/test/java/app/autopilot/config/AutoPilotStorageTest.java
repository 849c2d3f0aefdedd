/*
 * Tests AutoPilotStorage, a typed key/value store over SharedPreferences. Writes go to the
 * "PREFS_AUTO_PILOT" file. Reads look there first and fall back to
 * "PREFS_AUTO_PILOT_USER_PROPERTY". The tests also cover a device id shared with DeviceIdUtils,
 * consent statuses stored as int codes with a silent-mode override, IMEI info read from the main
 * file and then the "_CN" file, and TagList values.
 */
package app.autopilot.config;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.*;

import base.TypeToken;
import data.PropertyDefinition;
import data.PropertyDefinition.ContentType;
import data.TagList;
import device.DeviceIdUtils;
import model.ConsentStatus;
import model.ImeiInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoPilotStorageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AutoPilotStorage storage = new AutoPilotStorage();
    private final String gdpr = JsonUtils.keys().gdprConsentStatusKey();

    {
        storage.attach(app);
    }

    private SharedPreferences file(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private <T> T get(String key, Class<T> type) {
        return storage.getValue(key, new TypeToken<>(type));
    }

    private void put(String key, Object value) {
        storage.createEditor().putValue(key, value).apply();
    }

    @Test
    public void storesValuesInMainFile() {
        // Several values are queued on one editor and written by a single apply.
        storage.createEditor().putValue("l", 123L).putValue("d", 0.25)
                .putValue("i", 7).putValue("b", true).putValue("s", "v").apply();
        assertEquals(Long.valueOf(123L), get("l", Long.class));
        assertEquals(Double.valueOf(0.25), get("d", Double.class));
        // A Double is kept as its text form rather than as a float, so 0.25 is stored as "0.25".
        assertEquals("0.25", file("PREFS_AUTO_PILOT").getString("d", null));
        assertEquals(Integer.valueOf(7), get("i", Integer.class));
        assertEquals(Boolean.TRUE, get("b", Boolean.class));
        assertEquals("v", get("s", String.class));
        // Writing unrelated keys leaves the shared device id unset.
        assertNull(DeviceIdUtils.read(app));
        put("s", null);
        assertNull(get("s", String.class));
    }

    @Test
    public void readsFallBackToUserPropertyFile() {
        // These values are written straight into the user-property file with SharedPreferences'
        // native types, so every read below has to fall back to it.
        file("PREFS_AUTO_PILOT_USER_PROPERTY").edit().putInt("i", 3).putLong("l", 4L)
                .putBoolean("b", false).putString("s", "user").putFloat("f", 0.1f).apply();
        assertEquals(Integer.valueOf(3), get("i", Integer.class));
        assertEquals(Long.valueOf(4L), get("l", Long.class));
        assertEquals(Boolean.FALSE, get("b", Boolean.class));
        assertEquals("user", get("s", String.class));
        // The stored float widens to a double, so the expected value is Double.valueOf(0.1f), not
        // 0.1.
        assertEquals(Double.valueOf(0.1f), get("f", Double.class));
        // A key that is in neither file reads as null for any type.
        assertNull(get("x", Integer.class));
        assertNull(get("x", Double.class));
        // Once the main file holds "i", its value 9 wins over the user file's 3.
        put("i", 9);
        assertEquals(Integer.valueOf(9), get("i", Integer.class));
    }

    @Test
    public void deviceIdIsSharedWithDeviceIdUtils() {
        String key = JsonUtils.keys().deviceIdKey();
        // An empty device id is stored first. DeviceIdUtils.save then replaces it, and reads
        // through both routes agree afterwards.
        put(key, "");
        DeviceIdUtils.save(app, "dev-1");
        assertEquals("dev-1", get(key, String.class));
        assertEquals("dev-1", file("PREFS_AUTO_PILOT").getString(key, null));
        put(key, "dev-2");
        assertEquals("dev-2", DeviceIdUtils.read(app));
    }

    @Test
    public void consentCodesAndSilentMode() {
        // With nothing stored, consent reads as NOT_SET rather than null.
        assertEquals(ConsentStatus.NOT_SET, get(gdpr, ConsentStatus.class));
        ConsentStatus[] all = ConsentStatus.values();
        // The first three constants are stored as their index in values(), giving codes 0, 1 and
        // 2.
        for (int code = 0; code < 3; code++) {
            put(gdpr, all[code]);
            assertEquals(code, file("PREFS_AUTO_PILOT").getInt(gdpr, -1));
            assertEquals(all[code], get(gdpr, ConsentStatus.class));
        }
        // The code 5 matches no status, so the read gives null.
        put(gdpr, 5);
        assertNull(get(gdpr, ConsentStatus.class));

        put(gdpr, ConsentStatus.GRANTED);
        // Without the silent metadata flag, initSilentMode leaves GRANTED alone. With the flag
        // set, it forces DENIED.
        storage.initSilentMode();
        assertEquals(ConsentStatus.GRANTED, get(gdpr, ConsentStatus.class));
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wisdom.alliance.silent", true);
        storage.initSilentMode();
        assertEquals(ConsentStatus.DENIED, get(gdpr, ConsentStatus.class));
    }

    @Test
    public void imeiReadsMainFileThenCnFile() {
        // The main file has no "KEY_IMEI", so this read takes primary and others from the "_CN"
        // file.
        var others = Set.of("b", "c");
        file("PREFS_AUTO_PILOT_USER_PROPERTY_CN").edit().putString("KEY_PRIMARY_IMEI", "cn")
                .putStringSet("KEY_OTHERS_IMEI", others).apply();
        assertEquals(others, get("KEY_IMEI", ImeiInfo.class).getOthers());
        // An ImeiInfo stored under another key does not affect reads of "KEY_IMEI".
        put("OTHER", new ImeiInfo("x", others));
        assertEquals("cn", get("KEY_IMEI", ImeiInfo.class).getPrimary());

        // A "KEY_IMEI" entry in the main file takes precedence over the "_CN" file.
        put("KEY_IMEI", new ImeiInfo("main", Set.of("d")));
        assertEquals("main", get("KEY_IMEI", ImeiInfo.class).getPrimary());
        assertEquals(Set.of("d"), get("KEY_IMEI", ImeiInfo.class).getOthers());
        // An entry with an empty primary reads as null, and the "_CN" value "cn" is not used in
        // its place.
        put("KEY_IMEI", new ImeiInfo("", others));
        assertNull(get("KEY_IMEI", ImeiInfo.class));
    }

    @Test
    public void tagListRoundTripAndEmptyListWritesNothing() {
        var gold = List.of(new PropertyDefinition.SelectValue("gold"));
        put("tags", new TagList(List.of(new PropertyDefinition("lvl", ContentType.LEVEL, gold))));
        // Putting an empty TagList writes nothing, so the earlier one-definition list is still
        // what reads back.
        put("tags", new TagList(List.of()));
        var read = get("tags", TagList.class).getDefinitions().get(0);
        assertEquals(ContentType.LEVEL, read.getContentType());
        assertEquals("gold", read.getSelectValues().get(0).getName());
    }
}
