package com.solsalor.fdk;

import android.app.Activity;
import android.content.Context;

import com.solsalor.fdk.step.InitContextStep;
import com.solsalor.fdk.step.InitStartupFlowContextStep;
import com.solsalor.fdk.step.ItemDefinitionsStep;

/**
 * Holds only static entry points. The private constructor keeps it from being instantiated or
 * subclassed outside this class.
 */
public abstract class FLX {

    private FLX() {
    }

    /**
     * Entry point for creating a Billing Service.
     *
     * @return ItemDefinitionsStep.
     */
    public static ItemDefinitionsStep createBillingService(Activity activity) {
        // Passing a method reference defers module loading until start() is called on the chain.
        return new BillingServiceInitBuilder(
                activity,
                FlexionBridge::createBillingModule
        );
    }

    /**
     * Gets the current channel info synchronously.
     */
    public static ChannelInfo getCurrentChannelInfo(Context context) {
        // Loads the channel info module on the first call, which may read the dex asset on the
        // calling thread.
        return FlexionBridge.createChannelInfoModule(context).getCurrentChannelInfo(context);
    }

    /**
     * Entry point for initializing the FLX SDK.
     *
     * @return InitContextStep.
     */
    public static InitContextStep initApplication() {
        return new InitBuilder(
                FlexionBridge::createCoreModule
        );
    }

    /**
     * Entry point for initializing the startup flow.
     *
     * @return InitStartupFlowContextStep.
     */
    public static InitStartupFlowContextStep initStartupFlow() {
        return new InitStartupFlowBuilder(
                FlexionBridge::createCoreModule
        );
    }
}
