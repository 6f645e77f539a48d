package flex.services.logging;

/**
 * Writes errors to standard error; at the debug level their stack traces follow.
 */
public class Logger
{
    private String level;

    public Logger(String level)
    {
        this.level = level;
    }

    public String getLevel()
    {
        return level;
    }

    public void logError(String message)
    {
        logError(message, null);
    }

    public void logError(String message, Throwable t)
    {
        System.err.println("Error: " + message);
        // The stack trace prints only when the level is exactly "debug", lower case; any other
        // level, or null, prints the message alone.
        if (t != null && "debug".equals(level))
            t.printStackTrace();
    }
}
