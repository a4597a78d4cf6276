package com.solsalor.fdk;

import android.app.Activity;
import android.content.Context;

/** The Flexion core service, loaded from the kit's dex by FlexionBridge. */
public interface CoreServiceInternal {
    void initApplication(Context context, ResultHandler<InitSuccessResult> successHandler,
                         ResultHandler<InitErrorResult> errorHandler);

    void initStartupFlow(Activity activity, ResultHandler<InitStartupFlowSuccessResult> successHandler,
                         ResultHandler<InitStartupFlowErrorResult> errorHandler);
}
