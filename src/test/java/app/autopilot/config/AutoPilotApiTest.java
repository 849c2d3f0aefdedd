/*
 * Tests AutoPilotApi's fetch and submit calls against a local HTTP server. The server records each
 * request's path, X-APP-KEY header and JSON body, then answers with a status and reply that each
 * test can set. Setup points both the fetch and submit base URLs at this server, and tearDown
 * resets them to empty strings. The two helpers block on the callback before the test asserts on
 * the recorded request and on the parsed result. The tests cover request bodies, response parsing,
 * server errors, no server at all, and the test-environment paths and toast.
 */
package app.autopilot.config;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.Endpoints;
import builder.EventBuilder;
import cases.CaseKind;
import cases.CaseRef;
import data.ConfigData;
import data.FetchEvent;
import data.FetchResult;
import device.DeviceIdUtils;
import event.ApiResponse;
import event.Event;
import event.FetchTarget;
import event.FlushReason;
import model.AppConfig;
import topic.TagType;

@RunWith(RobolectricTestRunner.class)
public class AutoPilotApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AutoPilotApi api = new AutoPilotApi();
    private HttpServer server;
    /**
     * These fields are written on the server's handler thread and read on the test thread, so they
     * are volatile.
     */
    private volatile String path;
    private volatile String appKey;
    private volatile JsonObject body;
    /**
     * Status 200 and an empty JSON object are the defaults for tests that do not set their own
     * reply.
     */
    private volatile int status = 200;
    private volatile String reply = "{}";

    @Before
    public void setUp() throws Exception {
        api.attach(app);
        // Port 0 lets the system pick a free port, and the base URL below is built from the port
        // that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the request before it sends the response. The callback can only fire
        // after that response, so once a helper's latch opens, the recorded fields are already
        // set.
        server.createContext("/", ex -> {
            path = ex.getRequestURI().getPath();
            appKey = ex.getRequestHeaders().getFirst("X-APP-KEY");
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
            byte[] out = reply.getBytes(UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Endpoints.setFetchBaseUrl(base);
        Endpoints.setSubmitBaseUrl(base);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Endpoints.setFetchBaseUrl("");
        Endpoints.setSubmitBaseUrl("");
    }

    /**
     * Fetches with the TIMER target and app key "key1". It returns the ApiResponse in slot 0 and
     * the FetchResult in slot 1, and either slot stays null if the callback passes null.
     */
    private Object[] fetch(List<FetchEvent> events) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        Object[] out = new Object[2];
        api.fetch(FetchTarget.TIMER, events, new AppConfig("key1"), (r, f) -> {
            out[0] = r;
            out[1] = f;
            latch.countDown();
        });
        // If the callback does not arrive within 10 seconds, this assertion fails the test instead
        // of letting it hang.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return out;
    }

    private ApiResponse submit(List<Event> events) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        ApiResponse[] out = new ApiResponse[1];
        api.submit(FlushReason.SESSION_END, events, new AppConfig("key1"), r -> {
            out[0] = r;
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    @Test
    public void fetchSendsRequestAndParsesResponse() throws Exception {
        // The saved device id is what the request body carries as device_id.
        DeviceIdUtils.save(app, "dev-1");
        // Only a JSON false marks an event as not sampled: "e3" holds the string "no" and "b"
        // holds the number 1, and both read back as sampled. The returned device_id "dev-2"
        // differs from the one sent, so the result must take the server's value.
        reply = "{\"timestamp\":1700000000000,\"sample\":{\"event\":{"
                + "\"app_event\":{\"e1\":false,\"e2\":true,\"e3\":\"no\"},"
                + "\"topic_event\":{\"t1\":{\"a\":false,\"b\":1}}},\"default\":false},"
                + "\"topics\":{\"t1\":{\"case_id\":\"c1\",\"topic_type\":\"life_time\",\"case_type\":\"abtest\"}},"
                + "\"uids\":{\"ap_uid\":\"u1\",\"device_id\":\"dev-2\"},\"frequent_events\":[\"f1\",\"f2\"]}";
        // An event with a topic appears both in capacity and in scene, mapped to its topic. An
        // event with a null topic ("b") appears only in capacity.
        Object[] out = fetch(Arrays.asList(new FetchEvent("a", "t1"), new FetchEvent("b", null)));

        assertEquals("/autopilot/v6/get", path);
        assertEquals("key1", appKey);
        assertEquals(JsonParser.parseString("[\"a\",\"b\"]"), body.get("capacity"));
        assertEquals(JsonParser.parseString("{\"a\":\"t1\"}"), body.get("scene"));
        assertEquals(app.getPackageName(), body.get("pkg").getAsString());
        assertEquals("dev-1", body.get("device_id").getAsString());

        ApiResponse response = (ApiResponse) out[0];
        assertEquals(200, response.getCode());
        FetchResult result = (FetchResult) out[1];
        assertEquals(Long.valueOf(1700000000000L), result.getTimestamp());
        ConfigData config = result.getConfigData();
        assertFalse(config.getAppEvents().get("e1").isSampleEvent());
        assertTrue(config.getAppEvents().get("e2").isSampleEvent());
        assertTrue(config.getAppEvents().get("e3").isSampleEvent());
        ConfigData.TopicEvent topicEvent = config.getTopicEvents().get("t1");
        assertFalse(topicEvent.getEventStatus().get("a").isSampleEvent());
        assertTrue(topicEvent.getEventStatus().get("b").isSampleEvent());
        assertFalse(config.isSampleEventDefault());
        assertEquals(1, result.getTopics().size());
        assertEquals("t1", result.getTopics().get(0).getTopicId());
        assertEquals("c1", result.getTopics().get(0).getCaseId());
        assertEquals("u1", result.getApUserId());
        assertEquals("dev-2", result.getDeviceId());
        assertEquals(Arrays.asList("f1", "f2"), result.getFrequentEvents());
    }

    @Test
    public void submitSendsEventsAndMeta() throws Exception {
        // A SINGLE event is sent with evt_type "topic", and only its first case ("t1"/"c1")
        // appears in data. The second case ("t9") is not written.
        Event topic = new EventBuilder("open", CaseKind.SINGLE).setRowId(7).setId("id1").setTimestamp(123L)
                .setSessionId("s1").setValue(2.5).setNeedToFix(true)
                .addCase(new CaseRef("t1", "c1", TagType.LIFE_TIME))
                .addCase(new CaseRef("t9", "c9", TagType.NONE)).build();
        // A MULTIPLE event is sent with evt_type "app", and only non-empty case ids go into
        // data.cases, so the case with an empty id is left out. Fields never set on this event
        // (sid, val, needToFix) are absent, and ts is 0.
        Event appEvent = new EventBuilder("buy", CaseKind.MULTIPLE).setRowId(8).setId("id2")
                .addCase(new CaseRef("t2", "c2", TagType.LOCAL_LIFE_TIME))
                .addCase(new CaseRef("t3", "", TagType.NONE)).build();
        assertEquals(200, submit(Arrays.asList(topic, appEvent)).getCode());

        assertEquals("/autopilot/v6/submit", path);
        assertEquals("key1", appKey);
        assertEquals(app.getPackageName(), body.get("pkg").getAsString());
        // req_meta carries the flush reason, SESSION_END written as "session_end", and the number
        // of events in the batch.
        assertEquals(JsonParser.parseString("{\"request_reason\":\"session_end\",\"request_event_count\":2}"),
                body.get("req_meta"));
        JsonObject first = body.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"id\":\"id1\",\"cid\":7,\"name\":\"open\",\"ts\":123,"
                + "\"evt_type\":\"topic\",\"sid\":\"s1\",\"val\":2.5,\"needToFix\":true,"
                + "\"data\":{\"tp_type\":\"life_time\",\"tp_id\":\"t1\",\"ca_id\":\"c1\"}}"), first);
        JsonObject second = body.getAsJsonArray("events").get(1).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"id\":\"id2\",\"cid\":8,\"name\":\"buy\",\"ts\":0,\"evt_type\":\"app\","
                + "\"data\":{\"cases\":[\"c2\"]}}"), second);
    }

    @Test
    public void serverErrorReportsMetaCodeAndMessage() throws Exception {
        // With a non-200 status, both the code and the message come from the reply's meta object,
        // and fetch passes no FetchResult.
        status = 401;
        reply = "{\"meta\":{\"code\":401,\"message\":\"bad key\"}}";
        Object[] out = fetch(Collections.emptyList());
        ApiResponse response = (ApiResponse) out[0];
        assertEquals(401, response.getCode());
        assertEquals("bad key", response.getMessage());
        assertNull(out[1]);

        response = submit(Collections.emptyList());
        assertEquals(401, response.getCode());
        assertEquals("bad key", response.getMessage());
    }

    @Test
    public void noAnswerReportsNull() throws Exception {
        // With the server stopped, the connection fails and both callbacks receive a null
        // response. The field is cleared so tearDown does not stop the server again.
        server.stop(0);
        server = null;
        Object[] out = fetch(Collections.singletonList(new FetchEvent("a", null)));
        assertNull(out[0]);
        assertNull(out[1]);
        assertNull(submit(Collections.emptyList()));
    }

    @Test
    public void testEnvironmentUsesIntegrationPathsAndShowsToast() throws Exception {
        // Setting this application metadata flag switches the API into its test environment.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wisdom.alliance.IsTestEnvironment", true);
        // The reply has no "default" under "sample", and the parsed config then reports sampling
        // as on by default.
        reply = "{\"sample\":{},\"uids\":{\"device_id\":\"xy123\"}}";
        FetchResult result = (FetchResult) fetch(Collections.emptyList())[1];
        assertEquals("/integration/autopilot/v6/get", path);
        // In the test environment the body carries no device_id, and no capacity or scene even
        // though the events list is empty.
        assertFalse(body.has("device_id"));
        assertFalse(body.has("capacity") || body.has("scene"));
        assertTrue(result.getConfigData().isSampleEventDefault());
        // The toast is posted to the main looper from another thread. The loop polls up to 100
        // times at 50 ms intervals, idling the looper each time, which gives it about 5 seconds to
        // appear.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast text ends its prefix with the first two characters of the device_id the server
        // returned: "xy" from "xy123".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("device_id前两位为: xy"));

        submit(Collections.emptyList());
        assertEquals("/integration/autopilot/v6/submit", path);
    }
}
