/*
 * Static one-line wrappers around platform calls for job scheduling, display cutouts, audio volume
 * and camera sessions.
 */
package dorsavan.ads;

import android.app.job.JobInfo;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.util.List;

public abstract class SdkCompat {
    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        // Always passes true.
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void touchBottomInset(DisplayCutout cutout) {
        cutout.getSafeInsetBottom();
    }

    public static void setLayoutInDisplayCutoutAlways(WindowManager.LayoutParams params) {
        // 3 is WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
        params.layoutInDisplayCutoutMode = 3;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        // Sets whatever mode the caller gives, without checking it.
        params.layoutInDisplayCutoutMode = mode;
    }

    public static int getStreamMinVolume(AudioManager manager) {
        // 3 is AudioManager.STREAM_MUSIC, so this returns the music stream's minimum volume.
        return manager.getStreamMinVolume(3);
    }

    public static SessionConfiguration createSessionConfiguration(List outputs, java.util.concurrent.Executor executor, CameraCaptureSession.StateCallback callback) {
        // 0 is SessionConfiguration.SESSION_REGULAR; outputs, executor and callback pass through
        // unchanged.
        return new SessionConfiguration(0, outputs, executor, callback);
    }

    public static void noOp() {
    }
}
