package com.bratador.streamingplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bratador.streamingplayer.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Field initialisers run once per test, because JUnit creates a new instance for each test
     * method.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionChecker mChecker = new PermissionChecker(mActivity);

    @Test
    public void channelListIsReadFromJsonAndTheStreamClosed() {
        AtomicBoolean closed = new AtomicBoolean();
        // A non-ASCII title checks that the bytes are read as UTF-8 text.
        byte[] json = "[{\"title\":\"CBS\",\"url\":\"rtmp://a/b\"},{\"title\":\"鳳凰中文\",\"url\":\"rtmp://c/d\"}]"
                .getBytes(StandardCharsets.UTF_8);

        // The anonymous stream records close() so the test can show that getChannelList closes the
        // stream it is given.
        List<Channel> channels = FileUtil.getChannelList(new ByteArrayInputStream(json) {
            @Override
            public void close() {
                closed.set(true);
            }
        });

        assertEquals(2, channels.size());
        assertEquals("鳳凰中文", channels.get(1).getTitle());
        assertEquals("rtmp://c/d", channels.get(1).getUrl());
        assertTrue(closed.get());
    }

    @Test
    public void grantedStoragePermissionIsTrue() {
        shadowOf(mActivity).grantPermissions(STORAGE);

        assertTrue(mChecker.checkPermission());
        // No request is made when access is already granted.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsExplainedBeforeItIsAsked() {
        // With no grant and no rationale flag, the checker shows an explanation dialog and makes
        // no request until its positive button is pressed.
        assertFalse(mChecker.checkPermission());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to grant access to Write external storage", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void missingPermissionWithRationaleDueIsAskedAtOnce() {
        // With the rationale flag set, the checker skips the dialog and requests the permission
        // straight away.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        assertFalse(mChecker.checkPermission());

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void onlyADeniedResultOfThisRequestShowsAToast() {
        // A grant for code 124 and a denial for another code both stay silent; only a denial
        // answering code 124 shows the toast.
        mChecker.onRequestPermissionsResult(124, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        mChecker.onRequestPermissionsResult(7, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());

        mChecker.onRequestPermissionsResult(124, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("some permissions denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceIdIsTheAndroidIdSetting() {
        // Writes the setting the device id is read from, so the expected value is known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c");

        assertEquals("5f3a9c", DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication()));
    }
}
