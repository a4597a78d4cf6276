/*
 * Static helpers covering CIE lightness and sRGB luminance math, HTTP-style date parsing,
 * shared-flow and buffer construction, a Task-to-coroutine bridge, a themed ColorStateList cache,
 * reflection, component specs, request validation and executor wrapping. parseHttpDate tokenises
 * its input with skipTokenChars. awaitTask lets checked task failures escape through
 * rethrowUnchecked. getColorStateList shares the ColorListCache maps under that class's lock.
 */
package dorsavan.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SharedUtils {
    public static final float[][] RGB_TO_LMS = {{0.401288f, 0.650173f, -0.051461f}, {-0.250268f, 1.204414f, 0.045854f}, {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] LMS_TO_RGB = {{1.8620678f, -1.0112547f, 0.14918678f}, {0.38752654f, 0.62144744f, -0.00897398f}, {-0.0158415f, -0.03412294f, 1.0499644f}};
    /**
     * Reference white X, Y, Z on a 0 to 100 scale; labLightnessToArgb multiplies its relative
     * values by these.
     */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};
    public static final float[][] SRGB_TO_XYZ = {{0.41233894f, 0.35762063f, 0.18051042f}, {0.2126f, 0.7152f, 0.0722f}, {0.01932141f, 0.11916382f, 0.9503448f}};
    public static final MarkerToken NO_VALUE = new MarkerToken(3, "NO_VALUE", false);
    public static final IndexedOperation POOL_LIMIT = new IndexedOperation(15);
    public static final IndexedFunction BUFFER_LIMIT = new IndexedFunction(11);

    /**
     * Maps a running long index onto a ring slot by masking with length - 1, which needs a
     * power-of-two array length; for length 8, index 13 lands in slot 5.
     */
    public static final void setSlot(Object[] objArr, long j, Object obj) {
        objArr[((int) j) & (objArr.length - 1)] = obj;
    }

    /**
     * Parameter i is the replay count and i2 the extra buffer capacity; the flow's total buffer is
     * their sum.
     */
    public static final SharedEventFlow createSharedFlow(int i, int i2, OverflowPolicy onOverflow) {
        boolean z;
        boolean z2;
        if (i < 0) {
            com.facebook.c0.i(MessageFormatter.appendNumber(i, "replay cannot be negative, but was "));
            return null;
        } else if (i2 < 0) {
            com.facebook.c0.i(MessageFormatter.appendNumber(i2, "extraBufferCapacity cannot be negative, but was "));
            return null;
        } else if (i <= 0 && i2 <= 0) {
            if (onOverflow == OverflowPolicy.SUSPEND) {
                z = false;
            } else {
                z = true;
            }
            if (z) {
                Checks.failWithValue(onOverflow, "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ");
                return null;
            }
        }
        // An int overflow of the sum turns negative and is clamped, so Integer.MAX_VALUE plus 1
        // gives MAX_VALUE rather than a negative capacity.
        int i3 = i + i2;
        if (i3 < 0) {
            z2 = true;
        } else {
            z2 = false;
        }
        if (z2) {
            i3 = Integer.MAX_VALUE;
        }
        return new SharedEventFlow(i, i3, onOverflow);
    }

    /**
     * Bit 1 of i zeroes the replay (otherwise 100) and bit 2 zeroes the extra capacity (otherwise
     * 64): i = 0 gives replay 100 and total 164, while i = 3 gives an unbuffered SUSPEND flow.
     */
    public static SharedEventFlow createSharedFlowWithDefaults(int i) {
        return createSharedFlow((i & 1) != 0 ? 0 : 100, (i & 2) == 0 ? 64 : 0, OverflowPolicy.SUSPEND);
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            com.facebook.c0.j(str);
        }
    }

    public static void requireNotNull(Object obj, String str) {
        if (obj == null) {
            Errors.failNull(str);
        }
    }

    /**
     * Scans str from i up to the exclusive end i2 and returns the stopping index, or i2 if there
     * is none; date characters are digits, ASCII letters, colon, control characters other than
     * tab, and anything from 127 up.
     */
    public static int skipTokenChars(String str, int i, int i2, boolean z) {
        while (i < i2) {
            char charAt = str.charAt(i);
            boolean dateChar = (charAt < ' ' && charAt != '\t') || charAt >= 127 || ('0' <= charAt && charAt < ':')
                    || ('a' <= charAt && charAt < '{') || ('A' <= charAt && charAt < '[') || charAt == ':';
            // Stops at the first date character, or at the first non-date character when z is set
            if (dateChar == !z) {
                return i;
            }
            i++;
        }
        return i2;
    }

    /**
     * Shifts 0 to 13 up by one and returns 0 for every other input, including negatives: 5 gives 6
     * and 14 gives 0.
     */
    public static int toOneBasedIndex(int i) {
        switch (i) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 11;
            case 11:
                return 12;
            case 12:
                return 13;
            case 13:
                return 14;
            default:
                return 0;
        }
    }

    /**
     * From API 31 the build fingerprint and hardware name are checked; older releases only test
     * whether the device name starts with "generic".
     */
    public static boolean isEmulator() {
        if (Build.VERSION.SDK_INT >= 31) {
            String str = Build.FINGERPRINT;
            if (str.contains("generic") || str.contains("emulator") || Build.HARDWARE.contains("ranchu")) {
                return true;
            }
            return false;
        }
        return Build.DEVICE.startsWith("generic");
    }

    // Murmur3-style mixing of a hash code
    public static int scrambleHash(int i) {
        return (int) ((Integer.rotateLeft((int) (((long) i) * 3432918353L), 15) * 461845907) & 4294967295L);
    }

    /**
     * Finds a method declared directly on clazz, not an inherited one, with exactly the argument
     * types given, and invokes it with a null receiver, so it must be static; reflection
     * exceptions reach the caller.
     */
    public static Object invokeStaticMethod(Class clazz, String str, TypedArgument... arguments) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int length = arguments.length;
        Class[] clsArr = new Class[length];
        Object[] objArr = new Object[length];
        for (int i = 0; i < arguments.length; i++) {
            TypedArgument argument = arguments[i];
            argument.getClass();
            clsArr[i] = (Class) argument.type;
            objArr[i] = arguments[i].value;
        }
        return clazz.getDeclaredMethod(str, clsArr).invoke(null, objArr);
    }

    /**
     * Returns Y for CIE lightness 50: 100 × (66/116)³ ≈ 18.42, the same value labLightnessToArgb
     * computes for that lightness.
     */
    public static float getMidLuminance() {
        return 100.0f * ((float) Math.pow((16.0d + 50.0d) / 116.0d, 3.0d));
    }

    /**
     * Converts CIE lightness (0 to 100) to a gray ARGB: below 1 gives opaque black, above 99 gives
     * -1, which is opaque white, and in between the inverse lightness curve yields relative X, Y,
     * Z scaled by the white point.
     */
    public static int labLightnessToArgb(float f) {
        boolean z;
        if (f < 1.0f) {
            // Opaque black
            return -16777216;
        }
        if (f > 99.0f) {
            return -1;
        }
        float f2 = (f + 16.0f) / 116.0f;
        if (f > 8.0f) {
            z = true;
        } else {
            z = false;
        }
        // Y uses the cube above lightness 8 and L / 903.2963 at or below it; X and Z instead pick
        // their branch by comparing the cube with 0.008856452.
        float f3 = z ? f2 * f2 * f2 : f / 903.2963f;
        float f4 = f2 * f2 * f2;
        if (f4 > 0.008856452f) {
            z = true;
        } else {
            z = false;
        }
        if (!z) {
            f4 = ((f2 * 116.0f) - 16.0f) / 903.2963f;
        }
        float[] fArr = WHITE_POINT_D65;
        return ColorMath.fromXyz(f4 * fArr[0], f3 * fArr[1], f4 * fArr[2]);
    }

    /**
     * Linearises one sRGB channel (0 to 255) to a 0 to 100 scale: values up to 0.04045, that is
     * channels 0 to 10, divide by 12.92, and brighter ones use the 2.4 power curve, so 255 gives
     * 100.
     */
    public static float channelToLuminance(int i) {
        float f = ((float) i) / 255.0f;
        if (f <= 0.04045f) {
            f /= 12.92f;
        } else {
            f = (float) Math.pow((f + 0.055f) / 1.055f, 2.4000000953674316d);
        }
        return f * 100.0f;
    }

    /**
     * Parses a date from str[0, i): each token between non-date characters is tried as time, day
     * of month, month name and year in that order, and the first still-unfilled field whose
     * pattern matches takes it. Returns epoch milliseconds in TimeZones.DATE_ZONE.
     */
    public static long parseHttpDate(int i, String str) {
        int pos = skipTokenChars(str, 0, i, false);
        Matcher matcher = DatePatterns.TIME.matcher(str);
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        while (pos < i) {
            // The token ends at the first non-date character; the scan starts at pos + 1 because
            // pos is already known to be a date character.
            int end = skipTokenChars(str, pos + 1, i, true);
            matcher.region(pos, end);
            if (hour == -1 && matcher.usePattern(DatePatterns.TIME).matches()) {
                String group = matcher.group(1);
                group.getClass();
                hour = Integer.parseInt(group);
                String group2 = matcher.group(2);
                group2.getClass();
                minute = Integer.parseInt(group2);
                String group3 = matcher.group(3);
                group3.getClass();
                second = Integer.parseInt(group3);
            } else if (dayOfMonth == -1 && matcher.usePattern(DatePatterns.DAY_OF_MONTH).matches()) {
                String group = matcher.group(1);
                group.getClass();
                dayOfMonth = Integer.parseInt(group);
            } else {
                Pattern monthPattern = DatePatterns.MONTH;
                if (month == -1 && matcher.usePattern(monthPattern).matches()) {
                    String group = matcher.group(1);
                    group.getClass();
                    Locale locale = Locale.US;
                    String upperCase = MessageFormatter.upperCase(locale, group, locale);
                    String pattern = monthPattern.pattern();
                    pattern.getClass();
                    // Month names sit four characters apart in the pattern
                    month = StringUtils.indexOf(pattern, upperCase, 0, false, 6) / 4;
                } else if (year == -1 && matcher.usePattern(DatePatterns.YEAR).matches()) {
                    String group = matcher.group(1);
                    group.getClass();
                    year = Integer.parseInt(group);
                }
            }
            // Skips the delimiter after the token and any further non-date characters to reach the
            // next token start.
            pos = skipTokenChars(str, end + 1, i, false);
        }
        // Two-digit years are widened: 70 to 99 become 1970 to 1999 and 0 to 69 become 2000 to
        // 2069, so "95" gives 1995 and "37" gives 2037.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        // Every field must have been found and be in range; hour, minute and second stay -1 when
        // no time token matched, so that check calls c0.j, and if that returns, the method yields
        // 0.
        if (year >= 1601) {
            if (month != -1) {
                if (1 <= dayOfMonth && dayOfMonth < 32) {
                    if (hour < 0 || hour >= 24) {
                        com.facebook.c0.j("Failed requirement.");
                    } else if (minute < 0 || minute >= 60) {
                        com.facebook.c0.j("Failed requirement.");
                    } else if (second < 0 || second >= 60) {
                        com.facebook.c0.j("Failed requirement.");
                    } else {
                        Calendar calendar = new GregorianCalendar(TimeZones.DATE_ZONE);
                        // Non-lenient mode makes impossible dates such as 31 February throw
                        // IllegalArgumentException when the time is computed, instead of rolling
                        // into the next month; the parsed month is 1-based, hence month - 1.
                        calendar.setLenient(false);
                        calendar.set(1, year);
                        calendar.set(2, month - 1);
                        calendar.set(5, dayOfMonth);
                        calendar.set(11, hour);
                        calendar.set(12, minute);
                        calendar.set(13, second);
                        calendar.set(14, 0);
                        return calendar.getTimeInMillis();
                    }
                } else {
                    com.facebook.c0.j("Failed requirement.");
                }
            } else {
                com.facebook.c0.j("Failed requirement.");
            }
        } else {
            com.facebook.c0.j("Failed requirement.");
        }
        return 0;
    }

    /**
     * Bridges a Play services Task into a suspending call: a finished task yields its result,
     * throws its failure, or raises CancellationException when cancelled. An unfinished task gets
     * a completion listener that resumes a waiter built around the intercepted continuation.
     */
    public static final Object awaitTask(Task task, ContinuationRef continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // Checked exceptions from the task pass unchanged through rethrowUnchecked in
                    // the catch block below.
                    throw exception;
                } else if (!task.isCanceled()) {
                    return task.getResult();
                } else {
                    String valueOf = String.valueOf(task);
                    StringBuilder sb = new StringBuilder("Task ");
                    sb.append(valueOf);
                    sb.append(" was cancelled normally.");
                    throw new CancellationException(sb.toString());
                }
            } else {
                CoroutineWaiter waiter = new CoroutineWaiter(1, MapEquality.intercepted(continuation));
                // The waiter is prepared before the listener is registered, since a listener added
                // to a task that has just completed can be called right away.
                waiter.prepare();
                task.addOnCompleteListener(TaskExecutors.callbackExecutor, new ResumeOnComplete(waiter));
                return waiter.awaitResult();
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Returns a themed ColorStateList, first from a cache keyed by resources and theme, then by
     * resource id. An entry counts only if stored under an equal Configuration and the same theme
     * hash, with 0 standing for no theme; stale entries are removed.
     */
    public static ColorStateList getColorStateList(Context context, int i) {
        ColorStateList result;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorListCacheKey cacheKey = new ColorListCacheKey(resources, theme);
        synchronized (ColorListCache.lock) {
            result = null;
            WeakHashMap weakHashMap = ColorListCache.entries;
            SparseArray sparseArray = (SparseArray) weakHashMap.get(cacheKey);
            if (sparseArray != null) {
                if (sparseArray.size() > 0) {
                    ColorListCacheEntry entry = (ColorListCacheEntry) sparseArray.get(i);
                    if (entry != null) {
                        Configuration configuration = resources.getConfiguration();
                        Configuration configuration2 = entry.configuration;
                        if (configuration2.equals(configuration) && ((theme == null && entry.themeHash == 0) || (theme != null && entry.themeHash == theme.hashCode()))) {
                            result = entry.value;
                        } else {
                            sparseArray.remove(i);
                        }
                    }
                }
            }
        }
        if (result != null) {
            return result;
        }
        // The TypedValue is reused per thread; the cache lock is not held here, so two threads can
        // both inflate the same id.
        ThreadLocal threadLocal = ColorListCache.typedValues;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        resources.getValue(i, typedValue, true);
        boolean z = false;
        int i2 = typedValue.type;
        // Color integer values cannot be inflated from XML
        if (i2 >= 28 && i2 <= 31) {
            z = true;
        }
        if (!z) {
            try {
                // Inflation failures are logged and leave result null, which sends the call to the
                // platform loader below.
                result = ColorListInflater.inflate(resources, resources.getXml(i), theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        // Only XML-inflated lists are cached; color integers and failed inflations come from
        // PlatformColorLists.load every time.
        if (result != null) {
            synchronized (ColorListCache.lock) {
                WeakHashMap weakHashMap2 = ColorListCache.entries;
                SparseArray sparseArray2 = (SparseArray) weakHashMap2.get(cacheKey);
                if (sparseArray2 == null) {
                    sparseArray2 = new SparseArray();
                    weakHashMap2.put(cacheKey, sparseArray2);
                }
                sparseArray2.append(i, new ColorListCacheEntry(result, cacheKey.resources.getConfiguration(), theme));
            }
        } else {
            result = PlatformColorLists.load(resources, i, theme);
        }
        return result;
    }

    /**
     * Returns source unchanged when the capacity is 0 or -3 with the SUSPEND policy; any other
     * combination is wrapped in a BufferedFlow.
     */
    public static final Flow withBuffer(SourceFlow source, ContextElements context, int i, OverflowPolicy policy) {
        if (i == 0 || i == -3) {
            if (policy == OverflowPolicy.SUSPEND) {
                return source;
            }
        }
        return new BufferedFlow(i, policy, context, source);
    }

    /**
     * Builds a kind-1 ComponentSpec for NameVersionPair whose factory captures the pair built from
     * str and str2.
     */
    public static ComponentSpec createSessionFactory(String str, String str2) {
        final NameVersionPair pair = new NameVersionPair(str, str2);
        ComponentSpecBuilder builder = ComponentSpec.builder(NameVersionPair.class);
        builder.kind = 1;
        builder.factory = new com.facebook.gamingservices.b(pair, 9);
        return builder.build();
    }

    /**
     * Like createSessionFactory, but the spec declares a dependency on Context and its factory
     * captures applicationId and sessionProvider.
     */
    public static ComponentSpec createAuthComponent(final String applicationId, final ContextValueReader sessionProvider) {
        ComponentSpecBuilder builder = ComponentSpec.builder(NameVersionPair.class);
        builder.kind = 1;
        builder.addDependency(ComponentDependency.of(Context.class));
        builder.factory = new com.facebook.login.o(13, applicationId, sessionProvider);
        return builder.build();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return DrawableLoader.getInstance().getDrawable(context, resId);
    }

    /**
     * After message is passed to k.l, objectId must be set exactly when the action is ASKFOR or
     * SEND, and at most one of recipients, filters and suggestions may be non-null.
     */
    public static void validateRequestMessage(RequestContent content) {
        boolean z;
        boolean z2;
        com.facebook.internal.k.l(content.message, "message");
        String str = content.objectId;
        if (str != null) {
            z = true;
        } else {
            z = false;
        }
        RequestActionType actionType = content.actionType;
        if (actionType != RequestActionType.ASKFOR && actionType != RequestActionType.SEND) {
            z2 = false;
        } else {
            z2 = true;
        }
        // The XOR is true when exactly one side holds: SEND with a null objectId, or an objectId
        // with another action type, is rejected.
        if (z ^ z2) {
            com.facebook.c0.j("Object id should be provided if and only if action type is send or askfor");
            return;
        }
        int i = 0;
        if (content.recipients != null) {
            i++;
        }
        if (content.filters != null) {
            i++;
        }
        if (content.suggestions != null) {
            i++;
        }
        if (i > 1) {
            com.facebook.c0.j("Parameters to, filters and suggestions are mutually exclusive");
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * The same-thread executor is returned as is; any other executor is wrapped in a
     * GuardedExecutor with the given PendingResult. A null executor throws NullPointerException at
     * getClass.
     */
    public static Executor createSerialExecutor(Executor executor, PendingResult referenceQueueCleaner) {
        executor.getClass();
        if (executor == SameThreadExecutor.INSTANCE) {
            return executor;
        }
        return new GuardedExecutor(executor, referenceQueueCleaner);
    }
}
