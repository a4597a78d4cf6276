/*
 * Collects engine device parameters into a 30-entry string map. compose() reads live values on
 * each call: graphics from the GPU source, total memory, real screen metrics and the highest
 * per-core CPU frequency. It then hands them to the static Companion.compose. That method parses
 * the OpenGL ES version string once and derives most capability flags from the major and minor
 * numbers, plus extension names. All values are strings: booleans become "True" or "False", and
 * unknown or fixed values become "0" or "".
 */
package com.beltatia.platform.services.deviceinfo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.ranges.RangesKt;
import kotlin.io.FilesKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import kotlin.text.MatchResult;
import kotlin.text.Charsets;
import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Engine device-parameter fields: processor, memory, screen and graphics capability values read from Android
 * system APIs, composed into a string map.
 */
public final class DeviceParametersEngineFields {
    private final Context context;
    private final DeviceInfoGpuSource gpu;
    private final DeviceInfoMemorySource memory;

    public DeviceParametersEngineFields(Context context, DeviceInfoGpuSource deviceInfoGpuSource, DeviceInfoMemorySource deviceInfoMemorySource) {
        if (context == null) throw new NullPointerException("context must not be null");
        if (deviceInfoGpuSource == null) throw new NullPointerException("gpu must not be null");
        if (deviceInfoMemorySource == null) throw new NullPointerException("memory must not be null");
        this.context = context;
        this.gpu = deviceInfoGpuSource;
        this.memory = deviceInfoMemorySource;
    }

    // Highest cpuinfo_max_freq over all cores, in MHz; a core whose value cannot be read counts as 0.
    private int maxProcessorFrequencyMHz() {
        // A count below one leaves the iterator empty, so num stays null and the method returns 0.
        int cores = Runtime.getRuntime().availableProcessors();
        Integer num = null;
        IntIterator intIterator = (IntIterator) RangesKt.until(0, cores).iterator();
        if (intIterator.hasNext()) {
            Integer maxMhz = 0;
            int firstCore = intIterator.nextInt();
            try {
                // The sysfs value is in kHz and the division truncates: "2841600" becomes 2841
                // MHz. A missing file or non-numeric text is caught and leaves this core at 0.
                maxMhz = Integer.parseInt(StringsKt.trim(FilesKt.readText(new File("/sys/devices/system/cpu/cpu" + firstCore + "/cpufreq/cpuinfo_max_freq"), Charsets.UTF_8)).toString()) / KHZ_PER_MHZ;
            } catch (Exception e) {
            }
            while (intIterator.hasNext()) {
                int core = intIterator.nextInt();
                Integer coreMhz = 0;
                try {
                    coreMhz = Integer.parseInt(StringsKt.trim(FilesKt.readText(new File("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq"), Charsets.UTF_8)).toString()) / KHZ_PER_MHZ;
                } catch (Exception e2) {
                }
                // Keeps the running maximum, so unreadable cores (0) never lower a value already
                // read.
                if (maxMhz.compareTo(coreMhz) < 0) {
                    maxMhz = coreMhz;
                }
            }
            num = maxMhz;
        }
        return num != null ? num.intValue() : 0;
    }

