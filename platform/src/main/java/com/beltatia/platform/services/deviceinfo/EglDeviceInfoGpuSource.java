package com.beltatia.platform.services.deviceinfo;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * {@link DeviceInfoGpuSource} that reads the GPU details (the OpenGL ES renderer, vendor, version,
 * a few limits and the extensions) from a headless EGL pbuffer context.
 *
 * <p>The read runs once per instance, on a daemon thread started by the constructor.
 * {@link #graphics()} waits a bounded time for it (and not at all on the main thread), and
 * {@link #whenRead} runs its callback once the read has finished or a bounded wait for it has ended.
 * When the read fails or overruns, no graphics are reported.
 */
public final class EglDeviceInfoGpuSource implements DeviceInfoGpuSource {

    /** How long each bounded wait for the read may block. */
    @Deprecated public static final long TIMEOUT_MILLISECONDS = 500;

    /** Name of the background thread hosting the read. */
    @Deprecated public static final String THREAD_NAME = "WLPDeviceInfoGpu";

    /** Name of the per-call daemon thread {@link #whenRead} uses to wait for the read. */
    @Deprecated public static final String WAIT_THREAD_NAME = "WLPDeviceInfoGpuWait";

    /**
     * Stateless helper holder, so one shared instance serves every source.
     */
    private static final Companion Companion = new Companion();

    /**
     * One shared empty result, returned for failures, timeouts, main-thread calls and when neither
     * ES 3 nor ES 2 can be read.
     */
    private static final DeviceInfoGraphics NO_GRAPHICS = new DeviceInfoGraphics();

    /**
     * The single read for this instance. FutureTask keeps its outcome, so once done every get()
     * returns the same result or failure at once without reading again.
     */
    private final FutureTask<DeviceInfoGraphics> renderer;

    /** Starts the background read as soon as the source is constructed. */
    public EglDeviceInfoGpuSource() {
        // Anything thrown inside readGraphics reaches graphics() as an ExecutionException and
        // becomes NO_GRAPHICS.
        renderer = new FutureTask<>(new Callable<DeviceInfoGraphics>() {
            @Override public DeviceInfoGraphics call() {
                return readGraphics();
            }

        });

        final Thread rendererThread =
                new Thread(renderer, THREAD_NAME);

        // Daemon, so a GL driver call that never returns cannot keep the process alive.
        rendererThread.setDaemon(true);
        rendererThread.start();
    }

    /**
     * Follows the same waiting rules as graphics(), including never blocking on the main thread.
     */
    @Override public String gpuName() {
        return graphics().getRenderer();
    }

    @Override public DeviceInfoGraphics graphics() {
        try {
            // A finished read is returned on any thread. An unfinished one yields NO_GRAPHICS
            // immediately on the main thread, and other threads wait up to TIMEOUT_MILLISECONDS. A
            // timeout does not stop the read, so a later call may still get the real result.
            return renderer.isDone() ?
                    renderer.get() :
                    (Looper.myLooper() == Looper.getMainLooper()) ?
                            NO_GRAPHICS :
                            renderer.get(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException exception) {
            DeviceInfoLog.INSTANCE
                    .w(
                            "The GPU name was not read in time; reporting none.",
                            exception
                    );

            return NO_GRAPHICS;
        } catch (final ExecutionException exception) {
            DeviceInfoLog.INSTANCE
                    .w(
                            "Failed to read the GPU name; reporting none.",
                            exception
                    );

            return NO_GRAPHICS;
        } catch (final InterruptedException exception) {
            // Restores the interrupt flag that get() cleared, so callers further up still see it.
            Thread.currentThread()
                    .interrupt();

            DeviceInfoLog.INSTANCE
                    .w(
                            "Interrupted while reading the GPU name; reporting none.",
                            exception
                    );

            return NO_GRAPHICS;
        }
    }

    @Override public void whenRead(final Function0 callback) {
        // The callback runs exactly once: on the calling thread if the read is already done,
        // otherwise on the wait thread after success, failure, timeout or interruption.
        if (renderer.isDone()) {
            callback.invoke();
        } else {
            final Thread rendererThread = new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        // The result is ignored; this only waits. TimeoutException and
                        // ExecutionException both land in the generic catch below.
                        renderer.get(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    } catch (final InterruptedException exception) {
                        Thread.currentThread()
                                .interrupt();

                        DeviceInfoLog.INSTANCE
                                .w(
                                        "Interrupted while waiting for the GPU name; continuing without it.",
                                        exception
                                );
                    } catch (final Exception exception) {
                        DeviceInfoLog.INSTANCE
                                .w(
                                        "The GPU name was not read in time; continuing without it.",
                                        exception
                                );
                    }

                    callback.invoke();
                }

            }, WAIT_THREAD_NAME);

            // Daemon for the same reason as the read thread: a pending wait must not hold the
            // process open.
            rendererThread.setDaemon(true);
            rendererThread.start();
        }
    }

    /**
     * Value of EGL_OPENGL_ES3_BIT, which EGL14 does not define.
     */
    @Deprecated public static final int OPENGL_ES3_BIT = 0x40; // EGL_OPENGL_ES3_BIT

    /** Reads the GPU details on a single GL context (ES 3 if available, else ES 2). */
    private DeviceInfoGraphics readGraphics() {
        // ES 3 is tried first so that GL_MAX_DRAW_BUFFERS can be queried. A null result falls back
        // to ES 2, and this method never returns null.
        final DeviceInfoGraphics esThree = readGraphics(OPENGL_ES3_BIT, 3);

        if (esThree != null) {
            return esThree;
        }

        final DeviceInfoGraphics esTwo = readGraphics(EGL14.EGL_OPENGL_ES2_BIT, 2);

        return esTwo != null ?
                esTwo :
                NO_GRAPHICS;
    }

    /**
     * Reads the GPU details on a single GL context of the requested client type and version,
     * creating and tearing down a minimal headless (pbuffer) EGL setup. Returns {@code null} if the
     * display cannot be initialized, no matching config is available, or the context cannot be
     * created or made current, signalling the caller to try the next version.
     */
    private DeviceInfoGraphics readGraphics(
            final int clientTypeBit,
            final int esVersion
    ) {
        final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        DeviceInfoGraphics graphics = null;

        if (!EGL14.EGL_NO_DISPLAY.equals(display)) {
            final int[] eglVersion = new int[2];

            // On success the major and minor EGL versions land in eglVersion[0] and [1]. They are
            // not used further.
            if (EGL14.eglInitialize(display, eglVersion, 0, eglVersion, 1)) {
                // Only configs that can render the requested client API and back a pbuffer.
                // EGL_NONE ends the list.
                final int[] attributes = {
                    EGL14.EGL_RENDERABLE_TYPE, clientTypeBit, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE
                };

                final EGLConfig[] configs = new EGLConfig[1];
                final int[] count = new int[1];

                // One config is enough. The count is checked too, because eglChooseConfig can
                // succeed with zero matches.
                if (EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0)
                && count[0] != 0 && configs[0] != null) {
                    final EGLConfig config = configs[0];
                    // The client version must agree with clientTypeBit, or context creation fails
                    // and null is returned.
                    final EGLContext context = EGL14.eglCreateContext(
                            display,
                            config,
                            EGL14.EGL_NO_CONTEXT,
                            new int[] {
                                EGL14.EGL_CONTEXT_CLIENT_VERSION, esVersion, EGL14.EGL_NONE
                            },
                            0
                    );

                    // A 1x1 pbuffer is the smallest surface that lets the context be made current
                    // without a window.
                    final EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[] {
                                EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE
                            }, 0
                    );

                    // Even without a context, the surface created above still has to be destroyed.
                    if (!EGL14.EGL_NO_CONTEXT.equals(context)) {
                        try {
                            // glGetString and glGetIntegerv act on the context current on this
                            // thread, so they only give meaningful values after this succeeds.
                            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                                final String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                                final String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                                final String version = GLES20.glGetString(GLES20.GL_VERSION);
                                final Companion companion = Companion;
                                final int maxTextureSize = companion.glInteger(GLES20.GL_MAX_TEXTURE_SIZE);
                                final int maxCubeMapTextureSize =
                                        companion.glInteger(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE);
                                // Multiple render targets are a GL ES 3 feature: a single target is all a lone ES 2 renderer offers
                                final int maxDrawBuffers =
                                        esVersion >= 3 ? companion.glInteger(GLES30.GL_MAX_DRAW_BUFFERS) : 1;
                                // GL_EXTENSIONS is one space-separated string. Null counts as
                                // empty, and empty pieces from repeated spaces are dropped, so
                                // "GL_A  GL_B" gives {GL_A, GL_B}.
                                final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                                final ArrayList<String> nonEmptyExtensions = new ArrayList<>();

                                for (final String extension : (
                                        extensions != null ? extensions : "").split(
                                        " "
                                        
                                        
                                )) {
                                    if (extension.length() > 0) {
                                        nonEmptyExtensions.add(extension);
                                    }
                                }

                                // Null GL strings become "", so a result built here never holds
                                // null text.
                                graphics = new DeviceInfoGraphics(
                                        renderer != null ? renderer : "",
                                        vendor != null ? vendor : "",
                                        version != null ? version : "",
                                        maxTextureSize,
                                        maxCubeMapTextureSize,
                                        maxDrawBuffers,
                                        CollectionsKt.toSet(nonEmptyExtensions)
                                );
                            }
                        } finally {
                            // Releases the context before destroying it, so the context and
                            // surface are freed now rather than held while current. This runs even
                            // if a GL read throws.
                            EGL14.eglMakeCurrent(
                                    display,
                                    EGL14.EGL_NO_SURFACE,
                                    EGL14.EGL_NO_SURFACE,
                                    EGL14.EGL_NO_CONTEXT
                            );

                            EGL14.eglDestroySurface(display, surface);
                            EGL14.eglDestroyContext(display, context);
                        }
                    } else {
                        EGL14.eglDestroySurface(display, surface);
                    }
                }
            }
        }

        return graphics;
    }

    /** Shared helpers of the GPU source. */
    public static final class Companion {

        private Companion() {

        }

        public final DeviceInfoGraphics getNO_GRAPHICS() {
            return NO_GRAPHICS;
        }

        /** Reads a single integer GL state value from the current context. */
        public final int glInteger(final int parameter) {
            // glGetIntegerv leaves the array untouched on an invalid enum, so an unsupported
            // parameter reads as 0.
            final int[] data = new int[1];
            GLES20.glGetIntegerv(parameter, data, 0);

            return data[0];
        }

    }

}
