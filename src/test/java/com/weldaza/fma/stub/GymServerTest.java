package com.weldaza.fma.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.api.json.AsyncGcmRegisterDeviceRequest;
import com.weldaza.fma.server.api.json.AsyncGcmUnRegisterDeviceRequest;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.json.AsyncGetPromosRequest;
import com.weldaza.fma.server.api.json.AsyncInitRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** JSON init and gym info: the app's start-up requests against the stub JSON server. */
@RunWith(RobolectricTestRunner.class)
public class GymServerTest extends StubServerTestBase {

    @Test
    public void initListsTheOwnersGymsAndRefusesTheDisabledOwner() throws Exception {
        InitResponse init = new AsyncInitRequest("Init", "1001", mgr).syncExecute();
        assertEquals(InitResponse.Status.HAS_MANY_GYMS, init.getStatus());
        assertEquals(3, init.getGyms().size());
        Gym first = init.getGyms().get(0);
        assertEquals("2001", first.getId());
        assertEquals("United States", first.getCountry());
        assertEquals("Canada", init.getGyms().get(1).getCountry());
        assertNull(mgr.getGymCredentials());

        assertEquals(InitResponse.Status.API_USER_DISABLED,
                new AsyncInitRequest("Init", "1002", mgr).syncExecute().getStatus());
        try {
            new AsyncInitRequest("Init", "4242", mgr).syncExecute();
            fail("unknown owner accepted");
        } catch (ApplicationException expected) {
            assertEquals("Unknown user 4242", expected.getErrorMessage());
        }
    }

    @Test
    public void gymInfoConfiguresCredentialsAndCarriesSettingsPromosAndImages() throws Exception {
        GymInfo info = new AsyncGetGymInfoRequest("GetGymInfo", "2001", mgr).syncExecute();
        assertEquals("5001", mgr.getGymCredentials().getSiteid());
        assertEquals("1", mgr.getGymCredentials().getLocationid());
        assertTrue(info.getSettings().isAndroidEnabled());
        assertTrue(info.getSettings().getEnableWorkshops());
        assertEquals(2, info.getContact().getExtraLinks().size());
        assertFalse(new AsyncGetGymInfoRequest("GetGymInfo", "2003", mgr).syncExecute().getSettings().isAndroidEnabled());
        try {
            new AsyncGetGymInfoRequest("GetGymInfo", "9999", mgr).syncExecute();
            fail("unknown gym accepted");
        } catch (ApplicationException expected) {
            assertEquals("Unknown gym 9999", expected.getErrorMessage());
        }

        List<Promo> promos = new AsyncGetPromosRequest("GetPromos", "2001").syncExecute();
        assertEquals(2, promos.size());
        HttpURLConnection image = (HttpURLConnection) new URL(promos.get(0).getUrl()).openConnection();
        assertEquals("image/png", image.getContentType());
        try (InputStream in = image.getInputStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void devicesAreRegisteredAndUnregisteredPerGym() throws Exception {
        assertTrue(AsyncGcmRegisterDeviceRequest.getAsyncGcmRegisterDeviceRequest("Gcm", "2001", "device-1")
                .syncExecute());
        assertEquals(Collections.singleton("device-1"), StubServers.json().devices("2001"));
        assertTrue(StubServers.json().devices("2002").isEmpty());

        assertTrue(AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest("Gcm", "2001", "device-1")
                .syncExecute());
        assertTrue(StubServers.json().devices("2001").isEmpty());
        assertFalse(AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest("Gcm", "2001", "device-1")
                .syncExecute());
    }
}
