package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.ParameterizedOnEvaluatorPoint;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Represents a point that returns the evaluator of its parameterized grid point, or throws if this
 * point is asked outside of the coverage it is being used for.
 */
@Deprecated
@Internal
public final class ProxyCoveragePoint extends Point {
    /**
     * Read by getEvaluator, which refuses to build an evaluator while this flag is false.
     */
    private boolean m_isComputingCoverage;
    private ParameterizedOnEvaluatorPoint m_parameterizedGridPoint;

    /**
     * Constructs an instance.
     */
    public ProxyCoveragePoint() {}

    /**
     * Initializes a new instance.
     *
     * @param toCopy The existing object to be copied.
     * @param context The copy context.
     */
    private ProxyCoveragePoint(@Nonnull ProxyCoveragePoint toCopy, @Nonnull CopyContext context) {
        super(toCopy, context);

        this.m_isComputingCoverage = toCopy.m_isComputingCoverage;
        // The grid point goes through the copy context, so copying an object graph can redirect it
        // to the copied grid point instead of the original one.
        this.m_parameterizedGridPoint = context.updateReference(toCopy.m_parameterizedGridPoint);
    }

    public Object clone(CopyContext context) {
        return new ProxyCoveragePoint(this, context);
    }

    /**
     * Returns a flag indicating whether the specified {@link ProxyCoveragePoint} has the same definition as this one.
     */
    protected boolean checkForSameDefinition(Point ref) {
        ProxyCoveragePoint that = ref instanceof ProxyCoveragePoint ? (ProxyCoveragePoint) ref : null;
        // The flag is part of the definition, so two proxies for the same grid point differ while
        // one is computing coverage and the other is not.
        return (that != null)
                   && areSameDefinition(this.m_isComputingCoverage, that.m_isComputingCoverage)
                   && areSameDefinition(this.m_parameterizedGridPoint, that.m_parameterizedGridPoint);
    }

    /**
     * Computes the hash code of the definition of this {@link ProxyCoveragePoint}.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(
            369032706,
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(this.m_isComputingCoverage),
            DefinitionalObject.getDefinitionHashCode(this.m_parameterizedGridPoint));
    }

    /**
     * Enumerates the dependencies of this object.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // The proxied grid point is reported as a dependency, so anything that walks dependencies
        // reaches it through this point.
        enumerator.enumerate(this.m_parameterizedGridPoint);
    }

    /**
     * Gets a value indicating whether this instance is currently computing coverage.
     */
    @Deprecated
    @Internal
    public final boolean getIsComputingCoverage() {
        return this.m_isComputingCoverage;
    }
    /**
     * Sets a value indicating whether this instance is currently computing coverage.
     */
    @Deprecated
    @Internal
    public final void setIsComputingCoverage(boolean value) {
        // A frozen point cannot change state, including switching coverage mode on or off.
        this.throwIfFrozen();

        this.m_isComputingCoverage = value;
    }

    /**
     * Gets the grid point proxied by this instance.
     */
    public final ParameterizedOnEvaluatorPoint getParameterizedGridPoint() {
        return this.m_parameterizedGridPoint;
    }
    /**
     * Sets the grid point proxied by this instance.
     */
    public final void setParameterizedGridPoint(ParameterizedOnEvaluatorPoint value) {
        this.throwIfFrozen();

        this.m_parameterizedGridPoint = value;
    }

    /**
     * Gets a {@link PointEvaluator} that represent this object in given group.
     *
     * @param group The evaluator group that the returned evaluator will be part of.
     */
    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group) {
        if (!this.m_isComputingCoverage) {
            // This point can only be evaluated while coverage is being computed; outside that, it
            // throws instead of returning an evaluator.
            throw new IllegalStateException(Localization.getCannotUsePointOutsideCoverage());
        }

        // The evaluator comes from the proxied grid point, so a null grid point fails here even when
        // the flag is set.
        return this.m_parameterizedGridPoint.getEvaluator(group);
    }
}
