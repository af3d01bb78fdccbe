package com.alnedex.model.config;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class ScreenSaverConfigTest {
    @Test
    public void lockScreenSwitchOnlyForExactOne() throws Exception {
        ScreenSaverConfig on = ScreenSaverConfig.ScreenSaverConfigParser.parse(
                new JSONObject("{\"configData\":{\"screenSaver\":1,\"settingSwtichDefault\":2}}"));
        assertTrue(on.screenSaverEnabled);
        assertFalse(on.settingSwitchDefault);
        assertNull(ScreenSaverConfig.ScreenSaverConfigParser.parse(null));
    }
}
