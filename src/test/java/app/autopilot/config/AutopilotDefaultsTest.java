/*
 * Tests AutopilotDefaults. Its eight URL getters return whatever the AutopilotSettingsProvider
 * singleton currently holds. The encoded key is read once the defaults are attached to the
 * application, and isRuleKey checks for a prefix.
 */
package app.autopilot.config;

import static org.junit.Assert.*;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutopilotDefaultsTest {
    private final AutopilotSettingsProvider p = AutopilotSettingsProvider.getInstance();
    /**
     * Setters are listed in the same order as the getters in urlsFollowTheProvider, so index i
     * pairs each setter with its getter.
     */
    private final List<Consumer<String>> setters = List.of(p::setConfigUrl, p::setEventUrl,
            p::setAudienceUrl, p::setUserPropertyUrl, p::setTestUrl, p::setTestResultUrl,
            p::setReportUrl, p::setUploadUrl);
    private final AutopilotDefaults defaults = new AutopilotDefaults();

    @After
    public void tearDown() {
        // The provider is a singleton shared by every test, so all eight URLs are reset to empty
        // strings afterwards.
        setters.forEach(s -> s.accept(""));
    }

    @Test
    public void urlsFollowTheProvider() {
        AutopilotDefaults d = defaults;
        List<Supplier<String>> getters = List.of(d::getConfigUrl, d::getEventUrl, d::getAudienceUrl,
                d::getUserPropertyUrl, d::getTestUrl, d::getTestResultUrl, d::getReportUrl, d::getUploadUrl);
        // Two rounds with different URLs show that the getters follow later changes instead of
        // keeping the first value.
        for (String url : new String[] {"http://127.0.0.1/a/", "http://127.0.0.1/b/"}) {
            for (int i = 0; i < 8; i++) {
                setters.get(i).accept(url + i);
            }
            for (int i = 0; i < 8; i++) {
                assertEquals(url + i, getters.get(i).get());
            }
        }
    }

    @Test
    public void encodedKeyAndRuleKeyPrefix() {
        defaults.attach(RuntimeEnvironment.getApplication());
        // Base64 of "app.autopilot.example"
        assertEquals("YXBwLmF1dG9waWxvdC5leGFtcGxl", defaults.getEncodedKey());
        // The key must start with lowercase "rule": "Rule1" fails on case and "my_rule" fails
        // because the prefix is not at the start.
        assertTrue(defaults.isRuleKey("rule"));
        assertTrue(defaults.isRuleKey("rule_x"));
        assertFalse(defaults.isRuleKey("Rule1"));
        assertFalse(defaults.isRuleKey("my_rule"));
    }
}
