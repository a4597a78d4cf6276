/*
 * Starts FDK initialisation from the application's onCreate, passing the application itself as
 * context, and logs the outcome: success at info level, failure at error level with its message.
 * The result objects are not kept.
 */
package com.solsalor.fdk.application;

import android.app.Application;

import com.solsalor.fdk.FLX;
import com.solsalor.fdk.FdkAndroidLogger;
import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.InitSuccessResult;

/**
 * Initiates FDK.
 */
public class FDKStartupApplication extends Application {
	private static final String TAG = "FDKStartupApplication";
	private static final FdkAndroidLogger LOG = new FdkAndroidLogger(TAG);

	public static void handleInitSuccess(InitSuccessResult result) {
		logInitSuccess(result);
	}

	public static void handleInitError(InitErrorResult result) {
		logInitError(result);
	}

	private static void logInitSuccess(InitSuccessResult result) {
		LOG.i("FDKStartupApplication success");
	}

	private static void logInitError(InitErrorResult result) {
		LOG.e("FDKStartupApplication error: " + result.message());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// super.onCreate runs first, so the application is set up before initialisation starts.
		FLX.initApplication().context(this).onSuccess(FDKStartupApplication::handleInitSuccess)
				.onError(FDKStartupApplication::handleInitError).start();
	}
}
