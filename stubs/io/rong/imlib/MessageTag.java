/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib): names a message content type on the wire and
 * says how the client stores it. A type registered with RongIM.registerMessageType is decoded by
 * this name; ISPERSISTED messages are kept in the conversation store, ISCOUNTED ones also count as
 * unread; NONE and STATUS messages are only delivered.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;
    int STATUS = 16;

    String value();

    int flag() default NONE;
}
