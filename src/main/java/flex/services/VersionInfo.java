/*
 * Builds the version message from a fixed constant, e.g. "Version 1.0".
 */
package flex.services;

public class VersionInfo
{
    private static final String VERSION = "1.0";

    public static String buildMessage()
    {
        return "Version " + VERSION;
    }
}
