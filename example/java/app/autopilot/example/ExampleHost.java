/*
 * Runs as a Robolectric test that drives each library part in turn against the server named by the
 * autopilot.server property and prints each result as JSON. The bundled config is loaded first
 * because its app key builds the AppConfig that the config store and both network calls share. The
 * state store and the config store are each written and then read back at once. Endpoint URLs are
 * set before AutoPilotApi is used. Fetch and submit answer through callbacks, and a latch holds
 * run() until each answers or twenty seconds pass.
 */
package app.autopilot.example;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.autopilot.config.AutoPilotApi;
import app.autopilot.config.AutoPilotStorage;
import app.autopilot.config.AutopilotDefaults;
import app.autopilot.config.AutopilotSettingsProvider;
import app.autopilot.config.JsonUtils;
import app.autopilot.config.RemoteConfigServiceImpl;
import app.autopilot.config.SharedPreferencesConfigStore;
import app.autopilot.model.RemoteConfig;
import app.config.Endpoints;
import base.PrefKeys;
import base.TypeToken;
import builder.EventBuilder;
import cases.CaseKind;
import cases.CaseRef;
import data.ConfigData;
import data.FetchEvent;
import event.ApiResponse;
import event.Event;
import event.FetchTarget;
import event.FlushReason;
import model.AppConfig;
import model.ConsentStatus;
import topic.TagType;

