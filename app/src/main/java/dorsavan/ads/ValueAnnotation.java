/*
 * Runtime-visible annotation carrying a string value and an encoded flag, false by default.
 */
package dorsavan.ads;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ValueAnnotation {
    boolean encoded() default false;

    String value();
}
