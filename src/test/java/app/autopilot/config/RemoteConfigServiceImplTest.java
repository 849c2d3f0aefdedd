package app.autopilot.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.autopilot.model.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigServiceImplTest {

    @Test
    public void loadsTheBundledConfig() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteConfigServiceImpl service = new RemoteConfigServiceImpl();
        service.attach(context);
        assertTrue(service.initialize());
        RemoteConfig config = service.loadConfig();
        assertEquals(Integer.valueOf(1024), config.getAutopilotId());
        assertEquals("demo-app-key", config.getAppKey());
    }
}
