package agi.foundation;

/**
 * Thrown when data that a computation needs is not available.
 */
public class DataUnavailableException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** Initializes a new instance with no message. */
    public DataUnavailableException()
    {
    }

    /**
     * Initializes a new instance.
     * @param message The message.
     */
    public DataUnavailableException(String message)
    {
        super(message);
    }

    /**
     * Initializes a new instance.
     * @param message The message.
     * @param inner The cause, or null.
     */
    public DataUnavailableException(String message, RuntimeException inner)
    {
        super(message, inner);
    }
}
