/*
 * Builds a RemoteConfig from a JSON settings file bundled with the app, whose name is read from
 * manifest metadata. initialize must run first, since it records the file name and the
 * test-environment flag that loadConfig then hands to JsonConfigHelper.readConfigFile. loadConfig
 * reads the file once, persists the session end delay (and, in the integration environment, the
 * integration URLs) to the PREFS_AUTO_PILOT preferences, then parses triggers, custom audience
 * properties, app events, local test sets and topics into the result. Local test sets are parsed
 * top-down: set, then group, then cases and audience conditions, then operands. Most missing or
 * malformed sections fall back to empty collections, zero or default operators rather than failing
 * the load.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.autopilot.base.ConfigServiceBase;
import app.autopilot.model.CustomAudience;
import data.PropertyDefinition;
import app.autopilot.model.RemoteConfig;
import app.autopilot.model.TestSets;
import app.autopilot.model.TriggerConfig;
import app.autopilot.model.TriggerInterval;
import topic.TopicConfig;
import core.Logger;
import app.config.AppUtils;
import app.config.ConfigParseUtils;
import app.config.JsonConfigHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigServiceImpl extends ConfigServiceBase {
    /**
     * Name of the bundled settings file, taken from manifest metadata in initialize; it stays null
     * until then.
     */
    private String sdkConfigFileName;
    /**
     * Passed to readConfigFile with the file name; false unless the manifest sets the
     * IsTestEnvironment entry to true.
     */
    private boolean isTestEnvironment = false;

    @Override
    public boolean initialize() {
        // Caches the context in the private field so loadDefaultConfig can pass it to
        // readConfigFile.
        this.context = getContext();
        sdkConfigFileName = AppUtils.getMetaData(getContext()).getString("com.wisdom.alliance.SDKConfigFileName");

        // TextUtils.isEmpty covers both an absent entry (null) and an empty string; either makes
        // initialize return false before the test flag is read.
        if (TextUtils.isEmpty(sdkConfigFileName)) {
            Logger.error( TAG +
                    "com.wisdom.alliance.SDKConfigFileName is not defined in AndroidManifest.xml");
            return false;
        }

        isTestEnvironment =
                AppUtils.getMetaData(getContext()).getBoolean("com.wisdom.alliance.IsTestEnvironment", false);

        return true;
    }

    @Override
    @NonNull
    public RemoteConfig loadConfig() {
        // A null result means no settings object was obtained; the early return then gives a
        // RemoteConfig with null values except the app-event and topic lists, which are empty, so
        // callers still get a non-null object.
        JsonObject defaultConfig = loadDefaultConfig(sdkConfigFileName);

        if (defaultConfig == null) {
            return new RemoteConfig(null, null, null, null, null, Collections.emptyList(), null, Collections.emptyList());
        }

        // Only in the integration environment are the integration download and upload URLs copied
        // from the file into preferences; elsewhere the stored URLs are left as they were.
        if (AppUtils.isIntegrationEnv(getContext())) {
            saveRemoteUrls(defaultConfig);
        }

        Integer autopilotId = JsonConfigHelper.getInteger(defaultConfig, "autopilot_id");
        String appKey = JsonConfigHelper.getString(defaultConfig, "app_key");
        String jsonId = JsonConfigHelper.getString(defaultConfig, "json_id");
        // Side effect: the delay from app_meta is written to, or removed from, preferences on
        // every load that obtains a settings object.
        saveSessionEndDelay(defaultConfig);

        // Arguments are positional and must stay in this order: id, app key, json id, triggers,
        // custom audience, app events, test sets, topics.
        return new RemoteConfig(
                autopilotId,
                appKey,
                jsonId,
                parseTriggerConfig(defaultConfig),
                parseCustomAudience(defaultConfig),
                parseAppEvents(defaultConfig),
                parseLocalTestSets(defaultConfig),
                ConfigParseUtils.parseTopics(defaultConfig)
        );
    }

    @Nullable
    private JsonObject loadDefaultConfig(@NonNull String fileName) {
        // Returns the parsed root object or null; a null is only logged here and handled by
        // loadConfig.
        JsonObject settingsJson = JsonConfigHelper.readConfigFile(this.context, fileName, isTestEnvironment);
        if (settingsJson == null) {
            Logger.error( TAG + "defaultConfig config parse failed!");
        }
        return settingsJson;
    }

    /**
     * Both local_testsets and local_testsets_order must be objects, otherwise the result is null
     * rather than an empty TestSets. A set is kept only when its value is an object and the order
     * object has an array under the same name; for example with sets A and B but order {"A":
     * ["g1", "g2"]}, only A appears in the map.
     */
    @Nullable
    private TestSets parseLocalTestSets(@NonNull JsonObject defaultConfig) {
        JsonObject localTestSetsJson =
                JsonConfigHelper.getObject(
                        defaultConfig,
                        "local_testsets");
        if (localTestSetsJson == null) {
            return null;
        }

        JsonObject localTestSetsOrder =
                JsonConfigHelper.getObject(
                        defaultConfig, "local_testsets_order");
        if (localTestSetsOrder == null) {
            return null;
        }

        Map<String, TestSets.TestSet> testSetMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : localTestSetsJson.entrySet()) {
            String testSetName = entry.getKey();
            JsonObject testSetJson = JsonConfigHelper.asObject(entry.getValue());
            if (testSetJson == null) {
                continue;
            }

            JsonArray orderArray = JsonConfigHelper.getArray(localTestSetsOrder, testSetName);
            if (orderArray == null) {
                continue;
            }

            testSetMap.put(testSetName, parseTestSet(testSetName, testSetJson, orderArray));
        }
        return new TestSets(testSetMap);
    }

    @NonNull
    private TestSets.TestSet parseTestSet(
            @NonNull String testSetName,
            @NonNull JsonObject testSetJson,
            @NonNull JsonArray orderArray) {
        // Non-object group entries are skipped; each remaining group is keyed by its JSON name.
        HashMap<String, TestSets.TestGroup> testGroupMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : testSetJson.entrySet()) {
            JsonObject testGroupJson = JsonConfigHelper.asObject(entry.getValue());
            if (testGroupJson == null) {
                continue;
            }

            String testGroupName = entry.getKey();
            testGroupMap.put(testGroupName, parseTestGroup(testSetName, testGroupName, testGroupJson));
        }

        // The order list comes straight from the order array with empty entries dropped; it is not
        // checked against the group names in the map.
        return new TestSets.TestSet(testSetName, testGroupMap, parseStringArray(orderArray));
    }

    @NonNull
    private TestSets.TestGroup parseTestGroup(
            @NonNull String testSetName, @NonNull String testGroupName, @NonNull JsonObject testGroupJson) {
        // A missing cases array is treated as empty, so the group still exists with no cases;
        // non-object case entries are skipped.
        JsonArray casesArray = JsonConfigHelper.getArray(testGroupJson, "cases");
        if (casesArray == null) {
            casesArray = new JsonArray();
        }

        ArrayList<TopicConfig> cases = new ArrayList<>();
        for (JsonElement caseElement : casesArray) {
            JsonObject caseJson = JsonConfigHelper.asObject(caseElement);
            if (caseJson == null) {
                continue;
            }
            // Cases are parsed with the set name, not the group name.
            cases.add(ConfigParseUtils.parseCase(testSetName, caseJson));
        }

        // An absent ratio becomes 0 and an absent audience an empty object, so every group gets a
        // non-null ratio and audience.
        Integer maxTestUserRate =
                JsonConfigHelper.getInteger(testGroupJson, "max_test_user_ratio");
        if (maxTestUserRate == null) {
            maxTestUserRate = 0;
        }

        JsonObject audienceJson =
                JsonConfigHelper.getObject(testGroupJson, "audience");
        if (audienceJson == null) {
            audienceJson = new JsonObject();
        }

        return new TestSets.TestGroup(
                testGroupName, maxTestUserRate, cases, parseAudienceMap(audienceJson));
    }

    @NonNull
    private TestSets.Audience parseAudienceMap(@NonNull JsonObject audienceJson) {
        // Unlike groups, non-object condition entries are not skipped: they become empty objects
        // and so still yield a Condition, which ends up AND with no operands.
        Map<String, TestSets.Audience.Condition> testConditionMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : audienceJson.entrySet()) {
            JsonObject testConditionJson = JsonConfigHelper.asObject(entry.getValue());
            if (testConditionJson == null) {
                testConditionJson = new JsonObject();
            }
            String testConditionName = entry.getKey();
            testConditionMap.put(testConditionName,
                                 parseTestCondition(testConditionName, testConditionJson));
        }
        return new TestSets.Audience(testConditionMap);
    }

    @NonNull
    private TestSets.Audience.Condition parseTestCondition(
            @NonNull String testConditionName, @NonNull JsonObject testConditionJson) {
        // operation may be null; parseLogicOperator compares with "or".equals, so null gives AND.
        String operation = JsonConfigHelper.getString(testConditionJson, "operation");
        JsonArray valuesJson = JsonConfigHelper.getArray(testConditionJson, "values");
        if (valuesJson == null) {
            valuesJson = new JsonArray();
        }

        ArrayList<TestSets.Audience.Condition.Operand> operandArray = new ArrayList<>();
        for (JsonElement element : valuesJson) {
            JsonObject operandJson = JsonConfigHelper.asObject(element);
            // A non-object operand becomes an empty object, which parseOperand turns into an EQUAL
            // operand over the default value.
            if (operandJson == null) {
                operandJson = new JsonObject();
            }

            operandArray.add(parseOperand(operandJson));
        }

        return new TestSets.Audience.Condition(
                testConditionName, parseLogicOperator(operation), operandArray);
    }

    @NonNull
    private TestSets.Audience.Condition.Operand parseOperand(@NonNull JsonObject operandJson) {
        // A missing op reaches parseOperator as null and maps to EQUAL.
        TestSets.Audience.Operator operator = parseOperator(JsonConfigHelper.getString(operandJson, "op"));

        // A missing "value", or a lookup that throws, keeps this empty-string value.
        JsonElement value = new JsonPrimitive("");

        try {
            value = operandJson.has("value") ? operandJson.get("value") : value;
        } catch (Exception e) {
        }

        // Operand type follows the JSON shape: an array gives a list of each element passed
        // through asString, a string gives a String, a number gives an Integer, and anything else
        // (boolean, JSON null, object) falls to an empty String.
        if (value.isJsonArray()) {
            ArrayList<Object> valueArray = new ArrayList<>();
            for (JsonElement element : value.getAsJsonArray()) {
                valueArray.add(
                        JsonConfigHelper.asString(element));
            }
            return new TestSets.Audience.Condition.Operand<ArrayList<Object>>(operator, valueArray);
        }

        if (value.isJsonPrimitive()) {
            JsonPrimitive valuePrimitiveJson = value.getAsJsonPrimitive();
            if (valuePrimitiveJson.isString()) {
                String stringValue =
                        JsonConfigHelper.asString(value);
                return new TestSets.Audience.Condition.Operand<String>(
                        operator, stringValue);
            } else if (valuePrimitiveJson.isNumber()) {
                Integer intValue =
                        JsonConfigHelper.asInteger(value);
                // asInteger may yield null; such numbers are stored as 0 rather than dropping the
                // operand.
                if (intValue == null) {
                    intValue = 0;
                }
                return new TestSets.Audience.Condition.Operand<Integer>(operator, intValue);
            }
        }

        return new TestSets.Audience.Condition.Operand<String>(operator, "");
    }

    @NonNull
    private TestSets.Audience.LogicOperator parseLogicOperator(@NonNull String operation) {
        // Only the exact lowercase "or" selects OR; "OR", null or any other text gives AND.
        if ("or".equals(operation)) {
            return TestSets.Audience.LogicOperator.OR;
        }
        return TestSets.Audience.LogicOperator.AND;
    }

    @NonNull
    private TestSets.Audience.Operator parseOperator(@NonNull String op) {
        // A null op is mapped to the empty string so the switch does not throw. Codes are
        // case-sensitive and unknown ones default to EQUAL: "gt" gives GREATER_THAN but "GT" or
        // "eq" gives EQUAL.
        switch (op != null ? op : "") {
            case "ne":
                return TestSets.Audience.Operator.NOT_EQUAL;
            case "gt":
                return TestSets.Audience.Operator.GREATER_THAN;
            case "ge":
                return TestSets.Audience.Operator.GREATER_OR_EQUAL;
            case "lt":
                return TestSets.Audience.Operator.LESS_THAN;
            case "le":
                return TestSets.Audience.Operator.LESS_OR_EQUAL;
            case "in":
                return TestSets.Audience.Operator.IN;
            case "ni":
                return TestSets.Audience.Operator.NOT_IN;
            default:
                return TestSets.Audience.Operator.EQUAL;
        }
    }

    @NonNull
    private CustomAudience parseCustomAudience(@NonNull JsonObject defaultConfig) {
        List<PropertyDefinition> properties = new ArrayList<>();
        JsonArray customAudienceJson =
                JsonConfigHelper.getArray(defaultConfig, "custom_audience_properties");
        // No custom_audience_properties array yields an empty property list, not null.
        if (customAudienceJson == null) {
            return new CustomAudience(properties);
        }

        for (JsonElement propertyDefElem : customAudienceJson) {
            JsonObject propertyDefJson = JsonConfigHelper.asObject(propertyDefElem);

            String fieldName = JsonConfigHelper.getString(propertyDefJson, "field");
            String contentTypeString = JsonConfigHelper.getString(propertyDefJson, "content_type");
            PropertyDefinition.ContentType contentType;
            // Any content_type other than number, boolean or level, including none, is treated as
            // STRING.
            switch (contentTypeString != null ? contentTypeString : "") {
                case "number":
                    contentType = PropertyDefinition.ContentType.NUMBER; break;
                case "boolean":
                    contentType = PropertyDefinition.ContentType.BOOLEAN; break;
                case "level":
                    contentType = PropertyDefinition.ContentType.LEVEL; break;
                default:
                    contentType = PropertyDefinition.ContentType.STRING; break;
            }

            JsonArray selectValuesJson = JsonConfigHelper.getArray(propertyDefJson, "select_value");
            List<PropertyDefinition.SelectValue> selectValueList = new ArrayList<>();
            if (selectValuesJson != null)  {
                for (JsonElement selectValueElem : selectValuesJson) {
                    JsonObject selectValueJson =  JsonConfigHelper.asObject(selectValueElem);
                    String key =
                            JsonConfigHelper.getString(selectValueJson, "key");
                    // Select values with a null or empty key are dropped; a property with no valid
                    // ones keeps an empty list.
                    if (!TextUtils.isEmpty(key)) {
                        selectValueList.add(new PropertyDefinition.SelectValue(key));
                    }
                }
            }

            // Entries are added in array order with no duplicate check on the field name.
            properties.add(new PropertyDefinition(fieldName, contentType, selectValueList));
        }

        return new CustomAudience(properties);
    }

    /**
     * Reads app_meta.remote_config_trigger_interval_secs and maps its cus_audience, connectivity
     * and timer entries, in that order, into one TriggerInterval.
     */
    @NonNull
    private TriggerConfig parseTriggerConfig(@NonNull JsonObject defaultConfig) {
        JsonObject appMetaJson = JsonConfigHelper.getObject(defaultConfig, "app_meta");
        JsonObject intervalsJson =
                JsonConfigHelper.getObject(appMetaJson,
                        "remote_config_trigger_interval_secs");
        TriggerInterval triggerInterval =
                new TriggerInterval(JsonConfigHelper.getInteger(intervalsJson, "cus_audience"),
                        JsonConfigHelper.getInteger(intervalsJson, "connectivity"),
                        JsonConfigHelper.getInteger(intervalsJson, "timer"));
        return new TriggerConfig(triggerInterval);
    }

    @NonNull
    private List<String> parseAppEvents(@NonNull JsonObject defaultConfig) {
        List<String> appEvents = new ArrayList<>();
        JsonArray appEventsArray = JsonConfigHelper.getArray(defaultConfig, "app_events");
        if (appEventsArray == null) {
            return appEvents;
        }

        // Each entry contributes its name in array order; no filtering or de-duplication is done
        // here, unlike parseStringArray.
        for (JsonElement appEvent : appEventsArray) {
            JsonObject objJson = JsonConfigHelper.asObject(appEvent);
            String name = JsonConfigHelper.getString(objJson, "name");
            appEvents.add(name);
        }
        return appEvents;
    }

    private void saveSessionEndDelay(JsonObject defaultConfigJson) {
        JsonObject appMetaJson = JsonConfigHelper.getObject(defaultConfigJson, "app_meta");
        Integer delay = JsonConfigHelper.getInteger(appMetaJson, "session_end_delay");
        // A present delay is stored; an absent one removes the key, so a value from an earlier
        // file does not linger.
        if (delay != null) {
            getPreferences().edit().putInt("prefs_key_session_end_delay", delay).apply();
        } else {
            getPreferences().edit().remove("prefs_key_session_end_delay").apply();
        }
    }

    private void saveRemoteUrls(@NonNull JsonObject defaultConfig) {
        String downloadUrl =
                JsonConfigHelper.getString(defaultConfig, "integration_get_url");
        String uploadUrl =
                JsonConfigHelper.getString(defaultConfig, "integration_submit_url");
        // One editor and one apply commit both URL changes together; an empty or missing URL
        // removes its key instead of storing an empty string.
        SharedPreferences.Editor editor = getPreferences().edit();

        if (TextUtils.isEmpty(downloadUrl)) {
            editor.remove("prefs_key_remote_config_download_url");
        } else {
            editor.putString("prefs_key_remote_config_download_url",
                             downloadUrl);
        }

        if (TextUtils.isEmpty(uploadUrl)) {
            editor.remove("prefs_key_remote_config_upload_url");
        } else {
            editor.putString("prefs_key_remote_config_upload_url", uploadUrl);
        }

        editor.apply();
    }

    @NonNull
    private List<String> parseStringArray(@NonNull JsonArray array) {
        List<String> strArray = new ArrayList<>();
        // Entries that are null or empty after getStringAt are skipped, so ["g1", "", "g2"] gives
        // [g1, g2].
        for (int i = 0; i < array.size(); i++) {
            String str = JsonConfigHelper.getStringAt(array, i);
            if (!TextUtils.isEmpty(str)) {
                strArray.add(str);
            }
        }
        return strArray;
    }

    private SharedPreferences getPreferences() {
        // Uses the fixed PREFS_AUTO_PILOT file with no app-key suffix;
        // SharedPreferencesConfigStore opens the same file only when the app key is empty.
        return getContext()
                .getSharedPreferences("PREFS_AUTO_PILOT",
                        Context.MODE_PRIVATE);
    }

    /**
     * Set in initialize and read by loadDefaultConfig; other methods call getContext directly.
     */
    private Context context;
    private static final String TAG = "AP_LocalConfigServiceImpl";
}
