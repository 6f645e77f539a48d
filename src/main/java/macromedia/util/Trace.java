package macromedia.util;

/**
 * Trace switches, turned on with the system properties trace.mxml and trace.swc.
 */
public class Trace
{
    /**
     * Read once when the class loads. Later property changes matter only if these fields are set
     * directly.
     */
    public static boolean mxml = Boolean.getBoolean("trace.mxml");
    public static boolean swc = Boolean.getBoolean("trace.swc");

    public static void trace(String message)
    {
        System.out.println(message);
    }
}
