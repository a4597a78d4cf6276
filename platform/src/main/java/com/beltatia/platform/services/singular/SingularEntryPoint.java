/*
 * Declares the Singular operations offered to callers: starting, events, revenue, the custom user
 * id and global properties. It matches SingularSdk except that start also receives a map of
 * properties.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import java.util.Map;

public interface SingularEntryPoint {
    void clearGlobalProperties();

    void customRevenue(String name, String currency, double amount, Map<String, ? extends Object> args);

    void event(String name, Map<String, ? extends Object> args);

    Map<String, String> globalProperties();

    void setCustomUserId(String userId);

    boolean setGlobalProperty(String key, String value, boolean overrideExisting);

    boolean start(Context context, SingularSdkConfig config, Map<String, String> properties);

    void unsetCustomUserId();

    void unsetGlobalProperty(String key);
}
