/*
 * Turns a distance test between an asset point and the observer's Platform location into
 * satisfaction intervals. getEvaluator builds evaluators for both points in the caller's group.
 * The returned evaluator walks each considered interval in 10 s samples, finds each change of sign
 * of the margin by bisection, opens an access at a rising crossing and closes it at a falling one.
 * Copying, equality and dependency enumeration all cover the asset point and the range.
 */
package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Caller-side access query, as a user of the library writes one: access exists while the
 * distance between an asset's point and the observer's location is at most a range. Intervals
 * are found by sampling every 10 seconds and bisecting each crossing to a microsecond.
 */
public final class RangeAccessQuery extends AccessQuery
{
    /**
     * @param asset The point of the asset.
     * @param maximumRange The largest distance at which access exists, in metres.
     */
    public RangeAccessQuery(Point asset, double maximumRange)
    {
        m_asset = asset;
        m_maximumRange = maximumRange;
    }

    private RangeAccessQuery(RangeAccessQuery existing, CopyContext context)
    {
        // The base class is copied first; updateReference maps the asset through the context, so a
        // copy may follow a replaced point.
        super(existing, context);
        m_asset = context.updateReference(existing.m_asset);
        m_maximumRange = existing.m_maximumRange;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new RangeAccessQuery(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        RangeAccessQuery query = (RangeAccessQuery) other;
        // Ranges must be exactly equal; points are compared by definition.
        return areSameDefinition(m_asset, query.m_asset) && m_maximumRange == query.m_maximumRange;
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Beyond the base dependencies, the asset point is the only one this query adds.
        enumerator.enumerate(m_asset);
    }

    @Override
    public AccessEvaluator getEvaluator(IServiceProvider observer, EvaluatorGroup group)
    {
        // The observer must supply a Platform, and the range is measured to its location point.
        Platform platform = (Platform) observer.getService(Platform.class);
        final PointEvaluator observerPosition = platform.getLocationPoint().getEvaluator(group);
        // Both evaluators come from the same group passed in.
        final PointEvaluator assetPosition = m_asset.getEvaluator(group);
        return new AccessEvaluator()
        {
            @Override
            public AccessClassification evaluateIgnoringAvailability(JulianDate time)
            {
                // A distance equal to the range still counts as access.
                return margin(time) >= 0.0 ? AccessClassification.ACCESS_EXISTS : AccessClassification.NO_ACCESS;
            }

            @Override
            public AccessQueryResult evaluate(TimeIntervalCollection consideredIntervals, ITrackCalculationProgress progress)
            {
                AccessQueryResult result = new AccessQueryResult();
                for (TimeInterval interval : consideredIntervals)
                {
                    JulianDate start = interval.getStart();
                    // Samples fall at 10, 20, ... seconds, with the last clamped to this length;
                    // for 25 s they are 10, 20 and 25.
                    double length = start.secondsDifference(interval.getStop());
                    // accessStart is non-null exactly while the sample at previous satisfies the
                    // range, so it is set whenever a falling crossing closes an interval.
                    JulianDate accessStart = margin(start) >= 0.0 ? start : null;
                    double previous = 0.0;
                    for (double t = Math.min(Step, length); ; t = Math.min(t + Step, length))
                    {
                        // Both ends of the step are evaluated on every pass.
                        boolean before = margin(at(start, previous)) >= 0.0;
                        boolean after = margin(at(start, t)) >= 0.0;
                        if (before != after)
                        {
                            // crossing returns the satisfied end of the bracket, so each recorded
                            // time has access and lies within a microsecond of the change.
                            JulianDate crossing = at(start, crossing(start, previous, t, before));
                            if (after)
                            {
                                accessStart = crossing;
                            }
                            else
                            {
                                result.getSatisfactionIntervals().add(new TimeInterval(accessStart, crossing));
                                accessStart = null;
                            }
                        }
                        previous = t;
                        // The loop stops after the clamped last sample. A zero-length interval
                        // runs one pass with t = 0 and finds no change.
                        if (t >= length)
                        {
                            break;
                        }
                    }
                    // Access still holding at the last sample runs to the interval's stop.
                    if (accessStart != null)
                    {
                        result.getSatisfactionIntervals().add(new TimeInterval(accessStart, interval.getStop()));
                    }
                }
                // Intersecting with the considered intervals keeps every reported interval inside
                // them and ends it at their bounds.
                TimeIntervalCollection clipped = result.getSatisfactionIntervals().intersect(consideredIntervals);
                result.getSatisfactionIntervals().clear();
                result.getSatisfactionIntervals().add(clipped);
                return result;
            }

            private double crossing(JulianDate start, double low, double high, boolean lowSatisfied)
            {
                // Each pass halves the bracket until it is at most a microsecond wide; a 10 s step
                // takes 24 passes, since 10 / 2^24 is about 6e-7.
                while (high - low > 1e-6)
                {
                    double middle = 0.5 * (low + high);
                    // The end whose state matches the middle's moves to the middle, which keeps
                    // low and high on opposite sides of the change.
                    if ((margin(at(start, middle)) >= 0.0) == lowSatisfied)
                    {
                        low = middle;
                    }
                    else
                    {
                        high = middle;
                    }
                }
                return lowSatisfied ? low : high;
            }

            private double margin(JulianDate time)
            {
                // In metres: positive inside the range, zero at it, negative beyond it.
                return m_maximumRange - assetPosition.evaluate(time).subtract(observerPosition.evaluate(time)).getMagnitude();
            }
        };
    }

    private static JulianDate at(JulianDate start, double seconds)
    {
        return start.add(new Duration(0, seconds));
    }

    /**
     * Sampling interval, in seconds.
     */
    private static final double Step = 10.0;

    private final Point m_asset;
    private final double m_maximumRange;
}
