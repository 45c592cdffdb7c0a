package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helpers for arrays.
 */
public final class ArrayHelper
{
    private ArrayHelper()
    {
    }

    /**
     * Copies every element of one array into another, from an index on.
     * @param source The array to copy.
     * @param destination The array to copy into.
     * @param index The index in the destination of the first element.
     */
    public static <T> void copyTo(@Nonnull T[] source, @Nonnull T[] destination, int index)
    {
        System.arraycopy(source, 0, destination, index, source.length);
    }

    /**
     * Makes a new list of the elements of an array.
     * @param array The array.
     * @return A list that holds the same elements.
     */
    @Nonnull
    public static <T> List<T> arrayAsList(@Nonnull T[] array)
    {
        return new ArrayList<T>(Arrays.asList(array));
    }
}
