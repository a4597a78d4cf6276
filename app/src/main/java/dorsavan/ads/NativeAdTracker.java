/*
 * Contract for a native ad's tracking engine. It registers and unregisters views and records
 * impressions, clicks and touches. It exports asset and click state as JSON and forwards lifecycle
 * calls such as pause, resume, stop and destroy.
 */
package dorsavan.ads;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import org.json.JSONObject;

public interface NativeAdTracker {
    void performClick(Bundle bundle);

    void destroy();

    /**
     * Takes two view maps plus touch and click listeners; implementations decide how the maps are
     * used.
     */
    void registerViews(View view, Map map, Map map2, View.OnTouchListener onTouchListener, View.OnClickListener onClickListener);

    void unregisterView(View view);

    void setAdListener(AdEventListener listener);

    void setPaidEventListener(PaidEventListener listener);

    void attachView(View view);

    JSONObject getAssetsJson(View view, Map map, Map map2, ImageView.ScaleType scaleType);

    /**
     * Same parameters as trackViewImpression plus a trailing int.
     */
    void trackImpression(View view, View view2, Map map, Map map2, boolean z, ImageView.ScaleType scaleType, int i);

    void reportTouch(Bundle bundle);

    void pause();

    int getType();

    void setVideoController(VideoControl videoControl);

    void clear();

    boolean recordImpression(Bundle bundle);

    JSONObject getClickJson(View view, Map map, Map map2, ImageView.ScaleType scaleType);

    void setCustomId(String str);

    /**
     * Variant of trackImpression without the trailing int argument.
     */
    void trackViewImpression(View view, View view2, Map map, Map map2, boolean z, ImageView.ScaleType scaleType);

    void recordClick(View view, Map map, Map map2, ImageView.ScaleType scaleType);

    void recordView(View view, Map map, Map map2, ImageView.ScaleType scaleType);

    void stop();

    void onTouchEvent(View view, MotionEvent motionEvent);

    void resume();

    /**
     * isLoaded and isReady are separate checks; callers should not treat one as implying the
     * other.
     */
    boolean isLoaded();

    boolean isReady();
}
