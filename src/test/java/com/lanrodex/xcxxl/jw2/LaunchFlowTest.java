/*
 * Walks the launch path under Robolectric, starting from the manifest's launcher,
 * PermissionActivity. It shows consent text and, once the user agrees, asks for phone, storage and
 * location permissions one at a time. Then it opens XcXxlActivity, or SplashActivity when
 * strActive is set in the permissdata preferences. Tests drive it through button clicks, direct
 * onRequestPermissionsResult calls and dialog buttons, granting each permission in the shadow
 * Application as they go. Agreement is stored as isshowed, so a later launch goes straight on. The
 * last tests cover the agreement page's WebView back stack and SplashActivity with and without a
 * network.
 */
package com.lanrodex.xcxxl.jw2;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.finder.ij.h.ADShow;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launch: the consent screen, its permissions and pages, and the splash-ad screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity launch() {
        // Checks first that the manifest's launcher really is PermissionActivity, then builds it
        // through resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private static void click(PermissionActivity activity, int id) {
        // The looper is drained so work the click posts, such as toasts or the next permission
        // request, has run.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(PermissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag(XcXxlActivity.TAG).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * A step counts as done only when the next started activity is the expected class and the
     * current one is finishing.
     */
    private static void assertOpened(Activity activity, Class<?> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void answer(PermissionActivity activity, int requestCode, String permission, boolean granted) {
        if (granted) {
            // A grant is recorded in the shadow Application before the callback, so later
            // permission checks find it granted. A denial leaves the permission ungranted.
            shadowOf(app).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[] {permission},
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    private static void assertRequested(PermissionActivity activity, int requestCode, String permission) {
        // Only the first requested permission is compared, since requests go out one at a time.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static AlertDialog pressOnDialog(String message, int button) {
        // Requires the latest dialog's message to match before pressing button, then drains the
        // looper so the press's follow-up has run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void appStartShowsConsentScreen() {
        // The Application has stored itself in contextApp, and the ad singleton exists before any
        // activity starts.
        assertSame(app, MainApplication.contextApp);
        assertNotNull(ADShow.getInstance());
        PermissionActivity activity = launch();
        assertEquals(app.getString(R.string.tips_content_0), text(activity, R.id.contentTextTitle));
        assertTrue(text(activity, R.id.contentTextView).startsWith(app.getString(R.string.tips_content_1)));
        assertTrue(text(activity, R.id.contentTextView).endsWith(app.getString(R.string.tips_content_4)));
        assertEquals("您可阅读《用户协议》和《隐私政策》", text(activity, R.id.contentUrl));
        assertEquals("同意", text(activity, R.id.sure_bn));
        assertEquals("不同意", text(activity, R.id.cancel_bn));
    }

    @Test
    public void refusingConsentShowsToastAndStays() {
        PermissionActivity activity = launch();
        // Refusing shows a toast and neither finishes the screen nor starts another activity.
        click(activity, R.id.cancel_bn);
        assertEquals("您需要阅读并同意后才可以使用本游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptingConsentOpensGameAndIsRemembered() {
        // With all three permissions already granted, agreeing stores isshowed, initialises the
        // UMConfigure SDK and opens the game. A second launch then opens the game as well.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        PermissionActivity activity = launch();
        click(activity, R.id.sure_bn);
        assertTrue(app.getSharedPreferences("permissdata", 0).getBoolean("isshowed", false));
        assertTrue(UMConfigure.getInitStatus());
        assertOpened(activity, XcXxlActivity.class);

        assertOpened(launch(), XcXxlActivity.class);
    }

    @Test
    public void activePlayerRoutesThroughSplashScreen() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        app.getSharedPreferences("permissdata", 0).edit().putString("strActive", "1").commit();
        PermissionActivity activity = launch();
        click(activity, R.id.sure_bn);
        assertOpened(activity, SplashActivity.class);
    }

    @Test
    public void missingPermissionsAreRequestedOneAtATime() {
        PermissionActivity activity = launch();
        // With nothing granted, requests go phone (101), storage (100), location (102), each only
        // after the previous answer.
        click(activity, R.id.sure_bn);
        assertRequested(activity, 101, READ_PHONE_STATE);
        answer(activity, 101, READ_PHONE_STATE, true);
        assertRequested(activity, 100, WRITE_EXTERNAL_STORAGE);
        answer(activity, 100, WRITE_EXTERNAL_STORAGE, true);
        assertRequested(activity, 102, ACCESS_FINE_LOCATION);
        answer(activity, 102, ACCESS_FINE_LOCATION, true);
        assertTrue(app.getSharedPreferences("permissdata", 0).getBoolean("isshowed", false));
        assertOpened(activity, XcXxlActivity.class);
    }

    @Test
    public void deniedPermissionsExplainOrSendToSettings() {
        PermissionActivity activity = launch();
        click(activity, R.id.sure_bn);

        // With a rationale flagged, the phone denial shows an explaining dialog; once the
        // permission is granted, its positive button moves on to the storage request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(activity, 101, READ_PHONE_STATE, false);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        AlertDialog dialog = pressOnDialog("游戏需要电话权限获取必要的标识信息", DialogInterface.BUTTON_POSITIVE);
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        assertRequested(activity, 100, WRITE_EXTERNAL_STORAGE);

        // Without a rationale, the storage denial offers the app's details settings page. The
        // result from that page leads to the location request once storage is granted.
        answer(activity, 100, WRITE_EXTERNAL_STORAGE, false);
        pressOnDialog("请开启存储空间权限，以正常使用本游戏", DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertRequested(activity, 102, ACCESS_FINE_LOCATION);

        // The negative button of the location dialog still lets the game open.
        answer(activity, 102, ACCESS_FINE_LOCATION, false);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        pressOnDialog("请开启位置权限，以正常使用本游戏", DialogInterface.BUTTON_NEGATIVE);
        assertOpened(activity, XcXxlActivity.class);
    }

    @Test
    public void agreementLinkOpensPageThatBackSteps() {
        PermissionActivity activity = launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.contentUrl)).getText();
        // The second clickable span opens the privacy page as a WebView added as the decor view's
        // last child.
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        spans[1].onClick(activity.findViewById(R.id.contentUrl));
        ShadowLooper.idleMainLooper();
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("https://h5.studio.example/proto/xcxxl-ios-privacy.html", shadowOf(page).getLastLoadedUrl());

        // After one in-page navigation there are two history entries. The first Back steps within
        // the page and keeps it attached; the second, with no history left, removes the WebView.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(page, "https://h5.studio.example/next.html");
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertSame(decor, page.getParent());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertNull(page.getParent());
    }

    @Test
    public void splashScreenShowsAdThenGameOrGameAtOnceOffline() {
        // Online, the splash ad is dismissed and the game opens.
        SplashActivity online = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(online.findViewById(R.id.skipView).getBackground() instanceof GradientDrawable);
        assertTrue(logged("SplashActivity--onDismissed"));
        assertOpened(online, XcXxlActivity.class);

        // The log is cleared so the offline run's onError check sees only its own lines. Offline,
        // the game opens without an error log.
        ShadowLog.clear();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(logged("SplashActivity--onError"));
        assertOpened(offline, XcXxlActivity.class);
    }
}
