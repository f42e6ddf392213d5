package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.server.api.json.factories.GymFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JsonUtil's error check on the JSON server's replies, and the gym list it builds.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void errorPayloadThrowsWithItsMessage() throws Exception {
        try {
            JsonUtil.throwExceptionIfError(new JSONObject("{\"result\":\"error\",\"message\":\"Unknown owner\"}"));
            fail("error payload accepted");
        } catch (ApplicationException e) {
            assertEquals("Unknown owner", e.getErrorMessage());
        }
        try {
            JsonUtil.throwExceptionIfError((Object) new JSONObject("{\"result\":false}"));
            fail("error payload accepted");
        } catch (ApplicationException expected) {
        }
    }

    @Test
    public void successShapesDoNotThrow() throws Exception {
        JsonUtil.throwExceptionIfError(new JSONObject("{\"enabled\":true}"));
        JsonUtil.throwExceptionIfError(new JSONObject("{\"success\":false}"));
        JsonUtil.throwExceptionIfError(new JSONObject("{\"contacts\":{\"contact\":{\"title\":\"Gym\"}},\"settings\":{}}"));
        JsonUtil.throwExceptionIfError((Object) new JSONArray("[{\"Gym\":{\"id\":\"1\"}}]"));
        JsonUtil.throwExceptionIfError(new JSONObject("{\"result\":\"success\"}"));
    }

    @Test
    public void gymListIsAnArrayListFromArrayOrSingleObject() throws Exception {
        List<Gym> many = GymFactory.getFactory().createList(
                new JSONArray("[{\"Gym\":{\"id\":\"1\"}},{\"Gym\":{\"id\":\"2\"}}]"));
        assertTrue(many instanceof ArrayList);
        assertEquals(2, many.size());
        assertEquals("2", many.get(1).getId());

        List<Gym> one = GymFactory.getFactory().createList(new JSONObject("{\"Gym\":{\"id\":\"9\"}}"));
        assertTrue(one instanceof ArrayList);
        assertEquals("9", one.get(0).getId());
    }

    @Test
    public void optBooleanReadsFlags() throws Exception {
        JSONObject json = new JSONObject("{\"enabled\":true,\"success\":false}");
        assertTrue(JsonUtil.optBoolean(json, "enabled", false));
        assertFalse(JsonUtil.optBoolean(json, "success"));
        assertTrue(JsonUtil.optBoolean(json, "missing", true));
    }
}
