/* Host platform stand-in: localized text; this stand-in has one language, the given text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
