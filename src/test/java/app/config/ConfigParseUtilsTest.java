/*
 * Tests ConfigParseUtils' JSON writers and parsers for events, ConfigData, PropertyMap,
 * UserProperties, variation maps, parameter sets, topic cases and property definitions. Most
 * checks write a value and parse it back. Others feed hand-written JSON to show how older keys,
 * missing fields and entries of the wrong type are read. The helpers flatten parsed objects into
 * strings so one assertEquals can compare a whole structure.
 */
package app.config;

import static app.config.ConfigParseUtils.*;
import static app.config.JsonConfigHelper.parseObject;
import static org.junit.Assert.*;

import app.autopilot.config.SharedPreferencesConfigStore;
import base.TypeToken;
import builder.EventBuilder;
import cases.*;
import com.wisdom.alliance.base.data.topic.x.*;
import data.ConfigData;
import data.ConfigData.SampleEvent;
import data.PropertyDefinition;
import data.PropertyDefinition.ContentType;
import event.Event;
import java.util.*;
import model.AppConfig;
import model.AppConfig.TypedValue;
import model.ImeiInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import property.PropertyMap;
import property.UserProperties;
import property.UserProperties.UserProperty;
import topic.*;
import types.ValueType;
import variation.Variation;
import variation.VariationStrategy;

@RunWith(RobolectricTestRunner.class)
public class ConfigParseUtilsTest {

    /**
     * Renders the case kind followed by topic/case/type for each case, for example
     * "SINGLE[t1/c1/LIFE_TIME]".
     */
    private static String cases(Event e) {
        List<String> l = new ArrayList<>();
        for (CaseRef c : e.getCases())
            l.add(c.getTopicId() + "/" + c.getCaseId() + "/" + c.getTopicType());
        return e.getCaseKind() + "" + l;
    }

    /**
     * Renders the version followed by each property as type:value in a TreeMap, so key order does
     * not depend on the map's own order, for example "4{p=STRING:v}".
     */
    private static String flat(Object o) {
        UserProperties u = (UserProperties) o;
        var t = new TreeMap<String, String>();
        u.getProperties().forEach((k, p) -> t.put(k, p.getContentType() + ":" + p.getValue()));
        return u.getVersion() + t.toString();
    }

    /**
     * Renders each entry as eventName:sampled, sorted by map key.
     */
    private static String ev(Map<String, SampleEvent> m) {
        var t = new TreeMap<String, String>();
        m.forEach((k, e) -> t.put(k, e.getEventName() + ":" + e.isSampleEvent()));
        return t.toString();
    }

    /**
     * Renders a ResourceValue as value|checksum|type.
     */
    private static String res(Object o) {
        ResourceValue r = (ResourceValue) o;
        return r.getValue() + "|" + r.getChecksum() + "|" + r.getType();
    }

    private static UserProperty prop(ContentType t, Object v) {
        UserProperty p = new UserProperty(t);
        p.setValue(v);
        return p;
    }

    @Test
    public void storeKeepsAnEventAsJson() {
        var store = new SharedPreferencesConfigStore();
        store.attach(RuntimeEnvironment.getApplication(), new AppConfig("k1"));
        // The event is stored without a source and reads back with the store's app key "k1".
        store.edit().put("ev", new EventBuilder("open", CaseKind.SINGLE)
                .addCase(new CaseRef("t1", "c1", TagType.LIFE_TIME)).build()).apply();
        Event e = store.get("ev", new TypeToken<>(Event.class));
        assertEquals("open", e.getName());
        assertEquals("k1", e.getSource());
        assertEquals("SINGLE[t1/c1/LIFE_TIME]", cases(e));
    }

    @Test
    public void singleEventRoundTripAndOlderKeys() {
        // The rowId argument 7 replaces the row id 3 written by the builder, and the third
        // argument "src" becomes the source.
        Event e = parseEvent(7L, eventToJson(new EventBuilder("n", CaseKind.SINGLE).setId("i").setSessionId("s")
                .setValue(2.5).setNeedToFix(true).setTimestamp(9L).setRowId(3)
                .addCase(new CaseRef("t", "c", TagType.LOCAL_LIFE_TIME)).build()), "src");
        assertEquals(Integer.valueOf(7), e.getRowId());
        assertEquals("src", e.getSource());
        assertEquals("i", e.getId());
        assertEquals("s", e.getSessionId());
        assertEquals(2.5, e.getValue(), 0);
        assertTrue(e.isNeedToFix());
        assertEquals(9L, e.getTimestamp());
        assertEquals("SINGLE[t/c/LOCAL_LIFE_TIME]", cases(e));

        // Older topic_id/case_id/topic_type keys inside data are still read. Absent fields give a
        // null row id, timestamp 0 and needToFix false.
        e = parseEvent(null, "{\"data\":{\"topic_id\":\"t2\",\"case_id\":\"c2\",\"topic_type\":\"life_time\"}}", "s");
        assertNull(e.getRowId());
        assertEquals(0L, e.getTimestamp());
        assertFalse(e.isNeedToFix());
        assertEquals("SINGLE[t2/c2/LIFE_TIME]", cases(e));
        // A NONE type is left out for SINGLE and reads back as NONE.
        assertEquals("SINGLE[t/c/NONE]", cases(parseEvent(null, eventToJson(new EventBuilder("n", CaseKind.SINGLE)
                .addCase(new CaseRef("t", "c", TagType.NONE)).build()), "s")));
    }

