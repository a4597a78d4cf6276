/*
 * Passes the image scale type and media content on to the MediaViewBinder in its holder. It reads
 * the binder fresh on each call and does nothing when none is set. A RemoteException from the
 * binder is logged, not thrown.
 */
package dorsavan.ads;

import android.os.RemoteException;
import android.widget.ImageView;

public final class MediaViewDelegate implements MediaContentTarget, ScaleTypeTarget {
    public final MediaViewHolder delegateHolder;

    public MediaViewDelegate(MediaViewHolder holder) {
        this.delegateHolder = holder;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        MediaViewBinder binder = this.delegateHolder.delegate;
        // A null scale type is ignored rather than sent; a non-null one is wrapped in an
        // ObjectHandle.
        if (binder != null && scaleType != null) {
            try {
                binder.setImageScaleType(new ObjectHandle(scaleType));
            } catch (RemoteException e) {
                AdLogger.warnWithCause("Unable to call setMediaViewImageScaleType on delegate", e);
            }
        }
    }

    public void setMediaContent(AdMediaContent mediaContent) {
        MediaViewBinder binder = this.delegateHolder.delegate;
        if (binder == null) {
            return;
        }
        try {
            // Only AdMediaContentImpl is unwrapped and sent. A null value is sent as null, and any
            // other implementation only produces a warning.
            if (mediaContent instanceof AdMediaContentImpl) {
                binder.setMediaContent(((AdMediaContentImpl) mediaContent).content);
            } else if (mediaContent == null) {
                binder.setMediaContent(null);
            } else {
                AdLogger.warn("Use MediaContent provided by NativeAd.getMediaContent");
            }
        } catch (RemoteException e) {
            AdLogger.warnWithCause("Unable to call setMediaContent on delegate", e);
        }
    }
}
