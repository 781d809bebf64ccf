/*
 * Drives PhotoCropActivity against an in-memory camera. The motion-detection area is saved as 10
 * row values, and in each row bit n marks column n. A drag on CropImageView is saved as the grid
 * cells it covers. Reopening turns those cells back into a frame in view pixels. A login that
 * fails without device info disables saving, and an all-zero area opens with an empty frame.
 */
package com.zendevo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.elvavik.vcare.R;
import com.ivyiot.ipclibrary.common.Global;
import com.ivyiot.ipclibrary.model.DevMotionDetect;
import com.ivyiot.ipclibrary.model.IvyCamera;
import com.ivyiot.ipclibrary.sdk.ISdkCallback;
import com.zendevo.view.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawing the camera's motion-detection area. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    @Test
    public void savesTheDrawnAreaAndReopensItOverTheSameCells() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("uid", "cam-1").putExtra("username", "admin").putExtra("password", "pw");
        PhotoCropActivity activity = open(intent);
        assertTrue(activity.findViewById(R.id.confirm_area).isEnabled());
        CropImageView view = activity.findViewById(R.id.photocrop_view);
        // A camera with no saved config has 1023 in every row, so the frame opens covering the
        // whole view.
        assertEquals(new RectF(0, 0, view.getWidth(), view.getHeight()), view.getFrameRect());

        // From the middle of cell (column 2, row 1) to the middle of cell (column 5, row 3).
        int w = view.getWidth() / 10;
        int h = view.getHeight() / 10;
        drag(view, 2.5f * w, 1.5f * h, 5.5f * w, 3.5f * h);
        activity.findViewById(R.id.confirm_area).performClick();
        assertTrue(activity.isFinishing());
        // Columns 2 to 5 are bits 2 to 5: 4 + 8 + 16 + 32 = 60. This value is stored in rows 1 to
        // 3 and every other row stays 0.
        long[] columns2To5InRows1To3 = {0, 60, 60, 60, 0, 0, 0, 0, 0, 0};
        assertArrayEquals(columns2To5InRows1To3, savedArea("cam-1"));

        PhotoCropActivity reopened = open(intent);
        CropImageView frame = reopened.findViewById(R.id.photocrop_view);
        // The frame spans whole cells and stops one pixel short of the next cell. In the 1000×600
        // example that is (200, 60, 599, 239).
        assertEquals(new RectF(2 * w, h, 6 * w - 1, 4 * h - 1), frame.getFrameRect());
        reopened.findViewById(R.id.confirm_area).performClick();
        assertTrue(reopened.isFinishing());
        // Confirming without a new drag saves the same cells, so the conversion from cells to
        // frame and back loses nothing.
        assertArrayEquals(columns2To5InRows1To3, savedArea("cam-1"));
    }

    @Test
    public void withoutDeviceInfoLoginFailsAndNothingIsSaved() throws Exception {
        // Without uid, username and password in the intent, the login fails. A toast reports it
        // and the confirm button is disabled.
        PhotoCropActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class));
        assertEquals(activity.getString(R.string.login_failed_device_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.confirm_area).isEnabled());
        activity.findViewById(R.id.confirm_area).performClick();
        // The click is refused, so the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyAreaOpensWithNoFrame() throws Exception {
        // An all-zero area is saved for cam-2 before opening. Camera configs are kept by uid for
        // the whole run, so this setup is needed.
        camera("cam-2").setMotionDetectConfig(new DevMotionDetect(), new Answer());
        PhotoCropActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("uid", "cam-2").putExtra("username", "admin").putExtra("password", "pw"));
        // No marked cell gives an empty RectF.
        assertEquals(new RectF(), ((CropImageView) activity.findViewById(R.id.photocrop_view)).getFrameRect());
    }

    private static PhotoCropActivity open(Intent intent) throws Exception {
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        // Wait for the login on the camera's thread, then run its answer on the main thread.
        Global.es.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // The login's answer is posted to the main looper, so it runs only when the looper is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void drag(CropImageView view, float x1, float y1, float x2, float y2) {
        // DOWN, MOVE and UP at 0, 10 and 20 ms form one gesture. MOVE and UP carry the same end
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static long[] savedArea(String uid) {
        Answer answer = new Answer();
        // The camera answers on the calling thread, so answer.info is set by the time this call
        // returns.
        camera(uid).getMotionDetectConfig(answer);
        return answer.info.areaHisi;
    }

    private static IvyCamera camera(String uid) {
        // A new camera with the same uid and credentials reads the config the activity saved,
        // because configs are kept by uid.
        IvyCamera camera = new IvyCamera();
        camera.uid = uid;
        camera.usrName = "admin";
        camera.password = "pw";
        camera.login();
        return camera;
    }

    /** Keeps the camera's config from its answer. */
    private static class Answer implements ISdkCallback<DevMotionDetect> {
        /**
         * Stays null until onSuccess runs. Login errors and other errors are recorded nowhere.
         */
        DevMotionDetect info;

        @Override
        public void onSuccess(DevMotionDetect info) {
            this.info = info;
        }

        @Override
        public void onLoginError(int result) {
        }

        @Override
        public void onError(int result) {
        }
    }
}
