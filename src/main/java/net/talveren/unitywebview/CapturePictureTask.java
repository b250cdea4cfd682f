/*
 * Renders the current web page to a bitmap, saves it to the device image store through MediaStore,
 * then reports success or failure to the plugin's Unity game object and calls waitAfterSend. The
 * Unity message is sent whether or not saving worked, and the bitmap is recycled in every path
 * once it exists.
 */
package net.talveren.unitywebview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

final class CapturePictureTask implements Runnable {
    private WebViewPlugin parent;

    CapturePictureTask(final WebViewPlugin parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        boolean succeeded = false;

        try {
            Picture picture = this.parent.webView.capturePicture();
            // RGB_565 takes two bytes per pixel and has no alpha, so a 1000x3000 page needs about
            // 6 MB. A zero width or height makes createBitmap throw, which is reported as a
            // failure.
            bitmap = Bitmap.createBitmap(picture.getWidth(),
                    picture.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);

            Date date = new Date();
            // The title is arms_ followed by year, month-day, hour-minute and
            // seconds-plus-milliseconds, joined by underscores.
            String time = new SimpleDateFormat("yyyy'_'MMdd'_'HHmm'_'ssSSS")
                    .format(date);
            String title = "arms_" + time;

            MediaStore.Images.Media.insertImage(
                    UnityPlayer.currentActivity.getContentResolver(), bitmap,
                    title, null);
            // Set only after insertImage returns without throwing. Any exception above leaves it
            // false.
            succeeded = true;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        synchronized (WebViewPlugin.lockObject) {
            UnityPlayer.UnitySendMessage(
                    this.parent.GetGameObjectName(),
                    succeeded
                            ? "CallFromCaptureSucceeded"
                            : "CallFromCaptureFailed",
                    "");
            this.parent.waitAfterSend();
        }
    }
}
