/*
 * A Handler whose fixed mode changes its behaviour. Mode 7 drops every message in handleMessage,
 * mode 6 dispatches through dispatchMessageToSuper, and other modes keep the plain Handler paths.
 */
package dorsavan.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ModeHandler extends Handler {
    public final int mode;
    /**
     * This form takes no looper and binds to the calling thread's Looper through the Handler()
     * constructor.
     */
    public ModeHandler(int mode){
        super();
        this.mode=mode;
    }
    /**
     * With a Callback, the platform Handler offers each message to the callback before
     * handleMessage.
     */
    public ModeHandler(Looper looper, Callback callback, int mode) {
        super(looper, callback);
        this.mode=mode;
    }
    public ModeHandler(Looper looper, int mode, boolean async) {
        super(looper);
        this.mode=mode;
    }
    public ModeHandler(Looper looper, int mode) {
        super(looper);
        this.mode=mode;

        switch (mode){
            case 1:
                Looper.getMainLooper();
                break;
            case 4:
                Looper.getMainLooper();
                break;
            case 5:
                Looper.getMainLooper();
                break;
            default:
                Looper.getMainLooper();
                break;
            case 6:
                Looper.getMainLooper();
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        // In mode 7, messages reach discard and are dropped, so only a Callback or a message's own
        // Runnable can act on them.
        switch (mode){
            case 7:
                discard(message);
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    @Override
    public void dispatchMessage(Message mes) {
        switch (mode){
            case 6:
                dispatchMessageToSuper(mes);
                break;
            default:
                super.dispatchMessage(mes);
                break;
        }
    }

    public void dispatchMessageToSuper(Message mes){
        super.dispatchMessage(mes);
    }
    private void discard(Message mes){

    }

}
