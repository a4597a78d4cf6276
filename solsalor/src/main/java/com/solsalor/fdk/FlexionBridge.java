/*
 * Loads service implementations from a dex file shipped in the app's assets and keeps one instance
 * of each. The public create methods call static synchronized make methods, which call doMake
 * methods that either return the cached instance from an AtomicReference or build one through
 * makeLoader and reflection. makeLoader keeps a single class loader in a static field: from
 * Android R on it reads the whole asset into memory, before that it copies the asset into a plugin
 * folder below the code cache dir and loads it from there. Failures are logged and turned into a
 * null return, so callers must be ready for a null module.
 */
package com.solsalor.fdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import dalvik.system.DexClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;


abstract class FlexionBridge {
    private static final String TAG = "FlexionBridge";
    private static final FdkAndroidLogger LOG = new FdkAndroidLogger(TAG);
    private static final String FLEXION_DEX = "flexion.dex";
    private static final String TEST_CORE_MODULE_CLASS = "com.solsalor.fdk.FDKTestCoreService";
    private static final String TEST_BILLING_MODULE_CLASS = "com.solsalor.fdk.FDKTestBillingService";
    private final static String TEST_CHANNEL_INFO_MODULE_CLASS = "com.solsalor.fdk.FDKTestChannelInfoService";
    /**
     * One slot per module type; each is filled by its doMake method on the first successful build
     * and reused for the rest of the process.
     */
    private static final AtomicReference<CoreServiceInternal> coreModuleReference = new AtomicReference<>();
    private static final AtomicReference<BillingServiceInternal> billingModuleReference = new AtomicReference<>();
    private static final AtomicReference<ChannelInfoServiceInternal> channelInfoModuleReference = new AtomicReference<>();
    /**
     * Set by makeLoader and shared by all three module types, so the dex is read or copied at most
     * once per process; it is only reached through the make methods, which all hold the
     * FlexionBridge class lock.
     */
    private static ClassLoader loader;

    private FlexionBridge() {
    }

    /**
     * Used as a ModuleProvider method reference; any exception is logged and null is returned
     * instead, the same result as a failed build inside makeBillingModule.
     */
    public static BillingServiceInternal createBillingModule(Context context) {
        BillingServiceInternal instance = null;
        try {
            instance = makeBillingModule(context);
        } catch (Exception e) {
            LOG.e("Could not create billing module", e);
        }
        return instance;
    }

    /**
     * Create an implementation of the CoreServiceInternal interface, or use
     * the one already created.
     */
    public static CoreServiceInternal createCoreModule(Context context) {
        CoreServiceInternal instance = null;
        try {
            instance = makeCoreModule(context);
        } catch (Exception e) {
            LOG.e("Could not create core module!", e);
        }

        return instance;
    }

    public static ChannelInfoServiceInternal createChannelInfoModule(Context context) {
        ChannelInfoServiceInternal instance = null;
        try {
            instance = makeChannelInfoModule(context);
        } catch (Exception e) {
            LOG.e("Could not create channel info module", e);
        }
        return instance;
    }

    private static BillingServiceInternal doMakeBillingModule(Context context) throws
            IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        // Fast path: once set, the same instance is returned and no loader, file or class lookup
        // happens.
        BillingServiceInternal instance = billingModuleReference.get();

