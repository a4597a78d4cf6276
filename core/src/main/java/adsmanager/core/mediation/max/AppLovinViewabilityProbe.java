/*
 * Reads a viewability flags value from an AppLovin banner view by reflection. resolveImpl finds
 * the view's internal implementation object. paramsMap then searches that object's class chain for
 * a map field. readBannerViewabilityFlags looks up "viewability_flags" in that map. Each helper
 * returns null when it fails, and the public method turns any null or non-numeric result into -1.
 */
package adsmanager.core.mediation.max;

import java.lang.reflect.Field;
import java.util.Map;

public final class AppLovinViewabilityProbe {
    public static final AppLovinViewabilityProbe INSTANCE = new AppLovinViewabilityProbe();
    public static final String VIEWABILITY_FLAGS_KEY = "viewability_flags";

    private AppLovinViewabilityProbe() {
    }

    // Finds the ad view's MaxAdViewImpl field by its type name and reads it reflectively.
    private final Object resolveImpl(Object obj) {
        try {
            Field[] declaredFields = obj.getClass().getDeclaredFields();
            declaredFields.getClass();
            int length = declaredFields.length;
            int i = 0;
            Field field;
            while (true) {
                if (i >= length) {
                    field = null;
                    break;
                }
                field = declaredFields[i];
                // Matching on the simple type name finds the field without compiling against that
                // type; the first match in declaration order wins.
                if (!field.getType().getSimpleName().equals("MaxAdViewImpl")) {
                    i++;
                } else {
                    break;
                }
            }
            if (field == null) {
                return null;
            }
            // setAccessible is needed to read a non-public field. Any exception from it or from
            // get is caught below and gives null.
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns -1 when the view is null, has no impl field, has no map, or holds a missing or
     * non-Number value. Otherwise the value is widened, so an Integer 5 becomes 5L.
     */
    public final long readBannerViewabilityFlags(Object obj) {
        if (obj == null) {
            return -1L;
        }
        Object resolveImpl = resolveImpl(obj);
        if (resolveImpl == null) {
            return -1L;
        }
        Map<?, ?> paramsMap = paramsMap(resolveImpl);
        if (paramsMap == null) {
            return -1L;
        }
        Object obj2 = paramsMap.get(VIEWABILITY_FLAGS_KEY);
        if (obj2 instanceof Number) {
            return ((Number) obj2).longValue();
        }
        return -1L;
    }

    // Walks up the class hierarchy until a class declaring "extraParameters" is found.
    private final Map<?, ?> paramsMap(Object obj) {
        // The search stops before Object. NoSuchFieldException moves it to the superclass, and any
        // other error ends it with null.
        for (Class<?> cls = obj.getClass(); cls != null && !cls.equals(Object.class); cls = cls.getSuperclass()) {
            try {
                Field declaredField = cls.getDeclaredField("extraParameters");
                declaredField.setAccessible(true);
                Object obj2 = declaredField.get(obj);
                // A matching field that holds a non-Map or null ends the search with null;
                // superclasses are not tried.
                return obj2 instanceof Map ? (Map<?, ?>) obj2 : null;
            } catch (NoSuchFieldException unused) {
            } catch (Throwable unused2) {
                return null;
            }
        }
        return null;
    }
}
