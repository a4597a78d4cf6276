/*
 * Starts FDK initialisation from a content provider, whose onCreate Android runs while the app
 * process starts, before Application.onCreate. The outcome only reaches the two static handlers,
 * which just log it. Every data operation throws UnsupportedOperationException, so the provider
 * serves no content and exists for its startup hook.
 */
package com.solsalor.fdk.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solsalor.fdk.FLX;
import com.solsalor.fdk.FdkAndroidLogger;
import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.InitSuccessResult;

public class FDKInitProvider extends ContentProvider {
    private static final String TAG = "FDKInitProvider";
    private static final FdkAndroidLogger LOG = new FdkAndroidLogger(TAG);

    /**
     * Public so it can be passed as a method reference; the result's contents are not used, only
     * the fact of success is logged.
     */
    public static void handleInitSuccess(InitSuccessResult result) {
        logInitSuccess(result);
    }

    public static void handleInitError(InitErrorResult result) {
        logInitError(result);
    }

    private static void logInitSuccess(InitSuccessResult result) {
        LOG.d("InitApplication success");
    }

    /**
     * Only the error message is logged, at debug level.
     */
    private static void logInitError(InitErrorResult result) {
        LOG.d("InitApplication error: " + result.message());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // The builder is given the provider's context and both handlers as callbacks before
        // start() is called.
        FLX.initApplication().context(getContext()).onSuccess(FDKInitProvider::handleInitSuccess)
                .onError(FDKInitProvider::handleInitError).start();
        // Returning true tells Android the provider loaded, whatever the outcome of
        // initialisation.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
