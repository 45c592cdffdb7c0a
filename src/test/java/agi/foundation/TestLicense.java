package agi.foundation;

import java.lang.reflect.Field;

/**
 * Test helper: lets the tests run behind the Spatial library's licence check by setting its
 * licensed flag through reflection. Only the tests do this; the library itself never does.
 */
public final class TestLicense
{
    private TestLicense()
    {
    }

    /**
     * Sets whether the Spatial library counts as licensed in this test run.
     * @param licensed The state to set.
     */
    public static void setLicensed(boolean licensed)
    {
        try
        {
            Field field = ComponentLibrary.class.getDeclaredField("m_isLicensed");
            field.setAccessible(true);
            field.setBoolean(ComponentLibrary.getSpatial(), licensed);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
