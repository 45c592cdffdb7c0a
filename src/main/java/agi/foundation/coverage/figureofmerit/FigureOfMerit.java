package agi.foundation.coverage.figureofmerit;

import agi.foundation.compatibility.Delegate;
import agi.foundation.coverage.CoverageQueryResult;

import javax.annotation.Nonnull;

/**
 * FigureOfMerit class that allows user to construct custom Figure of Merits.
 * For example, the custom Figure of Merit could be a {@link Double} or
 * a custom class implementing the {@link Comparable} interface. */
public abstract class FigureOfMerit<T extends Comparable<T>> extends Delegate {
    /**
     * Initializes an empty  function.
     */
    public FigureOfMerit() {
        super();
    }

    /**
     * Initializes a new instance using the specified target object and method identified by method name and parameter types.
     *
     * @param target            The target instance containing the method to be called.
     * @param methodName        The name of the method to be called.
     * @param parameterTypes    The parameter types of the method to be called.
     */
    public FigureOfMerit(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    /**
     * Initializes a new instance using a method in the specified context identified by method name and parameter types.
     * When invoked, the method must be static.
     *
     * @param target            The class containing the method to be called.
     * @param methodName        The name of the method to be called.
     * @param parameterTypes    The parameter types of the method to be called.
     */
    public FigureOfMerit(@Nonnull Class<?> target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    /**
     * Invokes the {@link FigureOfMerit} with the specified {@link CoverageQueryResult}.
     *
     * @param assetCoverage the {@link CoverageQueryResult} to invoke this {@link FigureOfMerit} on.
     * @return the result of the invocation of the {@link FigureOfMerit}.
     */
    public abstract T invoke(CoverageQueryResult assetCoverage);

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == this) {
            return true;
        }

        // Any FigureOfMerit, including a lambda wrapper, passes this check; the final decision is
        // left to the base equals.
        if (!(otherObj instanceof FigureOfMerit<?>)) {
            return false;
        }

        return super.equals(otherObj);
    }

    /**
     * Initializes a new instance using the specified lambda.
     *
     * @param <T>               the type parameter of the original function
     * @param function          user created function that return the custom FigureOfMerit
     * @return                  the wrapper of the given function
     */
    @Nonnull
    public static <T extends Comparable<T>> FigureOfMerit<T> of(@Nonnull Function<T> function) {
        // The lambda is wrapped without a target or method, so invoke only runs the lambda.
        return new FigureOfMerit.FunctionImpl<>(function);
    }

    /**
     * Initializes a new instance using the specified target object and method identified by method name and parameter types.
     *
     * @param <T>               the type parameter of the original function
     * @param function          user created function that return the custom FigureOfMerit
     * @param target            The target instance containing the method to be called.
     * @param methodName        The name of the method to be called.
     * @param parameterTypes    The parameter types of the method to be called.
     * @return                  the wrapper of the given function and its target
     */
    @Nonnull
    public static <T extends Comparable<T>> FigureOfMerit<T> of(@Nonnull Function<T> function, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        // The target and method go to the base class, but invoke on the result still calls only
        // the given function.
        return new FigureOfMerit.FunctionImpl<>(function, target, methodName, parameterTypes);
    }

    /**
     * Initializes a new instance using a method in the specified context identified by method name and parameter types.
     * When invoked, the method must be static.
     *
     * @param <T>               the type parameter of the original function
     * @param function          user created function that return the custom FigureOfMerit
     * @param target            The class containing the method to be called.
     * @param methodName        The name of the method to be called.
     * @param parameterTypes    The parameter types of the method to be called.
     * @return                  the wrapper of the given function and its target
     */
    @Nonnull
    public static <T extends Comparable<T>> FigureOfMerit<T> of(@Nonnull Function<T> function, @Nonnull Class<?> target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
        // Same as above, with a class as the target; invoke on the result still calls only the
        // given function.
        return new FigureOfMerit.FunctionImpl<>(function, target, methodName, parameterTypes);
    }

    /**
     * Adapts a Function lambda to the abstract invoke; each constructor matches a public
     * constructor of FigureOfMerit.
     */
    private static final class FunctionImpl<T extends Comparable<T>> extends FigureOfMerit<T> {
        @Nonnull
        private final FigureOfMerit.Function<T> function;

        /**
         * Initializes an empty  function.
         *
         * @param function the user created function that return the custom FigureOfMerit
         */
        public FunctionImpl(@Nonnull FigureOfMerit.Function<T> function) {
            super();
            this.function = function;
        }

        /**
         * Initializes a new instance using the specified target object and method identified by method name and parameter types.
         *
         * @param function the user created function that return the custom FigureOfMerit
         * @param target            The target instance containing the method to be called.
         * @param methodName        The name of the method to be called.
         * @param parameterTypes    The parameter types of the method to be called.
         */
        public FunctionImpl(@Nonnull FigureOfMerit.Function<T> function, @Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            super(target, methodName, parameterTypes);
            this.function = function;
        }

        /**
         * Initializes a new instance using a method in the specified context identified by method name and parameter types.
         * When invoked, the method must be static.
         *
         * @param function the user created function that return the custom FigureOfMerit
         * @param target            The class containing the method to be called.
         * @param methodName        The name of the method to be called.
         * @param parameterTypes    The parameter types of the method to be called.
         */
        public FunctionImpl(@Nonnull FigureOfMerit.Function<T> function, @Nonnull Class<?> target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
            super(target, methodName, parameterTypes);
            this.function = function;
        }

        @Override
        public T invoke(CoverageQueryResult assetCoverage) {
            // The function is called directly; nothing is invoked through the target or method
            // given to the base class.
            return function.invoke(assetCoverage);
        }
    }

    /**
     * The functional interface that user can use in lambda to represent a custom FigureOfMerit
     *
     * @param <T> The type parameter of the returning FigureOfMerit
     */
    @FunctionalInterface
    public interface Function<T extends Comparable<T>> {
        /**
         * Invokes the {@link FigureOfMerit} with the specified {@link CoverageQueryResult}.
         *
         * @param assetCoverage the {@link CoverageQueryResult} to invoke this {@link FigureOfMerit} on.
         * @return the result of the invocation of the {@link FigureOfMerit}.
         */
        T invoke(CoverageQueryResult assetCoverage);
    }
}
