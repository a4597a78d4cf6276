/*
 * Runnable that carries a boolean and a target object and, when run, passes both to one of four
 * static methods chosen by a type code. The two-argument constructor fixes type 0 for a
 * BannerController. The three-argument constructor accepts any type: 1 and 2 expect the applovin
 * classes named in run, and every other value expects a WebView.
 */
package dorsavan.ads;

import adsmanager.core.mediation.BannerController;

import android.webkit.WebView;

public final class ViewRunnable implements Runnable {

    public final boolean flag;
    public final int type;
    public final Object target;

    public ViewRunnable(boolean flag, BannerController controller) {
        this.type = 0;
        this.flag=flag;
        this.target=controller;
    }
    public ViewRunnable(int t,Object target,boolean b){
        this.type=t;
        this.target=target;
        this.flag=b;
    }

    @Override
    public void run() {

        // Each case casts the target to its own class, so a type code that does not match the
        // stored target makes run throw ClassCastException.
        switch(this.type){
            case 0: BannerController.runPresentBanner(this.flag, (BannerController) this.target); return;
            case 1: com.applovin.impl.adview.a.b((com.applovin.impl.adview.a)this.target, this.flag); return;
            case 2: com.applovin.impl.q4.k((com.applovin.impl.q4)this.target, this.flag); return;
            default: com.applovin.impl.s8.d((WebView)this.target, this.flag); return;
        }

    }
}
