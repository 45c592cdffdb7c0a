package agi.foundation.compatibility;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Helpers for sequences.
 */
public final class IterableHelper
{
    private IterableHelper()
    {
    }

    /**
     * Makes a new list of the items of a sequence.
     * @param items The items.
     * @return A new list that holds them in order.
     */
    @Nonnull
    public static <T> ArrayList<T> toList(@Nonnull Iterable<? extends T> items)
    {
        return ListHelper.create(items);
    }

    /**
     * Maps each item of a sequence.
     * @param items The items.
     * @param selector The function applied to each item.
     * @return The results, in order.
     */
    @Nonnull
    public static <TSource, TResult> Iterable<TResult> select(@Nonnull Iterable<? extends TSource> items,
            @Nonnull Func2<? super TSource, ? extends TResult> selector)
    {
        ArrayList<TResult> results = new ArrayList<TResult>();
        for (TSource item : items)
        {
            results.add(selector.invoke(item));
        }
        return results;
    }

    /**
     * Keeps the items of a sequence that pass a test.
     * @param items The items.
     * @param predicate The test.
     * @return The items that pass, in order.
     */
    @Nonnull
    public static <T> Iterable<T> where(@Nonnull Iterable<? extends T> items, @Nonnull Func2<? super T, Boolean> predicate)
    {
        ArrayList<T> results = new ArrayList<T>();
        for (T item : items)
        {
            if (predicate.invoke(item))
            {
                results.add(item);
            }
        }
        return results;
    }
}
