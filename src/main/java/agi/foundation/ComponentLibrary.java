package agi.foundation;

import javax.annotation.Nonnull;

/**
 * A library of components whose use is guarded by a licence check.
 * <p>
 * The Spatial library refuses every guarded call while it is not licensed. No licence ships
 * with this project, and nothing in it grants one.
 */
public final class ComponentLibrary
{
    private ComponentLibrary(@Nonnull String name)
    {
        m_name = name;
    }

    /**
     * Gets the Spatial library.
     * @return The Spatial library's instance.
     */
    @Nonnull
    public static ComponentLibrary getSpatial()
    {
        return s_spatial;
    }

    /**
     * Gets the name of this library.
     */
    @Nonnull
    public String getName()
    {
        return m_name;
    }

    /**
     * Validates that this library is licensed.
     * @exception IllegalStateException The library is not licensed.
     */
    public void validateLicense()
    {
        if (!m_isLicensed)
        {
            throw new IllegalStateException(Localization.libraryNotLicensed(m_name));
        }
    }

    @Nonnull
    private static final ComponentLibrary s_spatial = new ComponentLibrary("Spatial");

    @Nonnull
    private final String m_name;
    private boolean m_isLicensed;
}
