/*
 * Checks how AdApi handles the config answer passed to fetchConfig: code 200 makes the config
 * valid and copies v10 into AdBase.coolTime, code 300 sends setCfg(-1) to the game, and an HTTP
 * 500 (which leaves code at -1) or a body that is not JSON still sends setCfg(1). It also covers
 * the stored user id and the per-tag counters.
 */
package com.jaltalor.ad;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.AppTestBase;
import com.jaltalor.game.App;

import org.junit.Test;

import gameserver.GameServer;

public class AdApiTest extends AppTestBase {
    @Test
    public void code200MakesTheConfigValidAndSetsTheCoolTime() throws Exception {
        fetchConfig("{\"code\":200,\"data\":{\"v01\":1,\"v07\":3,\"v10\":4500}}");
        assertTrue(AdApi.isValid());
        assertEquals(3, AdApi.adResp.data.v07);
        assertEquals(4500, AdBase.coolTime);
        assertEquals("AndroidBridge.setCfg(1)", unity().get(0));
    }

    @Test
    public void code300TellsTheGameMinusOne() throws Exception {
        fetchConfig("{\"code\":300}");
        assertFalse(AdApi.isValid());
        assertEquals("AndroidBridge.setCfg(-1)", unity().get(0));
    }

    @Test
    public void aServerErrorOrAnUnreadableAnswerStillLetsTheGameGoOn() throws Exception {
        // GameServer.status sets the HTTP status of the test server's answers; with 500 the body
        // is expected to go unread, so code stays -1.
        GameServer.status = 500;
        fetchConfig("{\"code\":200}");
        assertEquals(-1, AdApi.adResp.code);
        assertEquals("AndroidBridge.setCfg(1)", unity().get(0));

        GameServer.status = 200;
        fetchConfig("not json");
        assertFalse(AdApi.isValid());
        assertEquals("AndroidBridge.setCfg(1)", unity().get(1));
    }

    @Test
    public void theUserIdStaysTheSameAndIsTheOaidWhereTheDeviceGivesOne() {
        String uid = AdApi.getUID();
        // Length 36, as in a hyphenated UUID string; the second call must return the same value,
        // so the id is kept after the first call.
        assertEquals(36, uid.length());
        assertEquals(uid, AdApi.getUID());

        // Clearing the default preferences drops the stored id, and with DeviceIdentifier.oaid set
        // the stub reports OAID support, so the next id is expected to be that OAID.
        PreferenceManager.getDefaultSharedPreferences(App.inst()).edit().clear().commit();
        DeviceIdentifier.oaid = "oaid-1";
        assertEquals("oaid-1", AdApi.getUID());
    }

    @Test
    public void tagCountsArePerTag() {
        AdApi.addTagNum("a");
        AdApi.addTagNum("a");
        AdApi.addTagNum("b");
        assertEquals(2, AdApi.getTagNum("a"));
        assertEquals(1, AdApi.getTagNum("b"));
        assertEquals(0, AdApi.getTagNum("c"));
    }
}