    @Test
    public void multipleEventCasesStayAlignedWithTypes() {
        // The case with an empty id is dropped, and its type goes with it, so "b" keeps NONE
        // rather than taking LOCAL_LIFE_TIME.
        Event e = parseEvent(null, eventToJson(new EventBuilder("m", CaseKind.MULTIPLE)
                .addCase(new CaseRef(null, "a", TagType.LIFE_TIME))
                .addCase(new CaseRef(null, "", TagType.LOCAL_LIFE_TIME))
                .addCase(new CaseRef(null, "b", TagType.NONE)).build()), "s");
        assertEquals("MULTIPLE[null/a/LIFE_TIME, null/b/NONE]", cases(e));
        // There are two case ids but only one type, so the second case gets a null type.
        e = parseEvent(null, "{\"data\":{\"cases\":[\"x\",\"y\"],\"tp_types\":[\"life_time\"]}}", "s");
        assertEquals("MULTIPLE[null/x/LIFE_TIME, null/y/null]", cases(e));
        // JSON without data still parses, as a MULTIPLE event with no cases.
        assertEquals("MULTIPLE[]", cases(parseEvent(null, "{\"name\":\"x\"}", "s")));
    }

    @Test
    public void configRoundTripDropsEntriesWithoutName() {
        // Entries whose event name is null or empty are dropped on the round trip, both among app
        // events and inside a topic's status map.
        var status = Map.of("x", new SampleEvent("e2", false), "bad", new SampleEvent(null, true));
        ConfigData c = parseConfig(configToJson(new ConfigData(
                Map.of("a", new SampleEvent("e1", true), "bad", new SampleEvent("", true)),
                Map.of("t", new ConfigData.TopicEvent("tp", status)), true)));
        assertTrue(c.isSampleEventDefault());
        assertEquals("{a=e1:true}", ev(c.getAppEvents()));
        assertEquals("tp", c.getTopicEvents().get("t").getTopicId());
        assertEquals("{x=e2:false}", ev(c.getTopicEvents().get("t").getEventStatus()));

        // Missing either appEvents or topicEvents gives null. With both present but empty, the
        // default flag is false.
        assertNull(parseConfig("{\"appEvents\":{}}"));
        assertNull(parseConfig("{\"topicEvents\":{}}"));
        assertFalse(parseConfig("{\"appEvents\":{},\"topicEvents\":{}}").isSampleEventDefault());
    }

    @Test
    public void propertyMapKeepsEachValueType() {
        var up = new UserProperties(Map.of("p", prop(ContentType.STRING, "v")), 4);
        // There are eight rows, but the last ImeiInfo has an empty primary, so only seven entries
        // come back.
        Object[][] rows = {{"s", "str", ValueType.STRING}, {"d", 1.5, ValueType.DOUBLE},
                {"b", true, ValueType.BOOLEAN}, {"i", 7, ValueType.INTEGER}, {"l", 1L << 40, ValueType.LONG},
                {"u", up, ValueType.USER_PROPERTIES}, {"m", new ImeiInfo("p1", Set.of("o1")), ValueType.IMEI_INFO},
                {"bad", new ImeiInfo("", Set.of("o2")), ValueType.IMEI_INFO}};
        Map<String, TypedValue> in = new HashMap<>();
        for (Object[] r : rows)
            in.put("m" + r[0], new TypedValue<>((String) r[0], r[1], (ValueType) r[2]));
        var out = parsePropertyMap(propertyMapToJson(new PropertyMap(in))).getValues();
        assertEquals(7, out.size());
        for (int i = 0; i < 7; i++) {
            TypedValue v = out.get("m" + rows[i][0]);
            assertEquals(rows[i][0], v.getKey());
            assertEquals(rows[i][2], v.getType());
            // The first five rows compare plain values directly. The UserProperties and ImeiInfo
            // values are checked after the loop, and 1L << 40 = 1099511627776 must come back as a
            // Long.
            if (i < 5)
                assertEquals(rows[i][1], v.getValue());
        }
        assertEquals("4{p=STRING:v}", flat(out.get("mu").getValue()));
        ImeiInfo m = (ImeiInfo) out.get("mm").getValue();
        assertEquals("p1[o1]", m.getPrimary() + m.getOthers());
    }

