// The start: runs the app under Robolectric, the Android host here, and plays Unity's C# part from
// a file of calls (-Dcalls=FILE). It builds the Application from the manifest, creates the
// manifest's content providers as the system does when the process starts, launches the launcher
// activity the way the launcher would, then carries out each line, printing each return value,
// each call on a recording proxy, the app's log and (through the Unity stand-in) each
// UnitySendMessage.
//
// One call a line:
//   [$name =] TARGET.method(ARG, ...)   TARGET: a class name (static), $name, $app or $activity
//   [$name =] new CLASS(ARG, ...)
//   wait MS                              idles the main looper for MS milliseconds
//   launch                               launches the launcher activity again
// Each activity that the app starts is created as the system would; the last one is $started.
// ARG: a JSON value, null, $name, $app, $activity, or proxy (a recording proxy of the parameter's
// interface, as Unity's AndroidJavaProxy). Of the overloads that fit, the closest is called: an
// integral number fits int, then long, short, byte, float, double; a decimal one double, then
// float; a $name's own class comes before its supertypes.
package com.melvanex.start;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.Process;


import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern CALL = Pattern.compile("(?:\\$(\\w+)\\s*=\\s*)?(new\\s+)?([\\w.$]+?)(?:\\.(\\w+))?\\((.*)\\)\\s*");
    private static final Object NO_VALUE = new Object();
    private static final List<Class<?>> INTEGRAL = List.of(Integer.class, Long.class, Short.class, Byte.class, Float.class, Double.class);
    private static final List<Class<?>> DECIMAL = List.of(Double.class, Float.class);

    private final Gson gson = new Gson();
    private final Map<String, Object> names = new HashMap<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        names.put("app", app);
        System.out.println("started " + app.getClass().getName());
        createProviders(app);
        launch(app);
        String file = System.getProperty("calls");
        if (file == null) return;
        int n = 0;
        for (String line : Files.readAllLines(Paths.get(file))) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("[" + n + "] " + line);
            try {
                play(app, line);
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            idle(0);
        }
    }

    /** Creates each content provider of the manifest, as the system does when the process starts. */
    private static void createProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            System.out.println("created provider " + info.name);
        }
    }

    private void launch(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        names.put("activity", activity);
        System.out.println("launched " + type.getName() + " with unity=" + intent.getStringExtra("unity"));
        if (ShadowProcess.wasKilled(Process.myPid())) System.out.println("the app killed its process");
    }

    private void play(Application app, String line) throws Exception {
        if (line.startsWith("wait ")) {
            idle(Long.parseLong(line.substring(5).trim()));
            return;
        }
        if (line.equals("launch")) {
            launch(app);
            return;
        }
        Matcher m = CALL.matcher(line);
        if (!m.matches()) throw new IllegalArgumentException("not a call");
        List<String> args = split(m.group(5));
        Object result;
        if (m.group(2) != null) {
            String type = m.group(4) == null ? m.group(3) : m.group(3) + "." + m.group(4);
            result = construct(Class.forName(type), args);
        } else {
            String target = m.group(3);
            Object self = target.startsWith("$") ? lookup(target) : null;
            Class<?> type = self != null ? self.getClass() : Class.forName(target);
            result = invoke(type, self, m.group(4), args);
        }
        if (m.group(1) != null) names.put(m.group(1), result);
        System.out.println("  -> " + show(result));
    }

    private Object lookup(String token) {
        String key = token.substring(1);
        if (!names.containsKey(key)) throw new IllegalArgumentException("unknown " + token);
        return names.get(key);
    }

    private Object construct(Class<?> type, List<String> args) throws Exception {
        Constructor<?> c = (Constructor<?>) closest(Arrays.asList(type.getConstructors()), args);
        if (c == null) throw new NoSuchMethodException(type.getName() + " constructor for " + args);
        return c.newInstance(convert(c, args));
    }

    private Object invoke(Class<?> type, Object self, String name, List<String> args) throws Exception {
        List<Method> candidates = new ArrayList<>();
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (method.getName().equals(name) && (self == null) == Modifier.isStatic(method.getModifiers())) candidates.add(method);
            }
        }
        Method method = (Method) closest(candidates, args);
        if (method == null) throw new NoSuchMethodException(type.getName() + "." + name + " for " + args);
        method.setAccessible(true);
        return method.invoke(self, convert(method, args));
    }

    /**
     * Of the candidates whose parameters fit the arguments, the one they fit most closely; of equals,
     * the first in the subclass and then in signature order, so that a line calls the same overload
     * on every run.
     */
    private Executable closest(List<? extends Executable> candidates, List<String> args) {
        List<Executable> ordered = new ArrayList<>(candidates);
        ordered.sort(Comparator.comparingInt((Executable e) -> depth(e.getDeclaringClass())).reversed().thenComparing(Executable::toString));
        Executable best = null;
        int bestCost = Integer.MAX_VALUE;
        for (Executable candidate : ordered) {
            if (convert(candidate, args) == null) continue;
            int cost = 0;
            for (int i = 0; i < args.size(); i++) cost += cost(args.get(i), candidate.getParameterTypes()[i]);
            if (cost < bestCost) {
                best = candidate;
                bestCost = cost;
            }
        }
        return best;
    }

    /** How far an argument that fits is from its parameter's type: 0 is an exact fit. */
    private int cost(String arg, Class<?> type) {
        Class<?> boxed = box(type);
        if (arg.startsWith("$")) {
            Object value = lookup(arg);
            return value == null ? 0 : distance(value.getClass(), boxed);
        }
        if (arg.equals("null") || arg.equals("proxy")) return 0;
        JsonElement json = JsonParser.parseString(arg);
        if (!json.isJsonPrimitive()) return 0;
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        List<Class<?>> order = primitive.isBoolean() ? List.of(Boolean.class)
            : primitive.isString() ? List.of(String.class)
            : arg.matches("-?\\d+") ? INTEGRAL : DECIMAL;
        int rank = order.indexOf(boxed);
        return rank >= 0 ? rank : order.size();
    }

    /** The steps from a class up to a supertype of it. */
    private static int distance(Class<?> from, Class<?> to) {
        if (from == null || !to.isAssignableFrom(from)) return Integer.MAX_VALUE / 2;
        if (from == to) return 0;
        int steps = distance(from.getSuperclass(), to);
        for (Class<?> i : from.getInterfaces()) steps = Math.min(steps, distance(i, to));
        return steps + 1;
    }

    private static int depth(Class<?> type) {
        int depth = 0;
        for (Class<?> t = type; t != null; t = t.getSuperclass()) depth++;
        return depth;
    }

    /** The arguments converted to the parameters' types, or null where they do not fit. */
    private Object[] convert(Executable target, List<String> args) {
        Class<?>[] types = target.getParameterTypes();
        if (types.length != args.size()) return null;
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = value(args.get(i), types[i], target.getGenericParameterTypes()[i]);
            if (value == NO_VALUE) return null;
            values[i] = value;
        }
        return values;
    }

    private Object value(String arg, Class<?> type, java.lang.reflect.Type generic) {
        if (arg.equals("null")) return type.isPrimitive() ? NO_VALUE : null;
        if (arg.equals("proxy")) return type.isInterface() ? recorder(type) : NO_VALUE;
        if (arg.startsWith("$")) {
            Object value = lookup(arg);
            return value == null || box(type).isInstance(value) ? value : NO_VALUE;
        }
        try {
            Object value = gson.fromJson(JsonParser.parseString(arg), generic);
            return value == null && type.isPrimitive() ? NO_VALUE : value;
        } catch (RuntimeException e) {
            return NO_VALUE;
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }

    /** A recording proxy, as Unity's AndroidJavaProxy: it prints each call and answers a default. */
    private static Object recorder(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "proxy " + type.getName();
                }
            }
            System.out.println("  proxy " + type.getSimpleName() + "." + method.getName()
                + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
            Class<?> r = method.getReturnType();
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    /** Splits an argument list at its top-level commas. */
    private static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        if (text.trim().isEmpty()) return out;
        int depth = 0;
        boolean quoted = false;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') current.append(c).append(text.charAt(++i));
                else { if (c == '"') quoted = false; current.append(c); }
                continue;
            }
            if (c == '"') quoted = true;
            else if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') depth--;
            else if (c == ',' && depth == 0) { out.add(current.toString().trim()); current.setLength(0); continue; }
            current.append(c);
        }
        out.add(current.toString().trim());
        return out;
    }

    private static String show(Object value) {
        if (value == null) return "null";
        if (value.getClass().isArray()) return Arrays.deepToString(new Object[] {value}).replaceFirst("^\\[(.*)\\]$", "$1");
        return String.valueOf(value);
    }

    /** Runs what is due on the main looper, for ms milliseconds of wall time. */
    private void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // The main looper's clock moves with the wait, so its delayed messages (timers) come due.
            if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            else shadowOf(Looper.getMainLooper()).idle();
            startActivities();
            if (ms > 0) Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Creates each activity that the app has started, as the system would; the last is $started. */
    private void startActivities() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                names.put("started", Robolectric.buildActivity(type, intent).setup().get());
                System.out.println("  started " + type.getName());
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("  failed to start " + intent.getComponent().getClassName() + ": " + e);
            }
        }
    }
}
