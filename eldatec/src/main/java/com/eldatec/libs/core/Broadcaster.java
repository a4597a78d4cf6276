/*
 * Wraps one process-wide LocalBroadcastManager so callers can publish intents by action name and
 * register receivers for them within the app. The manager is created lazily by init, which every
 * public entry point and Broadcast.publish call first, so no separate setup call is needed; the
 * first Context passed is the one used. Broadcast is a fluent builder that gathers extras and
 * flags on one Intent before sending it.
 */
package com.eldatec.libs.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Broadcaster {

    /**
     * Holds one Intent, plus a Context used only to initialize the manager. Each addExtra returns
     * this for chaining, and a repeated key overwrites its earlier value, e.g. addExtra("n",
     * 1).addExtra("n", "x") sends "x".
     */
    public static class Broadcast {

        private final Context context;
        private final Intent intent;

        public Broadcast(Context context, String action) {
            this.context = context;
            this.intent = new Intent(action);
        }

        public Broadcast addExtra(String key, double value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, long value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, Bundle value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, Serializable value) {
            intent.putExtra(key, value);
            return this;
        }


        public Broadcast addExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Broadcast addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        /**
         * Unlike the static publish, this path does not log the action.
         */
        public void publish() {
            Broadcaster.init(context);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Set once by init and then shared by all methods; nothing resets it.
     */
    private static LocalBroadcastManager broadcastManager;

    public static Broadcast build(Context context, String action) {
        return new Broadcast(context, action);
    }

    /**
     * Synchronized so that two threads racing on first use create the manager only once; later
     * calls with other contexts leave it unchanged.
     */
    private static synchronized void init(Context context) {
        if (broadcastManager == null) {
            Logger.log(Broadcaster.class, "Initializing");
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
    }

    public static void listen(Context context, String action, BroadcastReceiver receiver) {
        init(context);
        Logger.log(Broadcaster.class, "Listener registered: %s:%s", receiver, action);
        // The filter matches only this one action, so a receiver that needs several actions must
        // be registered once per action.
        broadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    public static void publish(Context context, String action) {
        publish(context, action, (Bundle) null);
    }

    public static void publish(Context context, String action, Bundle extras) {
        init(context);
        Intent intent = new Intent(action);
        // A null bundle sends a bare intent that carries only the action.
        if (extras != null) {
            intent.putExtras(extras);
        }
        Logger.log(Broadcaster.class, "Publishing: %s", action);
        broadcastManager.sendBroadcast(intent);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        init(context);
        Logger.log(Broadcaster.class, "Listener unregistered: %s", receiver);
        broadcastManager.unregisterReceiver(receiver);
    }

}