    @Test
    public void userPropertiesObjectAndBareForms() {
        Map<String, UserProperty> in = Map.of("s", prop(ContentType.STRING, "x"), "n", prop(ContentType.NUMBER, 2),
                "b", prop(ContentType.BOOLEAN, true), "l", prop(ContentType.LEVEL, 4));
        // A NUMBER value written as 2 reads back as 2.0.
        assertEquals("5{b=BOOLEAN:true, l=LEVEL:4, n=NUMBER:2.0, s=STRING:x}",
                flat(parseUserProperties(userPropertiesToJson(new UserProperties(in, 5)))));
        // In the bare form, each plain value's type is inferred: true gives BOOLEAN, 3 gives
        // NUMBER (kept as 3) and "s" gives STRING. The object with content type "other" is
        // dropped, and a missing version reads as 0.
        assertEquals("0{a=BOOLEAN:true, b=NUMBER:3, c=STRING:s}", flat(parseUserProperties(
                "{\"KEY_USER_PROPERTY\":{\"a\":true,\"b\":3,\"c\":\"s\",\"d\":{\"KEY_USER_PROPERTY_CONTENT_TYPE\":"
                + "\"other\",\"KEY_USER_PROPERTY_VALUE\":1}}}")));
    }

    @Test
    public void variationMapRoundTripsEachType() {
        Map<String, Member> members = Map.of("s", new Member<>("s", "x"), "d", new Member<>("d", 2.0),
                "b", new Member<>("b", true), "u", new Member<>("u", new ResourceValue("m.png", "k0", ResourceType.LOCAL)));
        VariationStrategy sole = VariationStrategy.SOLE;
        Map<String, Variation<?>> in = Map.of("mapKey", new Variation<>("s", List.of("a", "b"), VariationStrategy.RANDOM),
                "d", new Variation<>("d", List.of(1.5), sole), "b", new Variation<>("b", List.of(false, true), sole),
                "st", new Variation<>("st", List.of(new MembersValue(members)), sole),
                "u", new Variation<>("u", List.of(new ResourceValue("img/a.png", "k1", ResourceType.LOCAL),
                        new ResourceValue("http://h/b.png", "k2", ResourceType.REMOTE)), sole));
        // Two full round trips show that parsed output serializes again to the same content.
        var out = parseVariationMap(serializeVariations(parseVariationMap(serializeVariations(in))));
        // Output is keyed by each variation's own key, so the entry put under "mapKey" comes back
        // under "s".
        assertEquals(Set.of("s", "d", "b", "st", "u"), out.keySet());
        assertEquals(List.of("a", "b"), out.get("s").getValues().getAll());
        assertEquals(VariationStrategy.RANDOM, out.get("s").getStrategy());
        assertEquals(sole, out.get("d").getStrategy());
        assertEquals(List.of(1.5), out.get("d").getValues().getAll());
        assertEquals(List.of(false, true), out.get("b").getValues().getAll());
        Map<String, Member> m = ((MembersValue) out.get("st").getValues().get(0)).getMembers();
        assertEquals("x", m.get("s").getValue());
        assertEquals(2.0, m.get("d").getValue());
        assertEquals(true, m.get("b").getValue());
        // LOCAL resource paths gain the "autopilot/resource/" prefix only once, even after two
        // round trips. REMOTE paths are left as they are.
        assertEquals("autopilot/resource/m.png|k0|LOCAL", res(m.get("u").getValue()));
        assertEquals("autopilot/resource/img/a.png|k1|LOCAL", res(out.get("u").getValues().get(0)));
        assertEquals("http://h/b.png|k2|REMOTE", res(out.get("u").getValues().get(1)));

        // An unknown type keeps its key with a null entry, while a value that is not an object
        // ("n": 3) is dropped entirely.
        out = parseVariationMap("{\"k\":{\"type\":\"color\",\"values\":[]},\"n\":3}");
        assertEquals(Set.of("k"), out.keySet());
        assertNull(out.get("k"));
        // An empty variation is written without a type and reads back as a null entry.
        out = parseVariationMap(serializeVariations(Map.of("e", new Variation<>("e", List.of(), sole))));
        assertTrue(out.containsKey("e"));
        assertNull(out.get("e"));
        // A struct member that members_type does not declare is dropped from its item.
        out = parseVariationMap("{\"v\":{\"type\":\"struct\",\"members_type\":{},\"values\":[{\"m\":{\"value\":1}}]}}");
        assertTrue(((MembersValue) out.get("v").getValues().get(0)).getMembers().isEmpty());
    }

