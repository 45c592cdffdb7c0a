package agi.foundation.compatibility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helpers for lists.
 */
public final class ListHelper
{
    private ListHelper()
    {
    }

    /**
     * Makes a new list of the items of a sequence.
     * @param items The items.
     * @return A new list that holds them in order.
     */
    @Nonnull
    public static <T> ArrayList<T> create(@Nonnull Iterable<? extends T> items)
    {
        ArrayList<T> list = new ArrayList<T>();
        addRange(list, items);
        return list;
    }

    /**
     * Adds the items of a sequence to the end of a list.
     * @param list The list.
     * @param items The items to add.
     */
    public static <T> void addRange(@Nonnull List<T> list, @Nonnull Iterable<? extends T> items)
    {
        for (T item : items)
        {
            list.add(item);
        }
    }

    /**
     * Removes every item of a list that passes a test.
     * @param list The list.
     * @param match The test.
     * @return The number of items removed.
     */
    public static <T> int removeAll(@Nonnull List<T> list, @Nonnull Predicate<? super T> match)
    {
        int removed = 0;
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext();)
        {
            if (match.invoke(iterator.next()))
            {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Makes a new list of a range of a list's items.
     * @param list The list.
     * @param index The index of the first item.
     * @param count The number of items.
     * @return A new list of those items.
     */
    @Nonnull
    public static <T> ArrayList<T> getRange(@Nonnull List<T> list, int index, int count)
    {
        return new ArrayList<T>(list.subList(index, index + count));
    }
}
