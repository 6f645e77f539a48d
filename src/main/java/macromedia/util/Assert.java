package macromedia.util;

/**
 * Reports a failed assertion without stopping the caller, so that the error
 * handling that follows a failed check still runs.
 */
public class Assert
{
    public static void testAssertion(boolean condition)
    {
        testAssertion(condition, "");
    }

    public static void testAssertion(boolean condition, String message)
    {
        if (!condition)
        {
            // A failed check only prints. Nothing is thrown and the caller carries on.
            System.err.println("Assertion failed: " + message);
        }
    }
}
