/*
 * Unchecked exception that carries a message together with the exception that caused it.
 */
package flex.util;

public class ChainedRuntimeException extends RuntimeException
{
    public ChainedRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
