/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.model): binds an item provider to the message
 * content class it draws, and how the conversation screen lays the item out (sender line shown,
 * centred).
 */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<?> messageContent();

    boolean showPortrait() default true;

    boolean centerInHorizontal() default false;
}
