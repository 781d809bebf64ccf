/*
 * Drives the camera-setup screens through Robolectric. NetworkModeActivity opens the Wi-Fi search
 * with request code 1 and the wired preparation with request code 2. Result 2 offers both paths
 * again, result 3 closes the screen, and result 4 leaves it open. RadarAddActivity ends with
 * result 1 when a UDP datagram reaches its port and with result 2 when its wait runs out.
 * PrepareCameraActivity needs Wi-Fi before it starts a search, and it passes a found camera
 * upward. setWifi controls what the Wi-Fi check sees through the shadowed ConnectivityManager.
 */
package com.zendevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.vcare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Choosing the setup mode, its result, the Wi-Fi search and the wired path. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

    @Test
    public void wifiSetupNeedsWifiAndWiredSetupOpensPreparation() {
        setWifi(false);
        NetworkModeActivity activity = Robolectric.buildActivity(NetworkModeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Without Wi-Fi, the Wi-Fi button shows only the please-connect dialog and starts nothing.
        activity.findViewById(R.id.bt_wifi).performClick();
        assertPleaseConnectWifi(activity);
        assertNull(shadow.getNextStartedActivity());

        setWifi(true);
        activity.findViewById(R.id.bt_wifi).performClick();
        assertStarted(shadow, RadarAddActivity.class, 1);
        activity.findViewById(R.id.bt_wire).performClick();
        // The wired path doesn't check Wi-Fi, and it starts the preparation screen with request
        // code 2.
        assertStarted(shadow, PrepareCameraActivity.class, 2);
    }

    @Test
    public void failedSetupOffersBothRetriesAndOtherResultsCloseOrStay() {
        setWifi(true);
        NetworkModeActivity activity = Robolectric.buildActivity(NetworkModeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.bt_wire).performClick();
        Intent wired = assertStarted(shadow, PrepareCameraActivity.class, 2);

        // receiveResult takes the request code from the intent that was started, so this delivers
        // result 2 for request 2.
        shadow.receiveResult(wired, 2, null);
        MaterialDialog dialog = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.conn_fail), shadowOf(dialog).getTitle().toString());
        // tx_try_wire closes the dialog and starts the wired preparation again.
        dialog.getCustomView().findViewById(R.id.tx_try_wire).performClick();
        assertFalse(dialog.isShowing());
        assertStarted(shadow, PrepareCameraActivity.class, 2);

        shadow.receiveResult(wired, 2, null);
        dialog = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        // tx_try_again closes the dialog and opens the Wi-Fi search with request code 1.
        dialog.getCustomView().findViewById(R.id.tx_try_again).performClick();
        assertFalse(dialog.isShowing());
        assertStarted(shadow, RadarAddActivity.class, 1);

        shadow.receiveResult(wired, 4, null);
        // Result 4 leaves the screen open, while result 3 finishes it.
        assertFalse(activity.isFinishing());
        shadow.receiveResult(wired, 3, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiSearchClosesWithResult1OnACameraMessageAndFreesItsPort() throws Exception {
        setWifi(true);
        NetworkModeActivity mode = Robolectric.buildActivity(NetworkModeActivity.class).setup().get();
        mode.findViewById(R.id.bt_wifi).performClick();
        Intent search = assertStarted(shadowOf(mode), RadarAddActivity.class, 1);
        // The search screen starts listening during setup.
        ActivityController<RadarAddActivity> radar = Robolectric.buildActivity(RadarAddActivity.class, search).setup();

        try (DatagramSocket camera = new DatagramSocket()) {
            byte[] hello = "camera".getBytes();
            // A datagram from any sender on loopback counts as a camera; the test only needs it to
            // reach the search's listening port.
            camera.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.1"), 48899));
        }
        // The loop waits up to about 5 s. Each pass idles the main looper, so the listener's
        // runOnUiThread work can run and finish the activity.
        for (int i = 0; i < 500 && !radar.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(radar.get().isFinishing());
        assertEquals(1, shadowOf(radar.get()).getResultCode());
        shadowOf(mode).receiveResult(search, 1, null);
        // Result 1 from the search closes the mode screen.
        assertTrue(mode.isFinishing());

        radar.destroy();
        // The port is free again once the socket's thread has left its receive.
        for (int i = 0; ; i++) {
            try {
                new DatagramSocket(48899).close();
                break;
            } catch (BindException e) {
                if (i == 200) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void wifiSearchClosesWithResult2WhenNoCameraAnswers() {
        // The search is opened directly, without NetworkModeActivity and without sending any
        // datagram.
        ActivityController<RadarAddActivity> radar = Robolectric.buildActivity(RadarAddActivity.class).setup();
        assertFalse(radar.get().isFinishing());
        // Running all queued tasks advances the looper's clock past the delayed timeout, so the
        // long wait ends at once.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(radar.get().isFinishing());
        assertEquals(2, shadowOf(radar.get()).getResultCode());
        radar.destroy();
    }

    @Test
    public void preparationNeedsWifiThenHandsUpAFoundCamera() {
        setWifi(false);
        PrepareCameraActivity activity = Robolectric.buildActivity(PrepareCameraActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.bt_next).performClick();
        assertPleaseConnectWifi(activity);
        assertNull(shadow.getNextStartedActivity());

        setWifi(true);
        activity.findViewById(R.id.bt_next).performClick();
        Intent search = assertStarted(shadow, RadarAddActivity.class, 1);
        // Result 2 from the search leaves the preparation screen open.
        shadow.receiveResult(search, 2, null);
        assertFalse(activity.isFinishing());
        shadow.receiveResult(search, 1, null);
        assertTrue(activity.isFinishing());
        // The preparation screen passes result 1 on to its own caller.
        assertEquals(1, shadow.getResultCode());
    }

    private static void setWifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the Wi-Fi check fail. A connected TYPE_WIFI network passes
        // all three of its conditions.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void assertPleaseConnectWifi(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message and button text are compared with string resources, so the check holds in
        // any language.
        assertEquals(activity.getString(R.string.please_connect_wifi), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.i_get_it),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private static Intent assertStarted(ShadowActivity shadow, Class<? extends Activity> target, int requestCode) {
        // Each call takes the next started activity, so consecutive calls check launches in order.
        // The returned intent is the one receiveResult needs.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }
}
