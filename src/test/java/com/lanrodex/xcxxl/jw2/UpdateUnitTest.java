/*
 * Serves a 5000-byte file from a local HTTP server and runs the game's update flow against it
 * twice. The first attempt ends with the failure toast and no installer, while the package manager
 * has no archive info for the saved path. After the shadow is given the game's own package info
 * for that path, the second attempt reaches 100%, saves 5000 bytes and starts an install intent
 * through the app's file provider. download() accepts the update dialog and polls until either
 * outcome appears.
 */
package com.lanrodex.xcxxl.jw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The app update's download, installed only when it is the game's own package. UpdateUnit fixes
 * its folder when the class first loads, so this test opens the first game screen of its JVM (one
 * fork a test class).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUnitTest {

    @Test
    public void updateTellsTheGameThenDownloadsToHundredPercentAndInstalls() throws Exception {
        // Port 0 picks a free loopback port. Each request gets a 200 with exactly 5000 zero bytes,
        // the length the saved file is later checked against.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 5000);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[5000]);
            }
        });
        server.start();
        try {
            XcXxlActivity game = Robolectric.buildActivity(XcXxlActivity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            // The saved file's path, the key the package manager shadow is given below.
            File saved = new File(Environment.getExternalStorageDirectory(), "download/xcxxlvivo.apk");
            download(url, game);
            assertEquals("文件下载失败！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(game).peekNextStartedActivity());

            // Android's package parser, which reads no file here, now reports the download as this
            // game's package with the installed game's signatures.
            PackageManager packageManager = game.getPackageManager();
            shadowOf(packageManager).setPackageArchiveInfo(saved.getPath(),
                    packageManager.getPackageInfo(game.getPackageName(), PackageManager.GET_SIGNATURES));
            AlertDialog download = download(url, game);
            assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                    .anyMatch(item -> item.msg.equals("AndroidCallJS('NeedUpdateApkCallOk')")));
            // Progress is read from the dialog download() returned, the latest one shown during
            // the run.
            assertEquals("100%", ((TextView) download.findViewById(R.id.tv_bfb)).getText().toString());
            assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
            assertEquals(5000, saved.length());

            // The installer views the APK through the app's file provider with read permission
            // granted on the URI.
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.lanrodex.xcxxl.jw2.fileprovider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion has failed.
            server.stop(0);
        }
    }

    /** Accepts the update and waits until the installer is started or the failure toast shows. */
    private static AlertDialog download(String url, XcXxlActivity game) throws Exception {
        // Resetting toasts keeps an earlier run's failure toast from ending this wait at once.
        ShadowToast.reset();
        XcXxlActivity.NeedUpdateApk(url);
        ShadowLooper.idleMainLooper();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Waits up to 100 × 50 ms, about five seconds, for an installer start or a toast. peek
        // leaves the started intent for the caller to take.
        for (int i = 0; i < 100 && shadowOf(game).peekNextStartedActivity() == null
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