/**
 * The example host app: wires the library to the application context as an app does and prints
 * what each part gives. It needs the stand-in server (stubs/server.py) at the address given in the
 * system property autopilot.server; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final Gson GSON = new Gson();

    @Test
    public void run() throws InterruptedException {
        // Every endpoint below is built from this base URL, so the run stops here when the
        // property is absent rather than calling empty URLs.
        String server = System.getProperty("autopilot.server");
        if (server == null) {
            throw new IllegalStateException("Set -Dautopilot.server=<the stand-in server's base URL>");
        }
        Context app = RuntimeEnvironment.getApplication();

        // The bundled config named in the manifest's meta-data.
        RemoteConfigServiceImpl configService = new RemoteConfigServiceImpl();
        configService.attach(app);
        // ConfigServiceBase requires initialize() before loadConfig(), so a false result ends the
        // run before any config is read.
        if (!configService.initialize()) {
            throw new IllegalStateException("The manifest names no config file");
        }
        RemoteConfig config = configService.loadConfig();
        print("loaded config", config);

        // The SDK state store, under the autopilot key names.
        AutoPilotStorage storage = new AutoPilotStorage();
        storage.attach(app);
        storage.initSilentMode();
        PrefKeys keys = JsonUtils.keys();
        // One editor carries a Long, a Double and an enum, and nothing is written until apply().
        // Each value is read back below with a TypeToken of the class it was written as.
        storage.createEditor()
                .putValue(keys.lastRequestTimestampKey(), 1765900000000L)
                .putValue(keys.eventSampleRatioKey(), 0.25)
                .putValue(keys.gdprConsentStatusKey(), ConsentStatus.GRANTED)
                .apply();
        System.out.println("storage: last request " + storage.getValue(keys.lastRequestTimestampKey(), new TypeToken<>(Long.class))
                + ", sample ratio " + storage.getValue(keys.eventSampleRatioKey(), new TypeToken<>(Double.class))
                + ", consent " + storage.getValue(keys.gdprConsentStatusKey(), new TypeToken<>(ConsentStatus.class)));

        // The config store of this app key.
        AppConfig appConfig = new AppConfig(config.getAppKey());
        SharedPreferencesConfigStore store = new SharedPreferencesConfigStore();
        store.attach(app, appConfig);
        // The sampling entry is keyed by event name and holds one sample event, an empty second
        // map and a true flag. It is stored and then read back as ConfigData.
        ConfigData sampling = new ConfigData(
                Collections.singletonMap("level_up", new ConfigData.SampleEvent("level_up", false)),
                Collections.emptyMap(), true);
        // A SINGLE-case purchase event with one lifetime case reference and a fixed id, session,
        // value and millisecond timestamp. It is stored below and reused in the submit batch.
        Event purchase = new EventBuilder("purchase", CaseKind.SINGLE)
                .addCase(new CaseRef("home_banner", "home_banner_default", TagType.LIFE_TIME))
                .setId("evt-1").setSessionId("session-1").setValue(4.99).setTimestamp(1765900000000L)
                .build();
        store.edit().put("sampling", sampling).put("last_event", purchase).apply();
        print("store: sampling", store.get("sampling", new TypeToken<>(ConfigData.class)));
        print("store: last event", store.get("last_event", new TypeToken<>(Event.class)));

        // Fetch and submit against the stand-in server.
        Endpoints.setFetchBaseUrl(server);
        Endpoints.setSubmitBaseUrl(server);
        // The fetch and submit bases point at the one server, and the settings provider gets the
        // full config and event paths under it.
        AutopilotSettingsProvider.getInstance().setConfigUrl(server + "/autopilot/v6/get");
        AutopilotSettingsProvider.getInstance().setEventUrl(server + "/autopilot/v6/submit");
        AutoPilotApi api = new AutoPilotApi();
        api.attach(app);

        // The count is one: the fetch callback counts down once whatever the response, so await()
        // returns as soon as any answer arrives.
        CountDownLatch fetched = new CountDownLatch(1);
        api.fetch(FetchTarget.USER_REQUEST,
                Arrays.asList(new FetchEvent("app_open", null), new FetchEvent("banner_view", "home_banner")),
                appConfig,
                (response, result) -> {
                    print("fetch: " + describe(response), result);
                    // A null result, or a result with no device id, leaves storage unchanged.
                    if (result != null && result.getDeviceId() != null) {
                        // Later requests carry the device id the server gave.
                        storage.createEditor().putValue(keys.deviceIdKey(), result.getDeviceId()).apply();
                    }
                    fetched.countDown();
                });
        // The boolean from await() is ignored, so after a timeout the run goes on to the submit
        // without a fetch answer.
        fetched.await(20, TimeUnit.SECONDS);

        // A MULTIPLE-case event whose case reference has a null first field. It is sent in the
        // same batch as the purchase event.
        Event open = new EventBuilder("app_open", CaseKind.MULTIPLE)
                .addCase(new CaseRef(null, "home_banner_default", TagType.LIFE_TIME))
                .setId("evt-2").setTimestamp(1765900001000L)
                .build();
        CountDownLatch submitted = new CountDownLatch(1);
        // Both events go in one batch with the session-end flush reason. The callback receives
        // only the ApiResponse, which describe() turns into text.
        api.submit(FlushReason.SESSION_END, Arrays.asList(purchase, open), appConfig, response -> {
            System.out.println("submit: " + describe(response));
            submitted.countDown();
        });
        submitted.await(20, TimeUnit.SECONDS);

        AutopilotDefaults defaults = new AutopilotDefaults();
        defaults.attach(app);
        System.out.println("defaults: events " + Arrays.asList(defaults.getActiveEventName(),
                defaults.getRemoteConfigEventName(), defaults.getAppOpenEventName(), defaults.getAppCloseEventName(),
                defaults.getTestEventName(), defaults.getTestSentEventName())
                + ", config url " + defaults.getConfigUrl() + ", event url " + defaults.getEventUrl()
                + ", encoded key " + defaults.getEncodedKey());
    }

    /**
     * A null response prints as "no answer" instead of failing on getCode().
     */
    private static String describe(ApiResponse response) {
        return response == null ? "no answer" : "ApiResponse code=" + response.getCode() + " message=" + response.getMessage();
    }

    /**
     * Gson renders the value's fields as JSON and a null value as the text null, so an absent
     * result still prints a line.
     */
    private static void print(String label, Object value) {
        System.out.println(label + ": " + GSON.toJson(value));
    }
}
