/*
 * Binder interface, since it extends IInterface, through which a caller reads an item's text,
 * ratings, aspect ratio, images, icons and extras, and gets views wrapped as ObjectHandle. Other
 * calls report video state, track or untrack views, register or cancel clicks, and destroy the
 * object.
 */
package dorsavan.ads;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface MediaViewController extends IInterface {
    void cancelUnconfirmedClick();

    void destroy();

    AdIcon getAdChoicesIcon();

    ObjectHandle getAdChoicesView();

    String getAdvertiser();

    float getAspectRatio();

    String getBody();

    String getCallToAction();

    float getCurrentTime();

    Bundle getExtras();

    String getHeadline();

    List getImages();

    ImageData getIcon();

    ObjectHandle getMediaView();

    ObjectHandle getMediaViewCreative();

    String getPriceText();

    double getStarRatingDouble();

    float getStarRating();

    String getStore();

    VideoControllerInfo getVideoController();

    boolean hasVideoContent();

    boolean isOverlayEnabled();

    void registerViewClick(ObjectHandle viewWrapper);

    void trackViews(
        ObjectHandle mediaViewWrapper,
        ObjectHandle mapWrapper,
        ObjectHandle mapWrapper2
    );

    void untrackView(ObjectHandle viewWrapper);
}
