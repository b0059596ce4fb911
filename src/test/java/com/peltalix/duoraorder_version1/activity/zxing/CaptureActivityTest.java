/*
 * Goes from the scanner to the result screen: a barcode is drawn into a camera preview frame, the
 * scanner decodes it and opens the result screen, which looks the code up on the test server. The
 * test adds the goods found, checks that Back opens a new scanner, checks the empty view for a
 * code with no goods, and checks the error path with the server stopped.
 */
package com.peltalix.duoraorder_version1.activity.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends WithServer {

    @Test
    public void scansABarcodeAddsItsGoodsAndKnowsNoneForAnUnknownOne() throws Exception {
        login("13800000260");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_left).performClick();
        // The camera permission is granted before the scanner is built, because the scanner uses
        // the camera when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to 640 by 480, matching the frame built below.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // The scanner is built from the intent that the main screen's left title button started.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // A preview frame (NV21) whose luminance is the EAN-13 barcode of 可口可乐 500ml.
        BitMatrix bars = new EAN13Writer().encode("6920001000028", BarcodeFormat.EAN_13, 640, 480);
        // NV21 holds a full-size luminance plane of 640 × 480 bytes followed by chroma at half
        // that size, 640 × 480 × 3 / 2 bytes in all; only the luminance plane is filled here, and
        // the chroma bytes stay zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Byte i is pixel (i % 640, i / 640), row by row; a dark bar is 0 and white space is
            // 255, which is all a luminance-based decoder needs.
            frame[i] = (byte) (bars.get(i % 640, i / 640) ? 0 : 255);
        }
        // The frame is fed straight to the scanner's preview callback; a successful decode
        // finishes the scanner and starts the result screen with the decoded text.
        capture.onPreviewFrame(frame, camera);
        assertTrue(capture.isFinishing());
        Intent found = shadowOf(capture).getNextStartedActivity();
        assertEquals("6920001000028", found.getStringExtra("resultString"));

        final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, found).setup().get();
        // The list turns visible once the lookup answer arrives, so the test waits on its
        // visibility before reading the adapter.
        idleUntil(() -> result.findViewById(R.id.list_result).getVisibility() == View.VISIBLE);
        View row = result.goodsAdapter.getView(0, null, null);
        assertEquals("可口可乐 500ml", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Adding from a result row puts in the goods' batch of 6, which the rebuilt row then
        // shows.
        row.findViewById(R.id.layout_add_goods).performClick();
        row = result.goodsAdapter.getView(0, null, null);
        assertEquals("6", ((TextView) row.findViewById(R.id.tv_count_right)).getText().toString());

        // Back goes to a fresh scanner.
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts CaptureActivity again and finishes the result screen, so the user returns to
        // a fresh scanner.
        assertEquals(CaptureActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());

        final ResultActivity unknown = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("resultString", "6900000000000")).setup().get();
        idleUntil(() -> unknown.findViewById(R.id.layout_result_empty).getVisibility() == View.VISIBLE);
        // With no goods found, the empty layout appears with its "no such goods" text.
        assertEquals("暂无此商品~", ((TextView) unknown.findViewById(R.id.tv_message_empty)).getText().toString());

        // no network: the spinner closes with a message
        server.stop();
        // The code that was found before is looked up again with the server stopped, so this time
        // the request fails.
        Robolectric.buildActivity(ResultActivity.class, found).setup();
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the progress dialog is closed and not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
