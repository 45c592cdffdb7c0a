package agi.foundation;

public final class StkComponentsSpatial
{
    /**
     * Private constructor; this class holds only constants and is never instantiated.
     */
    private StkComponentsSpatial()
    {
    }

    public static final String Version = "21.1.408.0";
    public static final String DisplayVersion = "2021 r1";
}
