// Stand-in for the Flexion core service that FlexionBridge loads from the kit's flexion.dex (not
// in this build). Not the real service: it reaches no Flexion store app and accepts every start.
// FlexionBridge reaches it through its class loader, whose parent holds these classes.
// Compiled with the solsalor module, whose interfaces it implements. Answers come on the main
// looper, as the store app's would.
package com.solsalor.fdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FDKTestCoreService implements CoreServiceInternal {
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void initApplication(Context context, ResultHandler<InitSuccessResult> successHandler,
                                ResultHandler<InitErrorResult> errorHandler) {
        main.post(() -> successHandler.accept(InitSuccessResult.of("Application initialized (stand-in).")));
    }

    @Override
    public void initStartupFlow(Activity activity, ResultHandler<InitStartupFlowSuccessResult> successHandler,
                                ResultHandler<InitStartupFlowErrorResult> errorHandler) {
        main.post(() -> successHandler.accept(InitStartupFlowSuccessResult.of("Startup flow finished (stand-in).")));
    }
}
