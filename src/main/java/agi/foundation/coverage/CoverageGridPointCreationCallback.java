/*
 * Callback type that produces the IServiceProvider used for access from a grid point with results.
 * It can be made by subclassing and overriding invoke, or by wrapping a lambda through one of the
 * of factories. The overloads that take a class or object and a method name pass that method
 * identification to the Delegate base. Equality is delegated to the base once the other object is
 * known to be this type.
 */
package agi.foundation.coverage;

import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.Delegate;

import javax.annotation.Nonnull;

public abstract class CoverageGridPointCreationCallback extends Delegate
{

    /**
     * Functional form so a lambda or method reference can be wrapped by the of factories.
     */
    public @FunctionalInterface
    interface Function
    {
        IServiceProvider invoke(CoverageGridPointWithResults gridPointWithResults);
    }

    @Override
    public boolean equals(Object other)
    {
        // The same instance is always equal; anything that is not this callback type is never
        // equal; all other cases use the base Delegate comparison.
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof CoverageGridPointCreationCallback))
        {
            return false;
        }
        return super.equals(other);
    }

    public abstract IServiceProvider invoke(CoverageGridPointWithResults gridPointWithResults);

    public CoverageGridPointCreationCallback()
    {
    }

    public CoverageGridPointCreationCallback(@Nonnull Class<?> staticDelegateMethodClass, @Nonnull String name, @Nonnull Class<?>... argumentTypes)
    {
        super(staticDelegateMethodClass, name, argumentTypes);
    }

    public CoverageGridPointCreationCallback(@Nonnull Object delegateObject, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
    {
        super(delegateObject, methodName, argumentTypes);
    }

    /**
     * Forwards each invoke call to the wrapped function and returns its result unchanged.
     */
    private static final class FunctionImpl extends CoverageGridPointCreationCallback
    {
        @Nonnull
        private final Function f;

        public FunctionImpl(@Nonnull Function f)
        {
            this.f = f;
        }

        public FunctionImpl(@Nonnull Function f, @Nonnull Class<?> staticDelegateMethodClass, @Nonnull String name, @Nonnull Class<?>... argumentTypes)
        {
            super(staticDelegateMethodClass, name, argumentTypes);
            this.f = f;
        }

        public FunctionImpl(@Nonnull Function f, @Nonnull Object delegateObject, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
        {
            super(delegateObject, methodName, argumentTypes);
            this.f = f;
        }

        @Override
        public IServiceProvider invoke(CoverageGridPointWithResults gridPointWithResults)
        {
            return f.invoke(gridPointWithResults);
        }
    }

    @Nonnull
    public static CoverageGridPointCreationCallback of(@Nonnull Function f)
    {
        // No method identification is given to the base here, unlike the other two factories.
        return new FunctionImpl(f);
    }

    @Nonnull
    public static CoverageGridPointCreationCallback of(@Nonnull Function f, @Nonnull Class<?> staticDelegateMethodClass, @Nonnull String name, @Nonnull Class<?>... argumentTypes)
    {
        return new FunctionImpl(f, staticDelegateMethodClass, name, argumentTypes);
    }

    @Nonnull
    public static CoverageGridPointCreationCallback of(@Nonnull Function f, @Nonnull Object delegateObject, @Nonnull String methodName, @Nonnull Class<?>... argumentTypes)
    {
        return new FunctionImpl(f, delegateObject, methodName, argumentTypes);
    }
}
