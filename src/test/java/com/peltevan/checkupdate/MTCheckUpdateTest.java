/*
 * Tests the update check and download against a local UpdateServer started before each test and
 * stopped after it. Each test publishes a release, runs the check or builds the download service,
 * then inspects the latest alert dialog, the saved version info, the started services or
 * notification 100. The server is reached through the mt.checkupdate.url system property, which
 * every @Before resets, so a test that repoints it does not leak into the next. The download tests
 * write the version info themselves and build MTUpdataService directly instead of going through
 * the dialog.
 */
package com.peltevan.checkupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import cn.peltevan.game.ms2.R;

import com.Nornetia.Android.GameTestBase;
import com.peltevan.checkupdate.net.MTNetTools;
import com.peltevan.checkupdate.net.MTUpdateInfo;
import com.peltevan.inapp.InAppStore;
import com.peltevan.updateserver.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MTCheckUpdateTest extends GameTestBase
{
    /**
     * The app's own package name; the signature test looks up the installed package under it, so
     * releases must use the same name.
     */
    private static final String BUNDLE = "cn.peltevan.game.ms2";
    private UpdateServer server;
    private File apk;

    @Before public void startServer() throws Exception
    {
        // Port 0 lets the OS choose a free port; checkUrl carries whatever port was bound.
        server = new UpdateServer(0);
        System.setProperty("mt.checkupdate.url", server.checkUrl());
        apk = File.createTempFile("release", ".apk");
        // A 40 KB file of zero bytes serves as the package the server hands out for download.
        Files.write(apk.toPath(), new byte[40 * 1024]);
    }

    @After public void stopServer()
    {
        // Stopping and deleting per test lets every test start from an empty server and a fresh
        // file.
        server.stop();
        apk.delete();
    }

    /**
     * Publishes the release, clears any earlier dialog so waitFor cannot return a stale one, runs
     * the check and returns the first dialog it shows.
     */
    private AlertDialog check(String version, int mustUpdate)
    {
        server.release(BUNDLE, "official", version, mustUpdate, "Game", apk);
        ShadowAlertDialog.reset();
        MTCheckUpdate.checkUpdate(activity, R.drawable.icon_android);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test public void initBillingOffersOptionalUpdateAndOkStartsDownload()
    {
        server.release(BUNDLE, "official", "1.1", 0, "Game", apk);
        // initBilling is expected to start the update check as well, so no direct checkUpdate call
        // is made here.
        InAppStore.initBilling();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MTCheckUpdate.STRING_HAS, shadowOf(dialog).getMessage().toString());
        assertEquals(MTCheckUpdate.STRING_UPDATE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(MTCheckUpdate.STRING_CANCEL, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // The check saves what it found; notificationId 100 is the id that later download
        // notifications use.
        MTUpdateInfo saved = MTCheckUpdate.getVersionInfo(activity);
        assertEquals("1.1", saved.version);
        assertEquals(100, saved.notificationId);
        assertEquals(R.drawable.icon_android, saved.icon);
        assertTrue(saved.download_link.endsWith("/download/" + BUNDLE + "/official"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service;
        // Other services, such as the reminder initBilling starts, may come first; the loop skips
        // them and ends with null if the download service never started.
        do service = shadowOf(activity.getApplication()).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(MTUpdataService.class.getName()));
        assertNotNull("download service started", service);
        // Accepting an optional update must not close the game.
        assertFalse(activity.isFinishing());
    }

    @Test public void forcedUpdateOffersUpdateOrExit()
    {
        // mustUpdate 1 makes the update forced: the dialog offers Exit and Update instead of
        // Cancel.
        AlertDialog dialog = check("2.0", 1);
        assertEquals(MTCheckUpdate.STRING_ENFORCE, shadowOf(dialog).getMessage().toString());
        assertEquals(MTCheckUpdate.STRING_EXIT, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(MTCheckUpdate.STRING_UPDATE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test public void noDialogForLatestVersionOrUnknownMustUpdate() throws Exception
    {
        // Nothing released yet, so the server answers 404 and the check yields null.
        assertNull("no release: 404", MTNetTools.checkUpdate(BUNDLE, "official", "1.0"));
        server.release(BUNDLE, "official", "1.0", 0, "Game", apk);
        // A release whose version equals the current one also yields null; "0.9" as current gets
        // the 1.0 release.
        assertNull("short reply", MTNetTools.checkUpdate(BUNDLE, "official", "1.0"));
        assertEquals("1.0", MTNetTools.checkUpdate(BUNDLE, "official", "0.9").version);

        // A mustUpdate of 2 is neither optional nor forced, so the info is saved but no dialog
        // appears.
        server.release(BUNDLE, "official", "1.5", 2, "Game", apk);
        ShadowAlertDialog.reset();
        MTCheckUpdate.checkUpdate(activity, R.drawable.icon_android);
        // Waiting on the saved value proves the check finished, and idle runs anything it posted,
        // before asserting that no dialog exists.
        waitFor(() -> MTCheckUpdate.getVersionInfo(activity).must_update == 2);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void badJsonMeansNoUpdate() throws Exception
    {
        // A second server on a free loopback port answers every path with truncated JSON.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "{\"gamename\": not json at all".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try
        {
            System.setProperty("mt.checkupdate.url", "http://127.0.0.1:" + bad.getAddress().getPort() + "/checkupdate");
            assertNull(MTNetTools.checkUpdate(BUNDLE, "official", "1.0"));
        }
        finally
        {
            // Stops with no grace period; the main server is still stopped by @After.
            bad.stop(0);
        }
    }

    /**
     * Writes the version info the service reads on create, then creates the service, which starts
     * downloading from link.
     */
    private MTUpdataService download(String link)
    {
        MTUpdateInfo info = new MTUpdateInfo();
        info.gamename = "Game";
        info.version = "1.1";
        info.download_link = link;
        info.notificationId = 100;
        info.icon = R.drawable.icon_android;
        MTCheckUpdate.writeVersionInfo(activity, info);
        return Robolectric.buildService(MTUpdataService.class).create().get();
    }

    private String notice()
    {
        // Null when notification 100 has not been posted.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test public void downloadRetriesUntilSignedAsInstalledThenOffersInstall() throws Exception
    {
        server.release(BUNDLE, "official", "1.1", 0, "Game", apk);
        // Turns ".../checkupdate" into ".../download/cn.peltevan.game.ms2/official", the link for
        // the release just published.
        download(server.checkUrl().replace("checkupdate", "download/" + BUNDLE + "/official"));
        assertEquals("0%", notice());
        // The pattern matches any nonzero percentage, so this waits until some bytes have arrived.
        waitFor(() -> notice().matches("[1-9][0-9]*%"));
        // A package that is not signed as the installed app is deleted; the download starts again
        // when the main looper next runs.
        File kept = new File(Environment.getExternalStorageDirectory(), "Game.apk");
        // Polls up to 500 × 20 ms = 10 s for the unsigned package to be deleted.
        for (int i = 0; kept.exists() && i < 500; i++) Thread.sleep(20);
        assertFalse(kept.exists());

        // Signed as the installed app: the package is kept and its install is offered. The service
        // then ends the process, which the test refuses so that it can look.
        Signature[] signed = { new Signature(new byte[] { 1, 2, 3 }) };
        // Gives the installed package and the downloaded archive the same signature, so the next
        // download passes the signature check.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(BUNDLE).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = BUNDLE;
        archive.signatures = signed;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(kept.getPath(), archive);
        // Kept so the finally block restores it even if the wait fails.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission so only exit is refused; otherwise restoring the old manager
            // would also be blocked.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try
        {
            waitFor(() -> "下载完成,点击安装。".equals(notice()));
        }
        finally
        {
            System.setSecurityManager(before);
        }
        assertTrue(kept.exists());
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        // The notification's tap intent must view the kept file as a package archive.
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(kept), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test public void failingDownloadIsGivenUpAfterThreeAttempts()
    {
        // No release exists under this path, so every attempt fails and the service stops itself
        // without posting notification 100.
        MTUpdataService service = download("http://127.0.0.1:" + server.port() + "/download/x/y");
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNull(notice());
    }

    @Test public void noStorageOrNoLink()
    {
        // An empty link posts nothing.
        download("");
        assertNull(notice());
        // With storage unmounted the service reports the storage problem in notification 100
        // instead of downloading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        download("http://127.0.0.1:" + server.port() + "/download/x/y");
        waitFor(() -> "无法更新，请检查您手机的存储卡！".equals(notice()));
    }
}
