/*
 * Single-character command codes kept as char constants: CMD_CONFIG_MODE is given as a hex value,
 * while every other code is a printable digit or lowercase letter.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

public class BelranoCmd {

    public static final char CMD_CONFIG_MODE = 0x10;

    public static final char CMD_1 = '1';

    public static final char CMD_2 = '2';

    public static final char CMD_3 = '3';

    public static final char CMD_RETURN = 'r';

    public static final char CMD_OPEN = 'c';

    public static final char CMD_UP = 'u';

    public static final char CMD_CLOSE = 'o';

    public static final char CMD_DOWN = 'd';

    public static final char CMD_FORWARD = 'f';

    public static final char CMD_INFO = 'i';

}
