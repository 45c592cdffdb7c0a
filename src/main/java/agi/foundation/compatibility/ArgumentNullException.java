package agi.foundation.compatibility;

/**
 * Thrown when an argument is null and must not be.
 */
public class ArgumentNullException extends ArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance.
     * @param paramName The name of the null parameter.
     */
    public ArgumentNullException(String paramName)
    {
        super("Value cannot be null.", paramName);
    }
}
