/*
 * Stand-in for an annotation of the PP SDK's build that was renamed by its obfuscator and can't be
 * had here; it marks parameters and has no effect.
 */
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface x {
}