    @Test
    public void paramsAndCaseFields() {
        // A written ParamSet reads back with version 2 and parameter index 1.
        ParamSet p = parseParams(paramsToJson(new ParamSet(2, Map.of("a", new Param("a", 1)))));
        assertEquals(2, p.getVersion());
        assertEquals(1, p.getParams().get("a").getIndex());
        // The non-numeric parameter "one" is dropped, and a missing version reads as 0.
        p = parseParams("{\"PARAMS\":{\"x\":\"one\",\"y\":0}}");
        assertEquals(0, p.getVersion());
        assertEquals(Set.of("y"), p.getParams().keySet());

        // The param_keys entry "b" has no index and is dropped, leaving only "a".
        TopicConfig c = parseCase("tp", parseObject("{\"case_id\":\"c\",\"config_id\":\"g\",\"topic_type\":"
                + "\"life_time\",\"case_type\":\"abtest\",\"params\":{\"ver\":3,\"param_keys\":[{\"name\":\"a\","
                + "\"index\":0},{\"name\":\"b\"}]},\"events\":[{\"name\":\"e\"}],\"app_events\":[{\"name\":\"ae\"}]}"));
        assertEquals("tp", c.getTopicId());
        assertEquals("c", c.getCaseId());
        assertEquals(TagType.LIFE_TIME, c.getTopicType());
        assertEquals(CaseType.ABTEST, c.getCaseType());
        assertEquals(3, c.getParamSet().getVersion());
        assertEquals(Set.of("a"), c.getParamSet().getParams().keySet());
        assertEquals(List.of("e"), c.getEvents());
        assertEquals(List.of("ae"), c.getAppEvents());
        // An empty case_id falls back to config_id "g", and a case without params has a null
        // ParamSet.
        c = parseCase("tp", parseObject(
                "{\"case_id\":\"\",\"config_id\":\"g\",\"topic_type\":\"local_life_time\",\"case_type\":\"text_rtot\"}"));
        assertEquals("g", c.getCaseId());
        assertEquals(TagType.LOCAL_LIFE_TIME, c.getTopicType());
        assertEquals(CaseType.TEXT_RTOT, c.getCaseType());
        assertNull(c.getParamSet());
        // An unrecognised topic_type reads as NONE.
        c = parseCase("tp", parseObject("{\"topic_type\":\"other\",\"case_type\":\"rule\"}"));
        assertEquals(TagType.NONE, c.getTopicType());
        assertEquals(CaseType.RULE, c.getCaseType());
        // A topic that is not an object still yields a case, with the default types.
        c = parseTopics(parseObject("{\"topics\":{\"a\":1}}")).get(0);
        assertEquals("a", c.getTopicId());
        assertEquals(TagType.NONE, c.getTopicType());
        assertEquals(CaseType.RULE, c.getCaseType());
    }

    @Test
    public void propertyDefinitionSelectValues() {
        PropertyDefinition d = parseUserProperty(propertyDefToJson(new PropertyDefinition("f", ContentType.LEVEL,
                List.of(new PropertyDefinition.SelectValue("hi")))));
        assertEquals("f", d.getField());
        assertEquals(ContentType.LEVEL, d.getContentType());
        assertEquals("hi", d.getSelectValues().get(0).getName());
        // Under content type number, the name 3 becomes "3.0" and the non-numeric "x" is dropped,
        // leaving one select value.
        d = parseUserProperty("{\"content_type\":\"number\",\"select_value\":[{\"name\":3},{\"name\":\"x\"}]}");
        assertEquals(ContentType.NUMBER, d.getContentType());
        assertEquals(1, d.getSelectValues().size());
        assertEquals("3.0", d.getSelectValues().get(0).getName());
        // Written as text, a number select value reads back the same.
        d = parseUserProperty(propertyDefToJson(d));
        assertEquals("3.0", d.getSelectValues().get(0).getName());
        // A definition without content_type reads as UNKNOWN.
        assertEquals(ContentType.UNKNOWN, parseUserProperty("{\"field\":\"f\"}").getContentType());
    }
}
