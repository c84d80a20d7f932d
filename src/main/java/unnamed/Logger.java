/*
 * Writes console log lines: a tag for each level from 0 to 4, a filter that drops levels below 1,
 * name = value pairs and tab-separated tagged messages.
 */
package unnamed;

public final class Logger {

    /**
     * An unknown level returns null, which StringBuffer prints as "null".
     */
    public static String getLevelTag(final byte level) {
        switch (level) {
            case 0:
                return "[DEBUG] ";
            case 1:
                return "[INFOM] ";
            case 2:
                return "[WARNI] ";
            case 3:
                return "[ERROR] ";
            case 4:
                return "[FATAL] ";
            default:
                return null;
        }
    }
    
    /**
     * Only level 0 and negative levels are suppressed.
     */
    public static boolean isLevelEnabled(final int level) {
        if (level >= 1) { return true; }
        return false;
    }
    
    public static void logLevel(String message, final byte level) {
        if (isLevelEnabled(level)) {
            System.out.println(new StringBuffer().append(getLevelTag(level)).append(message).toString());
        }
    }
    
    public static void logLong(final String name, final long value) {
        System.out.println(new StringBuffer().append(name).append(" = ").append(value).toString());
    }
    
    public static void logTagged(final String tag, final String message) {
        // For example, the tag "net" gives "[net]", two tabs, then the message.
        System.out.println(new StringBuffer().append("[").append(tag).append("]").append('\t').append('\t').append(message).toString());
    }
    
}