        if (instance == null) {
            final long startMillis = System.currentTimeMillis();
            final ClassLoader loader = makeLoader(context.getApplicationContext());
            // Looks up a constructor taking CoreServiceInternal and passes it the core module;
            // createCoreModule can return null, and that null goes to the constructor as is. The
            // nested call re-enters the FlexionBridge class lock already held by
            // makeBillingModule, which Java allows for the same thread.
            instance = (BillingServiceInternal) loader.loadClass(TEST_BILLING_MODULE_CLASS).getConstructor(CoreServiceInternal.class)
                    .newInstance(createCoreModule(context));
            final long endMillis = System.currentTimeMillis();
            // Measured only on the first successful build and includes loader creation; for
            // example start 1000 and end 1250 logs 250 milliseconds.
            LOG.d("SDK dex loading time: " + (endMillis - startMillis));
            // Stored only after construction succeeds, so a failed attempt leaves the slot empty
            // and the next call tries again.
            billingModuleReference.set(instance);
        }
        return instance;
    }

    private static ChannelInfoServiceInternal doMakeChannelInfoModule(Context context) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        ChannelInfoServiceInternal instance = channelInfoModuleReference.get();

        if (instance == null) {
            final long startMillis = System.currentTimeMillis();
            final ClassLoader loader = makeLoader(context.getApplicationContext());
            instance = (ChannelInfoServiceInternal) loader.loadClass(TEST_CHANNEL_INFO_MODULE_CLASS).newInstance();
            final long endMillis = System.currentTimeMillis();
            LOG.d("SDK dex loading time: " + (endMillis - startMillis));
            channelInfoModuleReference.set(instance);
        }
        return instance;
    }

    private static CoreServiceInternal doMakeCoreModule(Context context) throws IOException,
            ClassNotFoundException, IllegalAccessException, InstantiationException {
        CoreServiceInternal instance = coreModuleReference.get();

        if (instance == null) {
            final long startMillis = System.currentTimeMillis();
            final ClassLoader loader = makeLoader(context.getApplicationContext());
            // Unlike the billing module, the core and channel info classes are built through their
            // no-argument constructors.
            instance = (CoreServiceInternal) loader.loadClass(TEST_CORE_MODULE_CLASS).newInstance();
            final long endMillis = System.currentTimeMillis();
            LOG.d("SDK dex loading time: " + (endMillis - startMillis));
            coreModuleReference.set(instance);
        }
        return instance;
    }

    /**
     * mkdir returns false when the directory already exists, so success is judged by isDirectory
     * afterwards rather than by that result. Only the last path element is created; a missing
     * parent makes the check fail.
     */
    private static void mkdirChecked(File dir) throws IOException {
        boolean created = dir.mkdir();

        if (!dir.isDirectory()) {
            final File parent = dir.getParentFile();

            if (parent == null) {
                LOG.e("Failed to create dir " + dir.getPath() + ". Parent file is null.");
            } else {
                LOG.e("Failed to create dir " + dir.getPath() + ". Parent file is a dir " + parent.isDirectory()
                        + ", a file " + parent.isFile()
                        + ", exists " + parent.exists()
                        + ", readable " + parent.canRead()
                        + ", writable " + parent.canWrite());
            }

            // The parent's state has been logged just before, and the mkdir result in the message
            // separates a failed create from a path that already exists but is not a directory.
            throw new IOException("Failed to create directory " + dir.getPath()
                    + ", create dir result=" + created);
        }
    }

    /**
     * Get the "code_cache" dir below the given data dir, falling back to the
     * application's private "code_cache" dir if the first one can't be created.
     */
    private static File getCacheCodeDirLegacy(Context context, File dataDir) throws IOException {
        final File codeCacheDir = new File(dataDir, "code_cache");
        try {
            mkdirChecked(codeCacheDir);
            return codeCacheDir;
        } catch (IOException e) {
            // getDir with MODE_PRIVATE creates a private directory whose name gets an
            // "app_" prefix, so this is not the same path as the first try.
            final File fallbackDir = context.getDir("code_cache", Context.MODE_PRIVATE);
            mkdirChecked(fallbackDir);
            return fallbackDir;
        }
    }

    /**
     * Get the application's code cache dir.
     *
     * @param context to get the code cache dir from
     * @return the path to the code cache dir
     */
    private static File getCodeCacheDir(Context context, File secondaryDir) {
        return context.getCodeCacheDir();
    }


    /**
     * Get the dir to place the secondary dexes. This should be below the code cache directory.
     *
     * @param codeCacheDir, the parent dir in which this code should be placed
     * @return the secondary sub-directory to place code in
     */
    private static File getSecondaryDir(File codeCacheDir) throws IOException {
        // Creates one level only, so the given code cache dir must already exist or this throws
        // IOException.
        final File secondaryDexesDir = new File(codeCacheDir, "plugin");
        mkdirChecked(secondaryDexesDir);
        return secondaryDexesDir;
    }


    /**
     * Get flexion.dex copied from the assets to the code cache directory (if not there yet), and the
     * dex optimized directory setup so our code is ready to be loaded. From API 30 on the dex is
     * loaded in memory instead.
     * <p>
     * /data/user/<id>/<application id>/code_cache/plugin/flexion.dex
     * /data/user/<id>/<application id>/code_cache/plugin/optimized/
     *
     * @return ClassLoader for the loaded dex
     */
    private static ClassLoader makeLoader(Context context) throws IOException {
        // Once any branch has built a loader, every later call returns it without touching assets
        // or files.
        if (loader != null) {
            return loader;
        }

        // Android R is API 30; from there the dex bytes are loaded from memory and no file or
        // folder is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return loader = createInMemoryClassLoader(context);
        }

        final File codeCacheDir = new File(context.getApplicationInfo().dataDir);
        final File codeCacheDirDex = getCodeCacheDir(context, codeCacheDir);
        final File codeCacheDirSecondaryDex = getSecondaryDir(codeCacheDirDex);
        final File sdkDexCacheFile = new File(codeCacheDirSecondaryDex.getPath() + File.separator + FLEXION_DEX);
        final File optimizedFolder = new File(codeCacheDirSecondaryDex.getPath() + File.separator + "optimized");
        // DexClassLoader is given this folder as its optimized output directory, so it is created
        // before either loader branch below.
        mkdirChecked(optimizedFolder);

        // An existing file is complete, since the copy is moved into place only when done, and the
        // system clears the code cache when the app is updated.
        if (!sdkDexCacheFile.exists()) {
            // The asset is copied to a temporary file first and moved into place only when complete.
            final File sdkDexTempFile = new File(sdkDexCacheFile.getPath() + ".tmp");
            try (final InputStream pluginIS = context.getAssets().open(FLEXION_DEX);
                 final FileOutputStream outputStream = new FileOutputStream(sdkDexTempFile)) {
                // Copies in chunks of at most 1024 bytes until read returns -1 at end of stream; a
                // 2500-byte asset needs at least three reads.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = pluginIS.read(buffer)) > 0) { //NOSONAR
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                // sync forces the bytes to storage before the rename, so the final name only ever
                // points at a fully written file.
                outputStream.getFD().sync();
                // Clears the final name before renaming; if the rename still fails, the
                // IOException ends the call with the loader field still null, so the next call
                // tries the copy again.
                sdkDexCacheFile.delete();
                if (!sdkDexTempFile.renameTo(sdkDexCacheFile)) {
                    throw new IOException("Failed to move " + sdkDexTempFile.getPath() + " to " + sdkDexCacheFile.getPath());
                }

                final File sdkDexCacheFileReadOnly = new File(codeCacheDirSecondaryDex.getPath() + File.separator + FLEXION_DEX);
                // The file is marked read-only before DexClassLoader opens it; the result of
                // setReadOnly is not checked, so loading goes on either way.
                sdkDexCacheFileReadOnly.setReadOnly();

                // No native library path is given, and the parent is the app's class loader, so
                // parent-first delegation resolves the shared interface types from the app and the
                // loaded classes can be cast to them.
                loader = new DexClassLoader(
                        sdkDexCacheFileReadOnly.getPath(),
                        optimizedFolder.getPath(),
                        null,
                        context.getClassLoader());
            }
        } else {
            // Reuses the file left by an earlier run, skipping the asset copy.
            loader = new DexClassLoader(
                    sdkDexCacheFile.getPath(),
                    optimizedFolder.getPath(),
                    null,
                    context.getClassLoader());
        }
        return loader;
    }

    /**
     * InMemoryDexClassLoader exists from API 26, matching this annotation; the only caller reaches
     * this method from API 30.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static ClassLoader createInMemoryClassLoader(Context context) throws IOException {
        // The whole asset is held in memory, and toByteArray makes one more copy before it is
        // wrapped in a ByteBuffer.
        try (InputStream pluginIS = context.getAssets().open(FLEXION_DEX);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = pluginIS.read(buffer)) > 0) { //NOSONAR
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            // Parent is the class loader that loaded this class rather than the context's class
            // loader used on the file-based path.
            return new InMemoryDexClassLoader(ByteBuffer.wrap(outputStream.toByteArray()),
                    FlexionBridge.class.getClassLoader());
        }
    }

    @SuppressLint("RestrictedApi")
    private static synchronized CoreServiceInternal makeCoreModule(Context context) {
        CoreServiceInternal instance = null;
        // The static synchronized modifier already holds the FlexionBridge class lock, which all
        // three make methods share, so building one module type waits for any other in progress;
        // this inner block also locks the CoreServiceInternal class object.
        synchronized (CoreServiceInternal.class) {
            // A null context is logged and yields null instead of throwing.
            if (context != null) {
                try {
                    instance = doMakeCoreModule(context);
                } catch (Exception e) {
                    // Loading, copying and reflection errors all end here, so the create wrapper
                    // receives null rather than an exception.
                    LOG.e("Can't load Plugin Dex. Please, check that plugin.dex is inside of assets folder.", e);
                }
            } else {
                LOG.e("Context can't be null");
            }
        }
        return instance;
    }

    @SuppressLint("RestrictedApi")
    private static synchronized ChannelInfoServiceInternal makeChannelInfoModule(Context context) {
        ChannelInfoServiceInternal instance = null;
        // Same locking as makeCoreModule: the shared FlexionBridge class lock plus a lock on the
        // ChannelInfoServiceInternal class object.
        synchronized (ChannelInfoServiceInternal.class) {
            if (context != null) {
                try {
                    instance = doMakeChannelInfoModule(context);
                } catch (Exception e) {
                    LOG.e("Can't load Plugin Dex. Please, check that plugin.dex is inside of assets folder.", e);
                }
            } else {
                LOG.e("Context can't be null");
            }
        }
        return instance;
    }

    @SuppressLint("RestrictedApi")
    private static synchronized BillingServiceInternal makeBillingModule(Context context) {
        BillingServiceInternal instance = null;
        // Same locking as makeCoreModule; building the core module from inside doMakeBillingModule
        // happens while both this lock and the class lock are held.
        synchronized (BillingServiceInternal.class) {
            if (context != null) {
                try {
                    instance = doMakeBillingModule(context);
                } catch (final Exception e) {
                    LOG.e("Can't load Plugin Dex. Please, check that plugin.dex is inside of assets folder.", e);
                }
            } else {
                LOG.e("Context can't be null");
            }
        }
        return instance;
    }
}
