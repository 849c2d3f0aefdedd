/*
 * Tests RemoteConfigServiceImpl, which loads a bundled JSON config asset named by an application
 * metadata entry. initialize() fails when the name is absent or empty. loadConfig() parses the
 * file into a RemoteConfig and also writes some values into "PREFS_AUTO_PILOT": a session-end
 * delay and, only in the test environment, integration URLs. The tests cover a full config, a
 * rules file with every operator, a missing asset, and these preference side effects.
 */
package app.autopilot.config;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import app.autopilot.model.RemoteConfig;
import app.autopilot.model.TestSets.Audience.*;
import data.PropertyDefinition.ContentType;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigServiceImplTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the live metadata bundle from Robolectric's package manager, so changes made here
     * are seen by later reads.
     */
    private Bundle meta() {
        return Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    /**
     * Names the asset in metadata, then attaches and initializes a new service before loading.
     * Initialize must succeed, or the load is not attempted.
     */
    private RemoteConfig load(String file) {
        meta().putString("com.wisdom.alliance.SDKConfigFileName", file);
        var service = new RemoteConfigServiceImpl();
        service.attach(app);
        assertTrue(service.initialize());
        return service.loadConfig();
    }

    /**
     * No file name is set here, so this test relies on the name already present in the application
     * metadata.
     */
    @Test
    public void loadsTheBundledConfig() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteConfigServiceImpl service = new RemoteConfigServiceImpl();
        service.attach(context);
        assertTrue(service.initialize());
        RemoteConfig config = service.loadConfig();
        assertEquals(Integer.valueOf(1024), config.getAutopilotId());
        assertEquals("demo-app-key", config.getAppKey());
        assertEquals("demo-config-v1", config.getJsonId());
        var interval = config.getTriggerConfig().getTriggerInterval();
        // The expected intervals are given in the order custom audience, connectivity, timer.
        assertEquals(List.of(600, 300, 3600),
                List.of(interval.getCustomAudience(), interval.getConnectivity(), interval.getTimer()));
        var props = config.getCustomAudience().getProperties();
        assertEquals("DE", props.get(0).getSelectValues().get(1).getName());
        assertEquals(ContentType.LEVEL, props.get(1).getContentType());
        assertEquals(List.of("app_open", "purchase"), config.getAppEvents());

        var set = config.getTestSets().getTestSets().get("onboarding_test");
        var group = set.getGroups().get("group_a");
        assertEquals(50, group.getMaxTestUserRatio());
        assertEquals("onboarding_test", group.getCases().get(0).getTopicId());
        // "new_users" combines three operands with OR, whose values are a list, a number and a
        // string.
        var cond = group.getAudience().getConditions().get("new_users");
        assertEquals(LogicOperator.OR, cond.getLogicOperator());
        assertEquals(List.of("US", "DE"), cond.getOperands().get(0).getValue());
        assertEquals(5, cond.getOperands().get(1).getValue());
        assertEquals("organic", cond.getOperands().get(2).getValue());
        assertEquals("home_banner_default", config.getTopics().get(0).getCaseId());
        // Loading the config copies its session-end delay into the preferences.
        assertEquals(30, prefs().getInt("prefs_key_session_end_delay", -1));
    }

    @Test
    public void noFileNameFailsAndMissingAssetGivesEmptyConfig() {
        RemoteConfigServiceImpl service = new RemoteConfigServiceImpl();
        service.attach(app);
        // A missing name and an empty name both make initialize() return false.
        meta().remove("com.wisdom.alliance.SDKConfigFileName");
        assertFalse(service.initialize());
        meta().putString("com.wisdom.alliance.SDKConfigFileName", "");
        assertFalse(service.initialize());

        // A name with no matching asset still initializes, but it loads an empty config: null id
        // and trigger config, and empty lists.
        var config = load("missing.json");
        assertNull(config.getAutopilotId());
        assertNull(config.getTriggerConfig());
        assertTrue(config.getAppEvents().isEmpty());
        assertTrue(config.getTopics().isEmpty());
    }

    @Test
    public void parsesTestSetRulesAndDropsAbsentSessionDelay() {
        // The first load stores a session-end delay. The rules file has none, so the second load
        // removes the stored key.
        load("autopilot_config.json");
        var config = load("autopilot_rules.json");
        assertFalse(prefs().contains("prefs_key_session_end_delay"));
        var sets = config.getTestSets().getTestSets();
        // Only the "kept" set survives parsing.
        assertEquals(Set.of("kept"), sets.keySet());
        // The order list keeps "h" even though only group "g" appears among the groups.
        assertEquals(List.of("g", "h"), sets.get("kept").getOrder());
        assertEquals(Set.of("g"), sets.get("kept").getGroups().keySet());
        var group = sets.get("kept").getGroups().get("g");
        // A group without a ratio or cases reads as 0 and an empty list.
        assertEquals(0, group.getMaxTestUserRatio());
        assertTrue(group.getCases().isEmpty());
        assertEquals(ContentType.STRING, config.getCustomAudience().getProperties().get(0).getContentType());

        var ops = group.getAudience().getConditions().get("ops");
        assertEquals(LogicOperator.AND, ops.getLogicOperator());
        // Each operand's operator and value are checked by position. The last three operands are
        // all EQUAL, with values 0, "" and "".
        Operator[] operators = {Operator.NOT_EQUAL, Operator.GREATER_THAN, Operator.GREATER_OR_EQUAL,
                Operator.LESS_THAN, Operator.LESS_OR_EQUAL, Operator.IN, Operator.NOT_IN, Operator.EQUAL, Operator.EQUAL,
                Operator.EQUAL};
        // The expected values include a list holding a null, an empty string and an empty list, so
        // the parser keeps those values as given.
        Object[] values = {1, 2, "s", Arrays.asList("a", null), "", List.of(), 0, 0, "", ""};
        assertEquals(10, ops.getOperands().size());
        for (int i = 0; i < operators.length; i++) {
            assertEquals(operators[i], ops.getOperands().get(i).getOperator());
            assertEquals(values[i], ops.getOperands().get(i).getValue());
        }
    }

    @Test
    public void storesIntegrationUrlsOnlyInTestEnvironment() {
        load("autopilot_config.json");
        // Outside the test environment, no integration download URL is stored.
        assertFalse(prefs().contains("prefs_key_remote_config_download_url"));

        meta().putBoolean("com.wisdom.alliance.IsTestEnvironment", true);
        load("autopilot_config.json");
        // With the test flag set, loading the config stores its upload URL.
        assertEquals("http://127.0.0.1:8765/integration/autopilot/v6/submit",
                prefs().getString("prefs_key_remote_config_upload_url", null));
        load("autopilot_rules.json");
        assertEquals("http://127.0.0.1:1/get", prefs().getString("prefs_key_remote_config_download_url", null));
        // The rules file stores a download URL, and the upload URL left by the previous load is
        // removed rather than kept.
        assertFalse(prefs().contains("prefs_key_remote_config_upload_url"));
    }
}
