/*
 * Calls Utils directly: meta-data reads at application and activity level with their different
 * fallbacks, the id and interface-URL parsers fed from literal strings and from the bundled
 * configuration, and the formats of error JSON and joined values. The application meta-data is
 * edited in place through the package manager shadow before it is read.
 */
package com.melrodor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import com.melrodor.sdk.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meta-data reads, error JSON, ids and the interface URL parsed from the configuration. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void metaDataReadsFallBackAsEachFormSays() {
        Application app = RuntimeEnvironment.getApplication();
        // The bundle is the app's live meta-data, so the keys put here are what Utils reads.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("site_number", 1002);
        meta.putInt("zero", 0);
        meta.putString("empty", "");
        assertEquals("VIVO", Utils.getStringMetaData(app, "channel_name"));
        // An int is read as its string form, 1002 giving "1002", while 0 gives "".
        assertEquals("1002", Utils.getStringMetaData(app, "site_number"));
        assertEquals("", Utils.getStringMetaData(app, "zero"));
        // The form that takes a default reads only string values: "" stays "" but the int 1002
        // falls back to "default".
        assertEquals("", Utils.getStringMetaData(app, "empty", "default"));
        assertEquals("default", Utils.getStringMetaData(app, "site_number", "default"));
        assertEquals(1002, Utils.getIntMetaData(app, "site_number"));
        assertEquals(5, Utils.getIntMetaData(app, "missing", 5));
        ComponentName splash = new ComponentName(app, SplashActivity.class);
        // These reads come from SplashActivity's own meta-data: duration_seconds 1 overrides the
        // default 3, and a missing key gives null.
        assertEquals("com.calbevo.ptyj.MainActivity", Utils.getStringMetaData(app, splash, "start_activity"));
        assertEquals(1, Utils.getIntMetaData(app, splash, "duration_seconds", 3));
        assertNull(Utils.getStringMetaData(app, splash, "missing"));
    }

    @Test
    public void idsAndUrlsAreParsedByTheirRules() {
        // The configuration text is read from assets through a SplashActivity context, and its
        // game id is 3001.
        String conf = Utils.getJsonFromAssetsFile(org.robolectric.Robolectric.buildActivity(SplashActivity.class).get());
        assertEquals("3001", Utils.parseGameId(conf));
        assertEquals("0", Utils.parseAdId("x?ad_id=0&site_id=9"));
        assertEquals("9", Utils.parseSiteId("x?ad_id=0&site_id=9"));
        // Only an exact game_id key counts, so my_game_id gives null.
        assertNull(Utils.parseGameId("x?my_game_id=4"));
        // Scheme, host and port are kept with a trailing slash; a URL with no path, or an ftp URL,
        // gives null.
        assertEquals("http://127.0.0.1:18563/", Utils.parseInterfaceURL("http://127.0.0.1:18563/html5-v2/index.html?game_id=3001"));
        assertNull(Utils.parseInterfaceURL("http://127.0.0.1:18563"));
        assertNull(Utils.parseInterfaceURL("ftp://host/file"));
        // The id must be followed by "&" or a double quote, so one that ends the string gives "".
        assertEquals("12", Utils.getGame_User_Id("a=1&acct_game_user_id=12&b=2"));
        assertEquals("12", Utils.getGame_User_Id("{\"t\":\"acct_game_user_id=12\"}"));
        assertEquals("", Utils.getGame_User_Id("acct_game_user_id=12"));
        // Error JSON joins channel and message with ">>>", leaves out a null message, and getValue
        // joins its parts with ">>".
        assertEquals("{\"sdk_result\":-2090,\"sdk_message\":\"VIVO>>>没有登录\"}", Utils.getErrorJsonMessage(-2090, "VIVO", "没有登录"));
        assertEquals("{\"sdk_result\":1}", Utils.getErrorJsonObject(1, null).toString());
        assertEquals("VIVO>>支付失败>>-100", Utils.getValue("VIVO", "支付失败", -100));
    }
}
