package belrano.a3rdpartyapp.wisidea.com.belrano.base;

/**
 * Reads the single characters a device sends back: value letters (levels and direction) and
 * parameter characters.
 */
public class CommUtils {

    /**
     * Level letters in order: "z" is level 0, "a" level 1 ... "g" level 7.
     */
    private static final String LEVELS = "zabcdefg";

    /**
     * True for a value letter (a to h, or z); false for a parameter character (1 to 8, x, }).
     */
    public static boolean retrieveValue(String c) {
        return c.length() == 1 && ((c.charAt(0) >= 'a' && c.charAt(0) <= 'h') || c.equals("z"));
    }

    /**
     * The level 0..7 of a value letter; 99 for anything else, null included.
     */
    public static int letterToNumber(String c) {
        return (c != null && c.length() == 1 && LEVELS.contains(c)) ? LEVELS.indexOf(c) : 99;
    }

    /**
     * True for the two directions a parameter 3 query answers, "a" and "h".
     */
    public static boolean retrieveValidResultForParam3(String c) {
        return "a".equals(c) || "h".equals(c);
    }
}