    private DisplayMetrics screenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Display 0 is the default display; getRealMetrics reports its full size including system
        // decorations.
        DisplayManager displayManager = (DisplayManager) this.context.getSystemService(DisplayManager.class);
        Display display = displayManager != null ? displayManager.getDisplay(0) : null;
        if (display != null) {
            display.getRealMetrics(displayMetrics);
        } else {
            // Without a display manager or default display, it copies the resource metrics, which
            // may exclude system bars.
            displayMetrics.setTo(this.context.getResources().getDisplayMetrics());
        }
        return displayMetrics;
    }

    public final Map<String, String> compose() {
        // Reads the GPU graphics, total memory, screen and CPU frequency fresh on every call;
        // nothing is cached between compositions.
        return Companion.compose(this.gpu.graphics(), this.memory.totalMemoryMB(), screenMetrics(), maxProcessorFrequencyMHz());
    }

    /**
     * Only the first match is used: "OpenGL ES 3.2 build" gives groups "3" and "2".
     */
    private static final Regex GL_VERSION = new Regex("OpenGL ES (\\d+)\\.(\\d+)");
    private static final int KHZ_PER_MHZ = 1000;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Capitalised "True"/"False", not Java's lowercase Boolean.toString.
         */
        private String flag(boolean z) {
            return z ? "True" : "False";
        }

        // Major and minor OpenGL ES version from the version string, or (0, 0) when it does not match.
        private Pair glVersion(String str) {
            Regex regex = DeviceParametersEngineFields.GL_VERSION;
            Integer num = 0;
            
            regex.getClass();
            str.getClass();
            
            Matcher matcher = regex.toPattern().matcher(str);
            matcher.getClass();
            
            MatchResult find = null;
            // The pattern is searched anywhere in the string, so a vendor prefix before "OpenGL
            // ES" still matches; an empty version such as the default graphics() snapshot gives
            // (0, 0).
            if (matcher.find(0)) {
                find = regex.find(str, 0);
            }
            
            if (find == null) {
                return new Pair(num, num);
            }
            
            Integer parseInt = Integer.parseInt(find.getGroupValues().get(1));
            Integer parseInt2 = Integer.parseInt(find.getGroupValues().get(2));
            return new Pair(parseInt, parseInt2);
        }

        /**
         * Major 3 or higher always gives OpenGLES3. Below that, a non-empty renderer gives
         * OpenGLES2 even for major 0 or 1, and an empty renderer gives the text "Null".
         */
        private String graphicsDeviceType(DeviceInfoGraphics deviceInfoGraphics, int n) {
            if (n >= 3) {
                return "OpenGLES3";
            }
            return deviceInfoGraphics.getRenderer().length() > 0 ? "OpenGLES2" : "Null";
        }

        private String invariant(float f) {
            // Whole values drop the fraction: 420f becomes "420", while 2.5f stays "2.5".
            if (f % 1.0f == 0.0f) {
                return String.valueOf((int) f);
            }
            return String.valueOf(f);
        }

        private String processorType() {
            String[] strArr = Build.SUPPORTED_ABIS;
            strArr.getClass();
            // Only the first, preferred ABI is considered; an empty SUPPORTED_ABIS yields "".
            String str = strArr.length == 0 ? null : strArr[0];
            if (str != null) {
                // The hash codes only narrow the candidate; equals confirms it, so a colliding
                // string falls through to the raw name.
                switch (str.hashCode()) {
                    case -806050265:
                        if (str.equals("x86_64")) {
                            return "x86-64";
                        }
                        break;
                    case 145444210:
                        if (str.equals("armeabi-v7a")) {
                            return "ARMv7";
                        }
                        break;
                    case 1431565292:
                        if (str.equals("arm64-v8a")) {
                            return "ARM64";
                        }
                        break;
                }
                // Unmapped ABIs are returned unchanged, for example "x86" stays "x86".
                String primaryAbi = ArraysKt.first(strArr);
                primaryAbi.getClass();
                return primaryAbi;
            }
            return "";
        }

        /**
         * Checks run from highest to lowest. For 3.2 the result is 50, for 3.1 it is 45, for 3.0
         * it is 35, for 2.x it is 25, and any other major gives 0.
         */
        private int shaderLevel(int glMajor, boolean gles31, boolean gles32) {
            if (gles32) {
                return 50;
            }
            if (gles31) {
                return 45;
            }
            if (glMajor >= 3) {
                return 35;
            }
            return glMajor == 2 ? 25 : 0;
        }

        /**
         * Static and driven by its arguments, except that Build fields and the runtime processor
         * count are read directly here.
         */
        public final Map<String, String> compose(DeviceInfoGraphics deviceInfoGraphics, int memorySizeMB, DisplayMetrics screen, int processorFrequencyMHz) {
            // Null graphics or screen throws NullPointerException before any field is built.
            deviceInfoGraphics.getClass();
            screen.getClass();
            Pair glVersion = glVersion(deviceInfoGraphics.getVersion());
            int glMajor = ((Number) glVersion.getFirst()).intValue();
            int glMinor = ((Number) glVersion.getSecond()).intValue();
            // For "OpenGL ES 3.1" gles30, gles31 and gles32 are true, true,
            // false.
            boolean gles30 = glMajor >= 3;
            // A major above 3 sets every level, so "OpenGL ES 4.0" counts as supporting 3.1 and
            // 3.2 features.
            boolean gles31 = glMajor > 3 || (glMajor == 3 && glMinor >= 1);
            boolean gles32 = glMajor > 3 || (glMajor == 3 && glMinor >= 2);
            Pair pair = new Pair("deviceModel", ("" + Build.MANUFACTURER + " " + Build.MODEL));
            String buildName = "Android OS ";
            String releaseName = Build.VERSION.RELEASE;
            int sdkInt = Build.VERSION.SDK_INT;
            String buildId = Build.ID;
            String buildType = Build.VERSION.INCREMENTAL;
            // Produces "Android OS <release> / API-<sdk> (<build id>/<incremental>)".
            String osText = buildName + releaseName + " / API-" + sdkInt + " (" + buildId + "/" + buildType + ")";
            Pair pair2 = new Pair("operatingSystem", osText);
            String memorySizeMBString = String.valueOf(memorySizeMB);
            Pair pair3 = new Pair("systemMemorySize", memorySizeMBString);
            // Queried again here, separately from the frequency scan, so the two could see
            // different counts.
            String processorCount = String.valueOf(Runtime.getRuntime().availableProcessors());
            Pair pair4 = new Pair("processorCount", processorCount);
            String processorFrequency = String.valueOf(processorFrequencyMHz);
            Pair pair5 = new Pair("processorFrequency", processorFrequency);
            Pair pair6 = new Pair("processorType", processorType());
            String flag = flag(gles30);
            Pair pair7 = new Pair("supportsInstancing", flag);
            // Shadows need GLES 3 or the depth-texture extension; extension names are matched
            // exactly against the set.
            String flag2 = flag(gles30 || deviceInfoGraphics.getExtensions().contains("GL_OES_depth_texture"));
            Pair pair8 = new Pair("supportsShadows", flag2);
            Pair pair9 = new Pair("graphicsDeviceType", graphicsDeviceType(deviceInfoGraphics, glMajor));
            Pair pair10 = new Pair("graphicsDeviceName", deviceInfoGraphics.getRenderer());
            Pair pair11 = new Pair("graphicsDeviceVendor", deviceInfoGraphics.getVendor());
            Pair pair12 = new Pair("graphicsDeviceVersion", deviceInfoGraphics.getVersion());
            // graphicsMemorySize and graphicsMultiThreaded are fixed at "0" and "False" regardless
            // of the device.
            Pair pair13 = new Pair("graphicsMemorySize", "0");
            Pair pair14 = new Pair("graphicsMultiThreaded", flag(false));
            Pair pair15 = new Pair("graphicsShaderLevel", String.valueOf(shaderLevel(glMajor, gles31, gles32)));
            Pair pair16 = new Pair("maxTextureSize", String.valueOf(deviceInfoGraphics.getMaxTextureSize()));
            Pair pair17 = new Pair("maxCubemapSize", String.valueOf(deviceInfoGraphics.getMaxCubemapSize()));
            // densityDpi is an int, so invariant always prints it without a fraction, for example
            // 440 becomes "440".
            Pair pair18 = new Pair("screenDPI", invariant((float) screen.densityDpi));
            String screenHeight = String.valueOf(screen.heightPixels);
            Pair pair19 = new Pair("screenHeight", screenHeight);
            String screenWidth = String.valueOf(screen.widthPixels);
            // Holds the screenWidth entry, placed in the map right after screenHeight.
            Pair supportsCubemapArrayTextures = new Pair("screenWidth", screenWidth);
            String texture2dArrayTextures = flag(gles30);
            Pair pair20 = new Pair("supports2DArrayTextures", texture2dArrayTextures);
            String texture3dRenderTextures = flag(gles30);
            Pair pair21 = new Pair("supports3DRenderTextures", texture3dRenderTextures);
            String texture3dTextures = flag(gles30 || deviceInfoGraphics.getExtensions().contains("GL_OES_texture_3D"));
            Pair pair22 = new Pair("supports3DTextures", texture3dTextures);
            String renderTargetsCount = String.valueOf(deviceInfoGraphics.getMaxDrawBuffers());
            Pair pair23 = new Pair("supportedRenderTargetCount", renderTargetsCount);
            String texture2dArrayTextures2 = flag(gles31);
            Pair pair24 = new Pair("supportsComputeShaders", texture2dArrayTextures2);
            // Cubemap arrays need GLES 3.2 or either the EXT or OES cube-map-array extension.
            String cubemapArrayTextures = flag(gles32 || deviceInfoGraphics.getExtensions().contains("GL_EXT_texture_cube_map_array") || deviceInfoGraphics.getExtensions().contains("GL_OES_texture_cube_map_array"));
            Pair pair25 = new Pair("supportsCubemapArrayTextures", cubemapArrayTextures);
            String separateBlend = flag(gles32 || deviceInfoGraphics.getExtensions().contains("GL_EXT_draw_buffers_indexed") || deviceInfoGraphics.getExtensions().contains("GL_OES_draw_buffers_indexed"));
            Pair pair26 = new Pair("supportsSeparatedRenderTargetsBlend", separateBlend);
            String constantBuffer = flag(gles30);
            Pair pair27 = new Pair("supportsSetConstantBuffer", constantBuffer);
            // Texture format lists are always empty strings.
            Pair pair28 = new Pair("supportedTextureFormat", "");
            Pair pair29 = new Pair("supportedRenderTextureFormat", "");
            // All 30 keys are distinct, so no entry overwrites another; mapOf keeps this insertion
            // order when iterated.
            return MapsKt.mapOf(new Pair[]{
                    pair, pair2, pair3, pair4, pair5, pair6, pair7, pair8,
                    pair9, pair10, pair11, pair12, pair13, pair14, pair15, pair16, pair17, pair18, pair19,
                    supportsCubemapArrayTextures, pair20, pair21, pair22, pair23, pair24, pair25,
                    pair26, pair27, pair28, pair29
            });
        }
    }
}
