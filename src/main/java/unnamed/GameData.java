package unnamed;

/**
 * Static tables shared across the program; they start null and are filled elsewhere before use.
 */
public final class GameData {

    /**
     * Tables are typed by element width only: byte, short or String.
     */
    public static String[] stringTable1;
    public static short[] shortTable1;
    public static short[] shortTable2;
    public static String[] stringTable2;
    public static String[] stringTable3;
    public static String[] stringTable4;
    public static String[] stringTable5;
    public static byte[] byteTable1;
    public static byte[] byteTable2;
    public static byte[] byteTable3;
    public static short[] shortTable3;
    public static String[] stringTable6;
    public static String[] stringTable7;
    public static String[] stringTable8;
    public static String[] stringTable9;
    public static short[] shortTable4;
    public static byte[] byteTable4;
    public static byte[] byteTable5;
    public static byte[] byteTable6;
    public static String[] stringTable10;
    public static String[] stringTable11;
    public static byte[] byteTable7;
    public static short[] shortTable5;
    public static short[] shortTable6;
    public static short[] shortTable7;
    public static String[] stringTable12;
    public static byte[] byteTable8;
    public static String[] stringTable13;
    public static String[] stringTable14;
    public static String[] stringTable15;
    public static byte[] byteTable9;
    public static String[] stringTable16;
    public static byte[] byteTable10;
    public static short[] shortTable8;
    public static String[] stringTable17;
    public static short[] shortTable9;
    public static byte[] byteTable11;
    public static byte[] byteTable12;
    public static String[] stringTable18;
    public static String[] stringTable19;
}
