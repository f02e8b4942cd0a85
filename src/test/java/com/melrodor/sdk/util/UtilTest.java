/*
 * Tests the utility classes directly on the Robolectric application: ICC_IO file calls, gallery
 * insertion of the guest picture, the Alipay plugin check, Tools meta-data reads with defaults,
 * MD5Utils, and ICC_Logger. Logging is checked through ShadowLog entries under ICC_Logger.TAG and
 * through the log file, whose path depends on the channel_name meta-data and which is written only
 * when the app is debuggable. tearDown resets the static DEBUGGABLE flag and destroys any SDK
 * instance that a test opened.
 */
package com.melrodor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.MediaStore;

import com.calbevo.ptyj.Host;
import com.melrodor.sdk.ICC_SDK;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/** Files, the guest picture, plugin checks, Tools' meta-data reads, MD5Utils and logging. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // DEBUGGABLE is static, so it is reset here to keep one test's debug mode out of the next
        // test.
        ICC_Logger.DEBUGGABLE = false;
        if (ICC_SDK.getInstance() != null) {
            ICC_SDK.getInstance().destroy();
        }
    }

    private boolean logged(String text) {
        // It matches a substring of any message logged under the SDK's tag, so a shorter text can
        // match a longer line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ICC_Logger.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void filesAreWrittenListedReadAppendedAndDeleted() {
        String dir = app.getFilesDir() + "/saves";
        String file = dir + "/slot1.txt";
        // fileExists answers 0 for a missing path, 1 for a file and 2 for a directory, and
        // readFile gives "" for a missing file.
        assertEquals(0, ICC_IO.fileExists(file));
        assertEquals("", ICC_IO.readFile(file));
        // The saves directory was never created, so writeFile makes missing parents; a second
        // write replaces the content, and the append gives "lv=2;gold=5".
        assertTrue(ICC_IO.writeFile(file, "lv=1"));
        assertTrue(ICC_IO.writeFile(file, "lv=2"));
        assertTrue(ICC_IO.appendFile(file, ";gold=5"));
        assertEquals("lv=2;gold=5", ICC_IO.readFile(file));
        assertEquals(1, ICC_IO.fileExists(file));
        assertEquals(2, ICC_IO.fileExists(dir));
        // getFiles lists the directory's files as absolute paths and gives "" when handed a file.
        assertEquals(new File(file).getAbsolutePath(), ICC_IO.getFiles(dir));
        assertEquals("", ICC_IO.getFiles(file));
        assertTrue(ICC_IO.deleteFile(file));
        // Deleting an already deleted file still returns true.
        assertTrue(ICC_IO.deleteFile(file));
        assertEquals(0, ICC_IO.fileExists(file));
    }

    @Test
    public void guestPictureIsInsertedIntoTheGalleryAndScanned() {
        // One row is inserted into external images as image/jpeg with nothing deleted, and the
        // last broadcast asks the media scanner to scan the file.
        assertTrue(ICC_Image.savePicture(app));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(shadowOf(app.getContentResolver()).getDeleteStatements().isEmpty());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void pluginChecksAnswerFalseAndLogWhatIsMissing() {
        // The Alipay activity class is absent here, so the check answers false and logs which
        // class it could not find.
        assertFalse(ICC_Plugin.isSupportAlipay(app));
        assertTrue(logged("Class com.alipay.sdk.app.H5PayActivity not found"));
    }

    /**
     * channel_name holds "VIVO"; a missing key, or an int read of that string value, gives back
     * the caller's default.
     */
    @Test
    public void toolsReadMetaDataWithDefaultsAndMd5IsHex() {
        assertEquals("VIVO", Tools.getStringMetaData(app, "channel_name", "MELRODOR"));
        assertEquals("MELRODOR", Tools.getStringMetaData(app, "missing", "MELRODOR"));
        assertEquals(7, Tools.getIntMetaData(app, "channel_name", 7));
        // This is the standard MD5 of "abc" in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5("abc"));
    }

    @Test
    public void logFileAndDebugLinesOnlyWhenTheAppIsDebuggable() throws Exception {
        Host.prepare();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The meta-data is changed before the activity opens, so the logger path is built from
        // MELRODOR under the files directory.
        info.metaData.putString("channel_name", "MELRODOR");
        Host.open(new Intent());
        String path = app.getFilesDir() + "/MELRODOR_SDK/debug.log";
        assertEquals(path, ICC_Logger.PATH);
        // The app is not debuggable yet, so the debug line is neither logged nor written and the
        // log file is never created.
        ICC_Logger.debug("hidden line");
        assertFalse(logged("hidden line"));
        assertEquals(0, ICC_IO.fileExists(path));
        // Destroying the SDK lets the next Host.open start it again and read the debuggable flag
        // anew.
        ICC_SDK.getInstance().destroy();

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Host.open(new Intent());
        ICC_Logger.debug("shown line");
        assertTrue(logged("shown line"));
        // Once the app is debuggable, startup writes its permission-check line to the file and
        // debug lines reach both Logcat and the file.
        assertTrue(ICC_IO.readFile(path).contains("SDK Permission check pass"));
        assertTrue(ICC_IO.readFile(path).contains("shown line"));

        // "plain" is made a file, so a log path under it cannot be appended to and the failure is
        // logged with the call and path.
        ICC_IO.writeFile(app.getFilesDir() + "/plain", "");
        ICC_Logger.PATH = app.getFilesDir() + "/plain/debug.log";
        ICC_Logger.info("not writable");
        assertTrue(logged("ICC_IO.appendFile(" + ICC_Logger.PATH));
    }
}
