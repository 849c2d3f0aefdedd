/*
 * Converts events, sampling config, topic cases, variations, parameter sets and user properties to
 * and from JSON text with Gson, reading fields through JsonConfigHelper. Each kind of data has a
 * parser that fills defaults or drops entries it cannot read. Many parsers have a matching writer
 * that uses the same keys, so a stored string can be parsed back. Several formats nest JSON inside
 * string values: config events, property map entries, and user properties or IMEI info inside
 * typed values. Their parsers unwrap and parse those strings again. The class keeps no state, so
 * its methods can be called in any order.
 */
package app.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import builder.EventBuilder;
import cases.CaseKind;
import cases.CaseRef;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wisdom.alliance.base.data.topic.x.Member;
import com.wisdom.alliance.base.data.topic.x.MembersValue;
import com.wisdom.alliance.base.data.topic.x.ResourceType;
import com.wisdom.alliance.base.data.topic.x.ResourceValue;
import event.Event;
import event.FlushReason;
import core.Logger;
import model.AppConfig;
import model.ImeiInfo;
import property.PropertyMap;
import property.UserProperties;
import data.ConfigData;
import data.PropertyDefinition;
import topic.CaseType;
import topic.Param;
import topic.ParamSet;
import topic.TagType;
import topic.TopicConfig;
import types.ValueType;
import variation.Variation;
import variation.VariationStrategy;
import variation.VariationValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and there are no fields. The parse and write pairs share their key names,
 * so a key renamed in one half must be renamed in the other or stored strings stop reading back.
 */
public class ConfigParseUtils {

    /**
     * The row id and the source come in as arguments. Neither is stored in the JSON itself.
     */
    @Nullable
    public static Event parseEvent(@Nullable Long rowId, @NonNull String jsonString, @NonNull String source) {
        // When the helper yields no JSON object, the method returns null instead of an event.
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        if (json == null)
            return null;
        String name = JsonConfigHelper.getString(json, "name");
        String id = JsonConfigHelper.getString(json, "id");
        String sid = JsonConfigHelper.getString(json, "sid");
        Double val = JsonConfigHelper.getDouble(json, "val");
        Long ts = JsonConfigHelper.getLong(json, "ts");
        // needToFix defaults to false when absent, which matches eventToJson, since it writes the
        // key only when the flag is true.
        Boolean needToFix = JsonConfigHelper.getBoolean(json, "needToFix");
        if (needToFix == null)
            needToFix = Boolean.FALSE;
        // The shape of "data" picks the case kind. No data gives a MULTIPLE event with no cases. A
        // "topic_id" key gives a SINGLE case in the long key form, and a "tp_id" key gives a
        // SINGLE case in the short form that eventToJson writes. Anything else is read as a
        // MULTIPLE list. "topic_id" is checked first, so an object holding both key sets is read
        // in the long form.
        JsonObject data = JsonConfigHelper.getObject(json, "data");
        EventBuilder eventBuilder;
        if (data == null) {
            eventBuilder = new EventBuilder(name, CaseKind.MULTIPLE);
        } else if (data.has("topic_id")) {
            eventBuilder = new EventBuilder(name, CaseKind.SINGLE);
            String topicId = JsonConfigHelper.getString(data, "topic_id");
            String caseId = JsonConfigHelper.getString(data, "case_id");
            String topicType = JsonConfigHelper.getString(data, "topic_type");
            eventBuilder.addCase(new CaseRef(topicId, caseId, parseTopicType(topicType)));
        } else if (data.has("tp_id")) {
            eventBuilder = new EventBuilder(name, CaseKind.SINGLE);
            String topicId = JsonConfigHelper.getString(data, "tp_id");
            String caseId = JsonConfigHelper.getString(data, "ca_id");
            String topicType = JsonConfigHelper.getString(data, "tp_type");
            eventBuilder.addCase(new CaseRef(topicId, caseId, parseTopicType(topicType)));
        } else {
            eventBuilder = new EventBuilder(name, CaseKind.MULTIPLE);
            // "cases" and "tp_types" are parallel arrays matched by index. For example, cases
            // ["a","b"] with tp_types ["life_time"] gives a with LIFE_TIME, and b with a null type
            // plus a logged error. With no tp_types at all, every case gets a null type and
            // nothing is logged. Extra entries in tp_types are ignored.
            JsonArray cases = JsonConfigHelper.getArray(data, "cases");
            JsonArray topicTypes = JsonConfigHelper.getArray(data, "tp_types");
            if (cases != null) {
                int size = cases.size();
                for (int i = 0; i < size; i++) {
                    String caseId = JsonConfigHelper.asString(cases.get(i));
                    TagType topicType;
                    if (topicTypes != null) {
                        if (topicTypes.size() > i) {
                            topicType = parseTopicType(JsonConfigHelper.asString(topicTypes.get(i)));
                        } else {
                            Logger.error("AP_ConfigParseUtils fromJson cases.length does not equal topicTypes.length \ncases: "
                                    + cases.toString() + "\ntopicTypes: " + topicTypes.toString());
                            topicType = null;
                        }
                    } else {
                        topicType = null;
                    }
                    // Multi-case refs carry no topic id, because the multiple form stores only
                    // case ids and their types.
                    eventBuilder.addCase(new CaseRef(null, caseId, topicType));
                }
            }
        }
        // The row id is set only when one is supplied, so events parsed without one keep the
        // builder's default; the Long is passed on as an int.
        if (rowId != null)
            eventBuilder.setRowId(rowId.intValue());
        // A missing timestamp becomes 0. The id, session id and value go to the builder as read
        // and may be null.
        return eventBuilder.setId(id)
                .setNeedToFix(needToFix)
                .setSessionId(sid)
                .setValue(val)
                .setTimestamp(ts == null ? 0L : ts.longValue())
                .setSource(source)
                .build();
    }

