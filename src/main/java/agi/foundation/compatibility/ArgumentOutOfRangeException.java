package agi.foundation.compatibility;

/**
 * Thrown when an argument lies outside the values allowed for it.
 */
public class ArgumentOutOfRangeException extends ArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance.
     * @param paramName The name of the parameter.
     * @param message The message.
     */
    public ArgumentOutOfRangeException(String paramName, String message)
    {
        super(message, paramName);
    }
}
