/*
 * Builds one RequestConfig at construction and passes that same object to every Request it
 * creates, so all its requests share the lock, account name, settings and callback.
 */
package dorsavan.ads;

import android.content.Context;

public final class RequestFactory {

    public static final TaskScheduler DEFAULT_FACTORY =
            new TaskScheduler(17);

    public final RequestConfig config;

    public RequestFactory(Context context, ClientConfig clientSettings, String accountName, RequestCallback requestCallback) {
        RequestConfig config = new RequestConfig();
        config.lock = new Object();
        config.version = 1;
        config.accountName = accountName;
        // The application context outlives the caller's context, so keeping it avoids holding a
        // short-lived one such as an Activity.
        config.context = context.getApplicationContext();
        config.clientSettings = clientSettings;
        config.callback = requestCallback;
        this.config = config;
    }

    public final Request createRequest(String url, RequestParams params, RequestOptions options) {
        return new Request(config, url, params, options);
    }
}