    /**
     * Writes the short-key form that parseEvent reads back. "sid" is written only when non-empty,
     * "val" only when non-null, "needToFix" only when true, and a "data" object is always added
     * even if empty. Parsing this output restores the same fields, except that an empty "data"
     * object is read back as a MULTIPLE event with no cases.
     */
    @NonNull
    public static String eventToJson(@NonNull Event paramEvent) {
        JsonObject json = new JsonObject();
        json.addProperty("id", paramEvent.getId());
        json.addProperty("name", paramEvent.getName());
        json.addProperty("ts", paramEvent.getTimestamp());
        if (!TextUtils.isEmpty(paramEvent.getSessionId()))
            json.addProperty("sid", paramEvent.getSessionId());
        if (paramEvent.getValue() != null)
            json.addProperty("val", paramEvent.getValue());
        if (paramEvent.isNeedToFix())
            json.addProperty("needToFix", Boolean.TRUE);
        addDataField(paramEvent, json);
        return json.toString();
    }

    /**
     * Returns null for an empty string, or when either "appEvents" or "topicEvents" is not an
     * object; both must be present even if empty. Each value under them is itself a JSON string
     * written by sampleEventToJson or topicEventsToJson, so it is unwrapped with asString and
     * parsed a second time.
     */
    @Nullable
    public static ConfigData parseConfig(@NonNull String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        JsonObject appEvents = JsonConfigHelper.getObject(json, "appEvents");
        JsonObject topicEvents = JsonConfigHelper.getObject(json, "topicEvents");
        if (appEvents != null && topicEvents != null) {
            // isSampleEventDefault falls back to false when the key is missing.
            Boolean sampleEventDefault = JsonConfigHelper.getBoolean(json, "isSampleEventDefault");
            if (sampleEventDefault == null)
                sampleEventDefault = Boolean.FALSE;
            Map appEventMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : appEvents.entrySet()) {
                String sampleEventJson = JsonConfigHelper.asString(entry.getValue());
                ConfigData.SampleEvent sampleEvent = parseEventStatus(sampleEventJson);
                // An entry whose nested JSON lacks an event name or sample flag is dropped rather
                // than failing the whole config. Entries are keyed by the outer object's key, not
                // by the event name inside.
                if (sampleEvent != null)
                    appEventMap.put(entry.getKey(), sampleEvent);
            }
            Map topicEventMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : topicEvents.entrySet()) {
                String topicEventJson = JsonConfigHelper.asString(entry.getValue());
                ConfigData.TopicEvent topicEvent = parseTopicStatus(topicEventJson);
                // A topic entry without a "topicEventStatus" object is dropped in the same way,
                // and the others are kept.
                if (topicEvent != null)
                    topicEventMap.put(entry.getKey(), topicEvent);
            }
            return new ConfigData(appEventMap, topicEventMap, sampleEventDefault);
        }
        return null;
    }

    /**
     * Each sample and topic event is serialized to its own JSON string and stored as a string
     * property, so the output is JSON containing escaped JSON; parseConfig reverses this. Map keys
     * are written as they stand, so a key and the event name nested under it can differ.
     */
    @NonNull
    public static String configToJson(@NonNull ConfigData paramConfigData) {
        JsonObject json = new JsonObject();
        JsonObject appEvents = new JsonObject();
        JsonObject topicEvents = new JsonObject();
        for (Map.Entry<String, ConfigData.SampleEvent> entry : paramConfigData.getAppEvents().entrySet())
            appEvents.addProperty(entry.getKey(), sampleEventToJson(entry.getValue()));
        for (Map.Entry<String, ConfigData.TopicEvent> entry : paramConfigData.getTopicEvents().entrySet())
            topicEvents.addProperty(entry.getKey(), topicEventsToJson(entry.getValue()));
        json.add("appEvents", appEvents);
        json.add("topicEvents", topicEvents);
        json.addProperty("isSampleEventDefault", paramConfigData.isSampleEventDefault());
        return json.toString();
    }

    /**
     * Maps six flush reasons to their wire names, and any other value, including null, yields
     * null. Calling equals on the constant rather than on the argument keeps a null argument from
     * throwing.
     */
    @Nullable
    public static String flushReasonName(@Nullable FlushReason paramFlushReason) {
        if (FlushReason.STORAGE_20.equals(paramFlushReason))
            return "storage_20";
        if (FlushReason.SESSION_END.equals(paramFlushReason))
            return "session_end";
        if (FlushReason.ENTER_BACKGROUND.equals(paramFlushReason))
            return "enter_bg";
        if (FlushReason.SDK_INIT.equals(paramFlushReason))
            return "sdk_init";
        if (FlushReason.INITIAL_COMPLETED.equals(paramFlushReason))
            return "initial_completed";
        if (FlushReason.FREQUENT_EVENTS.equals(paramFlushReason))
            return "frequent_events";
        return null;
    }

    /**
     * Produces the nested string for one sample event, using the "event_name" and "isSampleEvent"
     * keys that parseEventStatus requires.
     */
    @NonNull
    private static String sampleEventToJson(@NonNull ConfigData.SampleEvent paramSampleEvent) {
        JsonObject json = new JsonObject();
        json.addProperty("event_name", paramSampleEvent.getEventName());
        json.addProperty("isSampleEvent", paramSampleEvent.isSampleEvent());
        return json.toString();
    }

    /**
     * Nests twice. Each entry of the topic's status map becomes a sample-event JSON string inside
     * "topicEventStatus", and the whole object is returned as a string again for configToJson to
     * store.
     */
    @NonNull
    private static String topicEventsToJson(@NonNull ConfigData.TopicEvent paramTopicEvent) {
        JsonObject json = new JsonObject();
        json.addProperty("topicId", paramTopicEvent.getTopicId());
        JsonObject eventStatus = new JsonObject();
        for (Map.Entry<String, ConfigData.SampleEvent> entry : paramTopicEvent.getEventStatus().entrySet())
            eventStatus.addProperty(entry.getKey(), sampleEventToJson(entry.getValue()));
        json.add("topicEventStatus", eventStatus);
        return json.toString();
    }

    /**
     * Returns null unless the name is non-empty and the flag is present. A false flag is kept;
     * only a missing one rejects the entry.
     */
    @Nullable
    private static ConfigData.SampleEvent parseEventStatus(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        String eventName = JsonConfigHelper.getString(json, "event_name");
        Boolean isSampleEvent = JsonConfigHelper.getBoolean(json, "isSampleEvent");
        if (TextUtils.isEmpty(eventName) || isSampleEvent == null)
            return null;
        return new ConfigData.SampleEvent(eventName, isSampleEvent);
    }

    /**
     * Requires a "topicEventStatus" object and returns null without it, but accepts a missing
     * topicId, which then stays null. Status entries that fail parseEventStatus are dropped one by
     * one, so a topic can end up with an empty map.
     */
    @Nullable
    private static ConfigData.TopicEvent parseTopicStatus(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        String topicId = JsonConfigHelper.getString(json, "topicId");
        Map eventStatus = new HashMap<>();
        JsonObject statusJson = JsonConfigHelper.getObject(json, "topicEventStatus");
        if (statusJson == null)
            return null;
        for (Map.Entry<String, JsonElement> entry : statusJson.entrySet()) {
            String sampleEventJson = JsonConfigHelper.asString(entry.getValue());
            ConfigData.SampleEvent sampleEvent = parseEventStatus(sampleEventJson);
            if (sampleEvent != null)
                eventStatus.put(entry.getKey(), sampleEvent);
        }
        return new ConfigData.TopicEvent(topicId, eventStatus);
    }

    /**
     * Delegates both the parsing and the field mapping to JsonConfigHelper. parseTypedValue treats
     * a null result here as an unreadable typed value.
     */
    @Nullable
    public static ImeiInfo parseImeiInfo(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        return JsonConfigHelper.toImeiInfo(json);
    }

    @NonNull
    public static String imeiInfoToJson(@NonNull ImeiInfo paramImeiInfo) {
        // When the helper gives no element, the result is an empty string rather than null.
        JsonElement element = JsonConfigHelper.imeiInfoToJson(paramImeiInfo);
        if (element != null)
            return element.toString();
        return "";
    }

    /**
     * Writes only the short keys. For a SINGLE event only the first case ref is written, and its
     * empty fields are left out. For MULTIPLE, refs without a case id are skipped together with
     * their type, so "cases" and "tp_types" stay aligned by index; both arrays are omitted when no
     * ref has a case id.
     */
    private static void addDataField(@NonNull Event paramEvent, @NonNull JsonObject eventJson) {
        JsonObject data = new JsonObject();
        List<CaseRef> list = paramEvent.getCases();
        CaseKind caseKind = paramEvent.getCaseKind();
        if (CaseKind.SINGLE.equals(caseKind)) {
            if (list.size() > 0) {
                CaseRef caseRef = list.get(0);
                putIfNotEmpty(data, "tp_id", caseRef.getTopicId());
                // A NONE or null topic type names to an empty string, so putIfNotEmpty omits
                // "tp_type", and parseTopicType later maps the missing key to NONE.
                putIfNotEmpty(data, "tp_type", topicTypeName(caseRef.getTopicType()));
                putIfNotEmpty(data, "ca_id", caseRef.getCaseId());
            }
        } else if (CaseKind.MULTIPLE.equals(caseKind) && list.size() > 0) {
            ArrayList<String> caseIds = new ArrayList<>();
            ArrayList<String> topicTypes = new ArrayList<>();
            for (CaseRef caseRef : list) {
                if (!TextUtils.isEmpty(caseRef.getCaseId())) {
                    caseIds.add(caseRef.getCaseId());
                    // Here an empty name is kept in the array as "" to preserve index alignment.
                    // On reading it maps to NONE, so a null type written this way comes back as
                    // NONE.
                    topicTypes.add(topicTypeName(caseRef.getTopicType()));
                }
            }
            if (caseIds.size() > 0) {
                data.add("cases", JsonConfigHelper.toJsonArray(caseIds));
                data.add("tp_types", JsonConfigHelper.toJsonArray(topicTypes));
            }
        }
        eventJson.add("data", data);
    }

    /**
     * Null and empty strings are both skipped, so absent and empty values cannot be told apart
     * after a round trip.
     */
    private static void putIfNotEmpty(@NonNull JsonObject json, @NonNull String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value))
            json.addProperty(key, value);
    }

    /**
     * topicId is the topic key from parseTopics. case_id wins, and config_id is used only when
     * case_id is missing or empty.
     */
    @NonNull
    public static TopicConfig parseCase(@NonNull String topicId, @NonNull JsonObject caseJson) {
        String caseId = JsonConfigHelper.getString(caseJson, "case_id");
        String configId = TextUtils.isEmpty(caseId) ? JsonConfigHelper.getString(caseJson, "config_id") : caseId;
        // Unknown or missing topic types become NONE.
        TagType tagType = parseTopicType(JsonConfigHelper.getString(caseJson, "topic_type"));
        // Without a "params" object, the topic config gets a null ParamSet rather than an empty
        // one, so callers must allow for null.
        JsonObject params = JsonConfigHelper.getObject(caseJson, "params");
        ParamSet paramSet;
        if (params != null) {
            // A missing "ver" becomes version 0.
            Integer version = JsonConfigHelper.getInteger(params, "ver");
            if (version == null)
                version = 0;
            JsonArray paramKeys = JsonConfigHelper.getArray(params, "param_keys");
            HashMap<String, Param> hashMap = new HashMap<>();
            // Each param_keys entry needs an integer "index" and a non-empty "name", and other
            // entries are skipped. The map is keyed by name, so a duplicate keeps the last index:
            // two entries named x with indexes 1 then 4 leave x mapped to 4.
            if (paramKeys != null)
                for (JsonElement element : paramKeys) {
                    JsonObject paramJson = JsonConfigHelper.asObject(element);
                    Integer index = JsonConfigHelper.getInteger(paramJson, "index");
                    String name = JsonConfigHelper.getString(paramJson, "name");
                    if (index != null && !TextUtils.isEmpty(name))
                        hashMap.put(name, new Param(name, index));
                }
            paramSet = new ParamSet(version, hashMap);
        } else {
            paramSet = null;
        }
        // parseVariationList drops variations it cannot read, so this list holds only usable
        // variations.
        List<Variation<?>> list = parseVariationList(JsonConfigHelper.getObject(caseJson, "variations"));
        List<String> appEvents = parseAppEvents(caseJson);
        List<String> events = parseEvents(caseJson);
        // Missing or unknown case types default to RULE.
        CaseType caseType = parseCaseType(JsonConfigHelper.getString(caseJson, "case_type"));
        return new TopicConfig(topicId, configId, tagType, paramSet, list, events, appEvents, caseType);
    }

    /**
     * Only "abtest" and "text_rtot" are recognised. Null, empty and any other string give RULE,
     * which caseTypeName writes back as "rule", so unknown names become "rule" on the next write.
     */
    @NonNull
    public static CaseType parseCaseType(String name) {
        switch (name != null ? name : "") {
            case "abtest":
                return CaseType.ABTEST;
            case "text_rtot":
                return CaseType.TEXT_RTOT;
            default:
                return CaseType.RULE;
        }
    }

    /**
     * Any value other than TEXT_RTOT and ABTEST, null included, yields "rule".
     */
    @NonNull
    public static String caseTypeName(CaseType paramCaseType) {
        if (CaseType.TEXT_RTOT.equals(paramCaseType))
            return "text_rtot";
        if (CaseType.ABTEST.equals(paramCaseType))
            return "abtest";
        return "rule";
    }

    /**
     * key becomes the variation's key. Returns null when the type is not one of the five
     * handled, or when the arrays it needs are missing.
     */
    @Nullable
    static Variation<?> parseVariation(@NonNull String key, @NonNull JsonObject variationJson) {
        // Only the exact string "random" selects RANDOM; a missing or different strategy falls
        // back to SOLE.
        VariationStrategy variationStrategy;
        if ("random".equals(JsonConfigHelper.getString(variationJson, "strategy"))) {
            variationStrategy = VariationStrategy.RANDOM;
        } else {
            variationStrategy = VariationStrategy.SOLE;
        }
        String type = JsonConfigHelper.getString(variationJson, "type");
        Variation<?> variation = null;
        // A missing or unrecognised type leaves the variation null, and so does a recognised type
        // whose "values" array is absent. An empty array still produces a variation with no
        // values.
        switch (type != null ? type : "") {
            case "double": {
                JsonArray values = JsonConfigHelper.getArray(variationJson, "values");
                if (values != null) {
                    ArrayList<Double> list = new ArrayList<>();
                    for (JsonElement element : values) {
                        // Each value sits in an object under "value". When the helper returns no
                        // number, the entry becomes 0.0, so the list keeps one element per array
                        // entry.
                        Double value = JsonConfigHelper.getDouble(JsonConfigHelper.asObject(element), "value");
                        if (value == null)
                            value = 0.0;
                        list.add(value);
                    }
                    variation = new Variation<>(key, list, variationStrategy);
                }
                break;
            }
            case "string": {
                JsonArray values = JsonConfigHelper.getArray(variationJson, "values");
                if (values != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (JsonElement element : values)
                        list.add(JsonConfigHelper.getString(JsonConfigHelper.asObject(element), "value"));
                    variation = new Variation<>(key, list, variationStrategy);
                }
                break;
            }
            // Struct items are objects keyed by member name, and "members_type" maps each name to
            // its type. For example, members_type {"w":"double","u":"url"} with an item
            // {"w":{"value":2},"u":{"value":"a.png"}} gives a MembersValue with w set to 2.0. In
            // the same item, u becomes a local resource whose path gets the resource folder
            // prefix.
            case "struct": {
                JsonArray values = JsonConfigHelper.getArray(variationJson, "values");
                JsonObject membersType = JsonConfigHelper.getObject(variationJson, "members_type");
                if (values != null && membersType != null) {
                    ArrayList<MembersValue> list = new ArrayList<>();
                    for (JsonElement element : values) {
                        JsonObject item = JsonConfigHelper.asObject(element);
                        // Non-object items are skipped, so the value list can be shorter than the
                        // JSON array.
                        if (item == null)
                            continue;
                        Map members = new HashMap<>();
                        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
                            // each member's type is declared under "members_type"
                            String memberType = JsonConfigHelper.getString(membersType, entry.getKey());
                            // A member whose name has no entry in "members_type", or whose type is
                            // unknown, is left out of that item's map.
                            switch (memberType != null ? memberType : "") {
                                case "double": {
                                    Double value = JsonConfigHelper.getDouble(JsonConfigHelper.asObject(entry.getValue()), "value");
                                    if (value == null)
                                        value = 0.0;
                                    members.put(entry.getKey(), new Member<>(entry.getKey(), value));
                                    break;
                                }
                                case "string":
                                    members.put(entry.getKey(), new Member<>(entry.getKey(),
                                            JsonConfigHelper.getString(JsonConfigHelper.asObject(entry.getValue()), "value")));
                                    break;
                                case "url":
                                    members.put(entry.getKey(), new Member<>(entry.getKey(),
                                            parseResourceValue(JsonConfigHelper.asObject(entry.getValue()))));
                                    break;
                                case "boolean": {
                                    Boolean value = JsonConfigHelper.getBoolean(JsonConfigHelper.asObject(entry.getValue()), "value");
                                    if (value == null)
                                        value = Boolean.FALSE;
                                    members.put(entry.getKey(), new Member<>(entry.getKey(), value));
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // An item is added even when none of its members were recognised, which
                        // gives an empty MembersValue.
                        list.add(new MembersValue(members));
                    }
                    variation = new Variation<>(key, list, variationStrategy);
                }
                break;
            }
            case "url": {
                JsonArray values = JsonConfigHelper.getArray(variationJson, "values");
                if (values != null) {
                    ArrayList<ResourceValue> list = new ArrayList<>();
                    for (JsonElement element : values)
                        list.add(parseResourceValue(JsonConfigHelper.asObject(element)));
                    variation = new Variation<>(key, list, variationStrategy);
                }
                break;
            }
            case "boolean": {
                JsonArray values = JsonConfigHelper.getArray(variationJson, "values");
                if (values != null) {
                    ArrayList<Boolean> list = new ArrayList<>();
                    for (JsonElement element : values) {
                        Boolean value = JsonConfigHelper.getBoolean(JsonConfigHelper.asObject(element), "value");
                        if (value == null)
                            value = Boolean.FALSE;
                        list.add(value);
                    }
                    variation = new Variation<>(key, list, variationStrategy);
                }
                break;
            }
            default:
                break;
        }
        return variation;
    }

    /**
     * An empty or unparseable string gives an empty map rather than null. Unlike
     * parseVariationList, a variation that parseVariation cannot read is still stored under its
     * key with a null value, so callers must check values; serializeVariations skips such nulls.
     */
    @NonNull
    public static Map<String, Variation<?>> parseVariationMap(String jsonString) {
        Map<String, Variation<?>> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(jsonString))
            return hashMap;
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        if (json == null)
            return hashMap;
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonObject variationJson = JsonConfigHelper.asObject(entry.getValue());
            if (variationJson == null)
                continue;
            String key = entry.getKey();
            hashMap.put(key, parseVariation(key, variationJson));
        }
        return hashMap;
    }

    /**
     * The value type is chosen from the first value alone, and every value is then cast to that
     * class, so a variation must hold values of a single type. With no values, only "strategy" is
     * written and no "type", and parseVariation reads that back as null.
     */
    @NonNull
    static JsonObject variationToJson(@NonNull Variation<?> paramVariation) {
        JsonObject json = new JsonObject();
        // SOLE, and any strategy other than RANDOM, is written as "sole".
        json.addProperty("strategy", VariationStrategy.RANDOM.equals(paramVariation.getStrategy()) ? "random" : "sole");
        VariationValues<?> variationValues = paramVariation.getValues();
        if (variationValues.size() <= 0)
            return json;
        Object object = variationValues.get(0);
        if (object instanceof String) {
            json.addProperty("type", "string");
            JsonArray array = new JsonArray();
            for (Object item : variationValues.getAll()) {
                JsonObject valueJson = new JsonObject();
                valueJson.addProperty("value", (String) item);
                array.add(valueJson);
            }
            json.add("values", array);
        } else if (object instanceof Double) {
            json.addProperty("type", "double");
            JsonArray array = new JsonArray();
            for (Object item : variationValues.getAll()) {
                JsonObject valueJson = new JsonObject();
                valueJson.addProperty("value", (Double) item);
                array.add(valueJson);
            }
            json.add("values", array);
        } else if (object instanceof Boolean) {
            json.addProperty("type", "boolean");
            JsonArray array = new JsonArray();
            for (Object item : variationValues.getAll()) {
                JsonObject valueJson = new JsonObject();
                valueJson.addProperty("value", (Boolean) item);
                array.add(valueJson);
            }
            json.add("values", array);
        } else if (object instanceof MembersValue) {
            json.addProperty("type", "struct");
            JsonArray array = new JsonArray();
            // members_type is shared across all items. If two items give the same member name
            // different value types, the type of the later item is the one written.
            JsonObject membersType = new JsonObject();
            for (Object item : variationValues.getAll()) {
                JsonObject itemJson = new JsonObject();
                for (Member member : ((MembersValue) item).getMembers().values()) {
                    Object value = member.getValue();
                    JsonObject valueJson = new JsonObject();
                    if (value instanceof String) {
                        membersType.addProperty(member.getName(), "string");
                        valueJson.addProperty("value", (String) value);
                    } else if (value instanceof Double) {
                        membersType.addProperty(member.getName(), "double");
                        valueJson.addProperty("value", (Double) value);
                    } else if (value instanceof Boolean) {
                        membersType.addProperty(member.getName(), "boolean");
                        valueJson.addProperty("value", (Boolean) value);
                    } else {
                        if (!(value instanceof ResourceValue))
                            continue;
                        membersType.addProperty(member.getName(), "url");
                        // The resource object takes the place of the plain value wrapper, carrying
                        // the value, checksum and type keys that parseResourceValue reads.
                        valueJson = resourceValueToJson((ResourceValue) value);
                    }
                    itemJson.add(member.getName(), valueJson);
                }
                array.add(itemJson);
            }
            json.add("values", array);
            json.add("members_type", membersType);
        } else if (object instanceof ResourceValue) {
            json.addProperty("type", "url");
            JsonArray array = new JsonArray();
            for (Object item : variationValues.getAll())
                array.add(resourceValueToJson((ResourceValue) item));
            json.add("values", array);
        }
        return json;
    }

    /**
     * Any type other than LOCAL is written as "remote".
     */
    @NonNull
    private static JsonObject resourceValueToJson(@NonNull ResourceValue paramResourceValue) {
        JsonObject json = new JsonObject();
        json.addProperty("value", paramResourceValue.getValue());
        json.addProperty("checksum", paramResourceValue.getChecksum());
        json.addProperty("type", paramResourceValue.getType().equals(ResourceType.LOCAL) ? "local" : "remote");
        return json;
    }

    /**
     * Only "remote" selects REMOTE; a missing or other type is LOCAL. For local values the folder
     * prefix is added unless it is already there, so a path written by resourceValueToJson is not
     * prefixed twice. "a.png" becomes the prefixed path, and reading that prefixed path again
     * leaves it unchanged.
     */
    @NonNull
    private static ResourceValue parseResourceValue(@Nullable JsonObject resourceJson) {
        String value = JsonConfigHelper.getString(resourceJson, "value");
        String checksum = JsonConfigHelper.getString(resourceJson, "checksum");
        ResourceType resourceType;
        if (TextUtils.equals(JsonConfigHelper.getString(resourceJson, "type"), "remote")) {
            resourceType = ResourceType.REMOTE;
        } else {
            resourceType = ResourceType.LOCAL;
        }
        // local resources are addressed relative to the bundled resource folder
        String path = resourceType.equals(ResourceType.LOCAL) && !TextUtils.isEmpty(value) && !value.startsWith("autopilot/resource/")
                ? "autopilot/resource/" + value : value;
        return new ResourceValue(path, checksum, resourceType);
    }

    /**
     * Each key under "topics" becomes the topic id of one TopicConfig, in the order the JSON
     * object yields its entries. A missing "topics" object gives an empty list.
     */
    @NonNull
    public static List<TopicConfig> parseTopics(@NonNull JsonObject configJson) {
        List<TopicConfig> arrayList = new ArrayList<>();
        JsonObject topics = JsonConfigHelper.getObject(configJson, "topics");
        if (topics == null)
            return arrayList;
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String topicId = entry.getKey();
            JsonObject topicJson = JsonConfigHelper.asObject(entry.getValue());
            if (topicJson == null)
                topicJson = new JsonObject();
            arrayList.add(parseCase(topicId, topicJson));
        }
        return arrayList;
    }

    /**
     * Unlike parseVariationMap, this drops entries that are not objects or cannot be parsed, so
     * the list holds no nulls. Each variation's key is its key in the "variations" object.
     */
    @NonNull
    private static List<Variation<?>> parseVariationList(@Nullable JsonObject variationsJson) {
        List<Variation<?>> arrayList = new ArrayList<>();
        if (variationsJson != null)
            for (Map.Entry<String, JsonElement> entry : variationsJson.entrySet()) {
                JsonObject variationJson = JsonConfigHelper.asObject(entry.getValue());
                if (variationJson == null)
                    continue;
                Variation<?> variation = parseVariation(entry.getKey(), variationJson);
                if (variation != null)
                    arrayList.add(variation);
            }
        return arrayList;
    }

    /**
     * Each element of "events" is an object whose "name" is collected, in array order. A missing
     * name is added as null rather than skipped.
     */
    @NonNull
    private static List<String> parseEvents(@NonNull JsonObject caseJson) {
        ArrayList<String> arrayList = new ArrayList<>();
        JsonArray events = JsonConfigHelper.getArray(caseJson, "events");
        if (events != null)
            for (JsonElement element : events)
                arrayList.add(JsonConfigHelper.getString(JsonConfigHelper.asObject(element), "name"));
        return arrayList;
    }

    /**
     * Uses the same element shape and null handling as parseEvents, but reads the "app_events"
     * array.
     */
    @NonNull
    private static List<String> parseAppEvents(@NonNull JsonObject caseJson) {
        ArrayList<String> arrayList = new ArrayList<>();
        JsonArray appEvents = JsonConfigHelper.getArray(caseJson, "app_events");
        if (appEvents != null)
            for (JsonElement element : appEvents)
                arrayList.add(JsonConfigHelper.getString(JsonConfigHelper.asObject(element), "name"));
        return arrayList;
    }

    /**
     * Null, empty and unknown names all give NONE. topicTypeName maps NONE and null back to an
     * empty string, which the event writers then omit or store as "".
     */
    @NonNull
    public static TagType parseTopicType(String name) {
        switch (name != null ? name : "") {
            case "life_time":
                return TagType.LIFE_TIME;
            case "local_life_time":
                return TagType.LOCAL_LIFE_TIME;
            default:
                return TagType.NONE;
        }
    }

    @NonNull
    public static String topicTypeName(TagType paramTopicType) {
        if (TagType.LIFE_TIME.equals(paramTopicType))
            return "life_time";
        if (TagType.LOCAL_LIFE_TIME.equals(paramTopicType))
            return "local_life_time";
        return "";
    }

    /**
     * This stored layout uses "VERSION" and a flat "PARAMS" object from name to index, unlike the
     * "ver" and "param_keys" list that parseCase reads; parseParams reads this layout. For
     * example, version 3 with x at index 1 gives {"VERSION":3,"PARAMS":{"x":1}}.
     */
    @NonNull
    public static String paramsToJson(ParamSet paramSet) {
        JsonObject json = new JsonObject();
        json.addProperty("VERSION", paramSet.getVersion());
        JsonObject params = new JsonObject();
        for (Map.Entry<String, Param> entry : paramSet.getParams().entrySet())
            params.addProperty(entry.getKey(), entry.getValue().getIndex());
        json.add("PARAMS", params);
        return json.toString();
    }

    /**
     * An empty string gives null. Otherwise a missing "VERSION" becomes 0, and entries whose index
     * is not read as an integer are skipped.
     */
    @Nullable
    public static ParamSet parseParams(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        Integer version = JsonConfigHelper.getInteger(json, "VERSION");
        if (version == null)
            version = 0;
        JsonObject params = JsonConfigHelper.getObject(json, "PARAMS");
        Map<String, Param> hashMap = new HashMap<>();
        if (params != null)
            for (String name : params.keySet()) {
                Integer index = JsonConfigHelper.getInteger(params, name);
                if (index != null)
                    hashMap.put(name, new Param(name, index));
            }
        return new ParamSet(version, hashMap);
    }

    /**
     * Select values are written as objects holding only a string "name", under "select_value".
     */
    @NonNull
    public static String propertyDefToJson(@NonNull PropertyDefinition paramPropertyDefinition) {
        JsonObject json = new JsonObject();
        json.addProperty("field", paramPropertyDefinition.getField());
        json.addProperty("content_type", contentTypeName(paramPropertyDefinition.getContentType()));
        JsonArray array = new JsonArray();
        for (PropertyDefinition.SelectValue selectValue : paramPropertyDefinition.getSelectValues()) {
            JsonObject valueJson = new JsonObject();
            valueJson.addProperty("name", selectValue.getName());
            array.add(valueJson);
        }
        json.add("select_value", array);
        return json.toString();
    }

    /**
     * For a "number" content type, each name is read as a double and stored in its Java string
     * form, so 3 becomes "3.0"; for other types the name is read as a string. Empty or unreadable
     * names are skipped. The definition is built even when "field" or "content_type" is missing.
     */
    @Nullable
    public static PropertyDefinition parseUserProperty(@NonNull String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        List<PropertyDefinition.SelectValue> arrayList = new ArrayList<>();
        String field = JsonConfigHelper.getString(json, "field");
        String contentType = JsonConfigHelper.getString(json, "content_type");
        JsonArray selectValues = JsonConfigHelper.getArray(json, "select_value");
        if (selectValues != null)
            for (JsonElement element : selectValues) {
                JsonObject valueJson = JsonConfigHelper.asObject(element);
                String name;
                if ("number".equals(contentType)) {
                    Double number = JsonConfigHelper.getDouble(valueJson, "name");
                    name = number != null ? number.toString() : null;
                } else {
                    name = JsonConfigHelper.getString(valueJson, "name");
                }
                if (!TextUtils.isEmpty(name))
                    arrayList.add(new PropertyDefinition.SelectValue(name));
            }
        return new PropertyDefinition(field, parseContentType(contentType), arrayList);
    }

    /**
     * UNKNOWN, and any value not listed, gives an empty string, which parseContentType reads back
     * as UNKNOWN.
     */
    @NonNull
    private static String contentTypeName(@NonNull PropertyDefinition.ContentType paramContentType) {
        if (PropertyDefinition.ContentType.STRING.equals(paramContentType))
            return "string";
        if (PropertyDefinition.ContentType.NUMBER.equals(paramContentType))
            return "number";
        if (PropertyDefinition.ContentType.BOOLEAN.equals(paramContentType))
            return "boolean";
        if (PropertyDefinition.ContentType.LEVEL.equals(paramContentType))
            return "level";
        return "";
    }

    /**
     * Matching is exact and case-sensitive; null and any other string give UNKNOWN.
     */
    @NonNull
    private static PropertyDefinition.ContentType parseContentType(@NonNull String name) {
        switch (name != null ? name : "") {
            case "number":
                return PropertyDefinition.ContentType.NUMBER;
            case "string":
                return PropertyDefinition.ContentType.STRING;
            case "boolean":
                return PropertyDefinition.ContentType.BOOLEAN;
            case "level":
                return PropertyDefinition.ContentType.LEVEL;
            default:
                return PropertyDefinition.ContentType.UNKNOWN;
        }
    }

    /**
     * "KEY_USER_PROPERTY" is written only when there is at least one property, and
     * parseUserProperties treats a missing one as empty. Each value is cast to the class its
     * content type implies. A BOOLEAN property must hold a Boolean, NUMBER a Number and LEVEL an
     * Integer; every other type, UNKNOWN included, must hold a String.
     */
    @NonNull
    public static String userPropertiesToJson(@NonNull UserProperties paramUserProperties) {
        JsonObject json = new JsonObject();
        json.addProperty("KEY_VERSION", paramUserProperties.getVersion());
        Map<String, UserProperties.UserProperty> map = paramUserProperties.getProperties();
        if (map.size() > 0) {
            JsonObject properties = new JsonObject();
            for (Map.Entry<String, UserProperties.UserProperty> entry : map.entrySet()) {
                UserProperties.UserProperty userProperty = entry.getValue();
                JsonObject propertyJson = new JsonObject();
                propertyJson.addProperty("KEY_USER_PROPERTY_CONTENT_TYPE", userProperty.getContentType().getName());
                if (PropertyDefinition.ContentType.BOOLEAN.equals(userProperty.getContentType())) {
                    propertyJson.addProperty("KEY_USER_PROPERTY_VALUE", (Boolean) userProperty.getValue());
                } else if (PropertyDefinition.ContentType.NUMBER.equals(userProperty.getContentType())) {
                    propertyJson.addProperty("KEY_USER_PROPERTY_VALUE", (Number) userProperty.getValue());
                } else if (PropertyDefinition.ContentType.LEVEL.equals(userProperty.getContentType())) {
                    propertyJson.addProperty("KEY_USER_PROPERTY_VALUE", (Integer) userProperty.getValue());
                } else {
                    propertyJson.addProperty("KEY_USER_PROPERTY_VALUE", (String) userProperty.getValue());
                }
                properties.add(entry.getKey(), propertyJson);
            }
            json.add("KEY_USER_PROPERTY", properties);
        }
        return json.toString();
    }

    /**
     * Accepts two entry shapes. One is an object carrying a content-type name and a value, as
     * userPropertiesToJson writes. The other is a bare primitive whose JSON type sets the content
     * type: {"KEY_USER_PROPERTY":{"a":true,"b":5,"c":"x"}} gives a BOOLEAN, a NUMBER and a STRING
     * property. Arrays, nulls, and objects whose content type is none of the four are dropped. A
     * missing "KEY_VERSION" becomes 0.
     */
    @NonNull
    public static UserProperties parseUserProperties(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        Map hashMap = new HashMap<>();
        Integer version = JsonConfigHelper.getInteger(json, "KEY_VERSION");
        JsonObject properties = JsonConfigHelper.getObject(json, "KEY_USER_PROPERTY");
        if (version == null)
            version = 0;
        for (Map.Entry<String, JsonElement> entry : (properties == null ? new JsonObject() : properties).entrySet()) {
            JsonElement element = entry.getValue();
            if (element.isJsonObject()) {
                JsonObject propertyJson = element.getAsJsonObject();
                PropertyDefinition.ContentType contentType = PropertyDefinition.ContentType.fromName(
                        JsonConfigHelper.getString(propertyJson, "KEY_USER_PROPERTY_CONTENT_TYPE"));
                if (PropertyDefinition.ContentType.BOOLEAN.equals(contentType)) {
                    UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.BOOLEAN);
                    // The value is read with the getter that matches the type and may be null when
                    // the helper finds none. The property is stored either way.
                    userProperty.setValue(JsonConfigHelper.getBoolean(propertyJson, "KEY_USER_PROPERTY_VALUE"));
                    hashMap.put(entry.getKey(), userProperty);
                    continue;
                }
                if (PropertyDefinition.ContentType.LEVEL.equals(contentType)) {
                    UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.LEVEL);
                    userProperty.setValue(JsonConfigHelper.getInteger(propertyJson, "KEY_USER_PROPERTY_VALUE"));
                    hashMap.put(entry.getKey(), userProperty);
                    continue;
                }
                if (PropertyDefinition.ContentType.NUMBER.equals(contentType)) {
                    UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.NUMBER);
                    userProperty.setValue(JsonConfigHelper.getDouble(propertyJson, "KEY_USER_PROPERTY_VALUE"));
                    hashMap.put(entry.getKey(), userProperty);
                    continue;
                }
                if (PropertyDefinition.ContentType.STRING.equals(contentType)) {
                    UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.STRING);
                    userProperty.setValue(JsonConfigHelper.getString(propertyJson, "KEY_USER_PROPERTY_VALUE"));
                    hashMap.put(entry.getKey(), userProperty);
                }
                continue;
            }
            // plain primitive values are accepted as well
            if (!element.isJsonPrimitive())
                continue;
            JsonPrimitive primitive = (JsonPrimitive) element;
            if (primitive.isBoolean()) {
                UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.BOOLEAN);
                userProperty.setValue(primitive.getAsBoolean());
                hashMap.put(entry.getKey(), userProperty);
                continue;
            }
            if (primitive.isNumber()) {
                // The number is kept as the Number Gson returns rather than converted, whereas the
                // object form reads NUMBER values as Double.
                Number number = primitive.getAsNumber();
                UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.NUMBER);
                userProperty.setValue(number);
                hashMap.put(entry.getKey(), userProperty);
                continue;
            }
            if (primitive.isString()) {
                UserProperties.UserProperty userProperty = new UserProperties.UserProperty(PropertyDefinition.ContentType.STRING);
                userProperty.setValue(primitive.getAsString());
                hashMap.put(entry.getKey(), userProperty);
            }
        }
        return new UserProperties(hashMap, version);
    }

    /**
     * Null values are skipped, and each variation is keyed by its own getKey() rather than its map
     * key. The two must agree for the map to read back under the same keys.
     */
    @NonNull
    public static String serializeVariations(Map<String, Variation<?>> variations) {
        JsonObject json = new JsonObject();
        for (Variation<?> variation : variations.values()) {
            if (variation == null)
                continue;
            json.add(variation.getKey(), variationToJson(variation));
        }
        return json.toString();
    }

    /**
     * Each value is a JSON string holding one typed value, as propertyMapToJson writes; it is
     * unwrapped with asString and parsed by parseTypedValue. Entries that yield null are dropped.
     * Null is returned only when the outer string gives no object.
     */
    @Nullable
    public static PropertyMap parsePropertyMap(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        if (json == null)
            return null;
        Map hashMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String typedValueJson = JsonConfigHelper.asString(entry.getValue());
            AppConfig.TypedValue typedValue = parseTypedValue(typedValueJson);
            if (typedValue == null)
                continue;
            hashMap.put(entry.getKey(), typedValue);
        }
        return new PropertyMap(hashMap);
    }

    /**
     * Each entry is serialized to its own string and stored as a string property, which produces
     * the nested form parsePropertyMap expects.
     */
    @NonNull
    public static String propertyMapToJson(@NonNull PropertyMap paramPropertyMap) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, AppConfig.TypedValue> entry : paramPropertyMap.getValues().entrySet())
            json.addProperty(entry.getKey(), typedValueToJson(entry.getValue()));
        return json.toString();
    }

    /**
     * "type" holds the simple class name of the ValueType's value class, the same name
     * typedValueToJson writes. The checks run in a fixed order, and the first match wins. Missing
     * numbers and booleans default to 0 or false, a missing string stays null, and an unrecognised
     * type gives null.
     */
    @Nullable
    public static AppConfig.TypedValue parseTypedValue(@NonNull String jsonString) {
        JsonObject json = JsonConfigHelper.parseObject(jsonString);
        if (json == null)
            return null;
        String type = JsonConfigHelper.getString(json, "type");
        String key = JsonConfigHelper.getString(json, "key");
        if (ValueType.STRING.getValueClass().getSimpleName().equals(type)) {
            String value = JsonConfigHelper.getString(json, "value");
            return new AppConfig.TypedValue<>(key, value, ValueType.STRING);
        }
        if (ValueType.DOUBLE.getValueClass().getSimpleName().equals(type)) {
            Double value = JsonConfigHelper.getDouble(json, "value");
            if (value == null)
                value = 0.0;
            return new AppConfig.TypedValue<>(key, value, ValueType.DOUBLE);
        }
        if (ValueType.BOOLEAN.getValueClass().getSimpleName().equals(type)) {
            Boolean value = JsonConfigHelper.getBoolean(json, "value");
            if (value == null)
                value = Boolean.FALSE;
            return new AppConfig.TypedValue<>(key, value, ValueType.BOOLEAN);
        }
        if (ValueType.INTEGER.getValueClass().getSimpleName().equals(type)) {
            Integer value = JsonConfigHelper.getInteger(json, "value");
            if (value == null)
                value = 0;
            return new AppConfig.TypedValue<>(key, value, ValueType.INTEGER);
        }
        // User properties arrive as a nested JSON string and are parsed by parseUserProperties.
        if (ValueType.USER_PROPERTIES.getValueClass().getSimpleName().equals(type)) {
            UserProperties userProperties = parseUserProperties(JsonConfigHelper.getString(json, "value"));
            return new AppConfig.TypedValue<>(key, userProperties, ValueType.USER_PROPERTIES);
        }
        if (ValueType.LONG.getValueClass().getSimpleName().equals(type)) {
            Long value = JsonConfigHelper.getLong(json, "value");
            if (value == null)
                value = 0L;
            return new AppConfig.TypedValue<>(key, value, ValueType.LONG);
        }
        // IMEI info also arrives as a nested string. If it cannot be read, the whole typed value
        // is rejected, unlike the other types, which fall back to defaults.
        if (ValueType.IMEI_INFO.getValueClass().getSimpleName().equals(type)) {
            ImeiInfo imeiInfo = parseImeiInfo(JsonConfigHelper.getString(json, "value"));
            if (imeiInfo == null)
                return null;
            return new AppConfig.TypedValue<>(key, imeiInfo, ValueType.IMEI_INFO);
        }
        return null;
    }

    /**
     * Writes the type and key first, then casts the value to the class its ValueType names. User
     * properties and IMEI info are serialized to strings and nested. A type outside these seven
     * gives an empty string rather than JSON.
     */
    @NonNull
    public static String typedValueToJson(@NonNull AppConfig.TypedValue paramTypedValue) {
        JsonObject json = new JsonObject();
        json.addProperty("type", paramTypedValue.getType().getValueClass().getSimpleName());
        json.addProperty("key", paramTypedValue.getKey());
        ValueType valueType = paramTypedValue.getType();
        if (ValueType.STRING.equals(valueType)) {
            json.addProperty("value", (String) paramTypedValue.getValue());
            return json.toString();
        }
        if (ValueType.DOUBLE.equals(valueType)) {
            json.addProperty("value", (Double) paramTypedValue.getValue());
            return json.toString();
        }
        if (ValueType.BOOLEAN.equals(valueType)) {
            json.addProperty("value", (Boolean) paramTypedValue.getValue());
            return json.toString();
        }
        if (ValueType.INTEGER.equals(valueType)) {
            json.addProperty("value", (Integer) paramTypedValue.getValue());
            return json.toString();
        }
        if (ValueType.USER_PROPERTIES.equals(valueType)) {
            json.addProperty("value", userPropertiesToJson((UserProperties) paramTypedValue.getValue()));
            return json.toString();
        }
        if (ValueType.LONG.equals(valueType)) {
            json.addProperty("value", (Long) paramTypedValue.getValue());
            return json.toString();
        }
        if (ValueType.IMEI_INFO.equals(valueType)) {
            json.addProperty("value", imeiInfoToJson((ImeiInfo) paramTypedValue.getValue()));
            return json.toString();
        }
        return "";
    }
}
