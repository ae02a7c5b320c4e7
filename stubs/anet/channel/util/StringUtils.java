/*
 * Stand-in for the string helper of the network library bundled in the Umeng push SDK
 * (anet.channel.util), whose classes can't load under Robolectric with the rest of that SDK.
 */
package anet.channel.util;

public class StringUtils {

    /** @return true when the text holds something besides whitespace */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
