package agi.foundation.coverage.figureofmerit;

import agi.foundation.Localization;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.threading.ThreadedCalculation;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeGenerator;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/** 
 Class for calculating and storing time-sampled values.
*/
public class TimeSampledValues
{
    /**
     * Parallel to m_times: the value at index i belongs to the sample time at index i, so both
     * lists must keep the same length and order.
     */
    private List<Double> m_data = new ArrayList<Double>();
    private List<JulianDate> m_times;

    /** 
     Construct a new time-sampled values series, using a regular sampling step size.
     
     @param consideredIntervals
     A collection of intervals to consider
     @param analysisInterval
     The analysis interval from which to sample
     @param stepSize
     The spacing between time samples
     
     Deprecated. This constructor is replaced by the static function TimeSampledValues.computeData
     for more convenience.
     This type or method is not intended to be used directly by our customers. It is an implementation detail subject to change at any time and likely breaking code.
    */
    @Deprecated
    @Internal
    public TimeSampledValues(
        @Nonnull TimeIntervalCollection consideredIntervals,
        @Nonnull TimeInterval analysisInterval,
        @Nonnull Duration stepSize)
    {
        // Only the analysis interval's start is used, as the origin of the regular steps. Samples
        // fall only inside the considered intervals.
        m_times = TimeGenerator.regularSamplingFromIntervals(
            consideredIntervals,
            analysisInterval.getStart(),
            stepSize);

        // Fill m_data with one zero per sample time so that values can be set by index.
        for (int i = 0; i < m_times.size(); ++i)
        {
            // Preallocation must finish before any setData call, because setData rejects indices
            // outside the current size instead of growing the list.
            m_data.add(0.0d);
        }
    }

    /** 
     Sets the data value for the specified sample time.
     
     @param sampleTime
     The specified sample time
     @param value
     The sample value at the specified sample time
     @return
     {@code true} if the specified sample time correctly specified a known, valid data value sample; otherwise, {@code false}.
     
     Deprecated. This method is designed to be used internally for constructing an instance of the TimeSampledValues class and should not be used externally to the class.
     This type or method is not intended to be used directly by our customers. It is an implementation detail subject to change at any time and likely breaking code.
    */
    @Deprecated
    @Internal
    public final boolean setData(@Nonnull JulianDate sampleTime, double value)
    {
        // The lookup needs an exact match among the sample times. Any other time gives index -1,
        // which the overload turns into false.
        return setData(m_times.indexOf(sampleTime), value);
    }

    /** 
     Sets the data value at the specified index.
     
     @param index
     The index at which to set the data value.
     @param value 
     The sample value at the specified sample time
     @return
     {@code true} if the specified index correctly specified a known, valid data value sample; otherwise, {@code false}.
     
     Deprecated. This method is designed to be used internally for constructing an instance of the TimeSampledValues class and should not be used externally to the class.
     This type or method is not intended to be used directly by our customers. It is an implementation detail subject to change at any time and likely breaking code.
    */
    @Deprecated
    @Internal
    public final boolean setData(int index, double value)
    {
        // An out-of-range index returns false and leaves the data unchanged, rather than throwing.
        if (index < 0 || index >= m_data.size())
        {
            return false;
        }

        m_data.set(index, value);
        return true;
    }

    /** 
     Computes the value of the supplied Scalar function for the intersection of ScenarioInterval and CoverageData object, sampling over the time period using the supplied interval collection and sample interval.
    
     @param coverageData
     An object supporting intervals.
     @param sampleInterval 
     An interval of time over which to evaluate the scalar.    
     @param samplingStepSize
     The step size used to sample the intervals with, starting at the beginning of the interval.
     @param function
     A function to evaluate at every sample time inside coverageData's satisfaction intervals intersected with sampleInterval.
     @return
     A TimeSampledValues object containing the value of the passed in function at evenly sampled times across the passed in sampleInterval.
    */
    public static TimeSampledValues computeData(
        @Nonnull CoverageData coverageData,
        @Nonnull TimeInterval sampleInterval,
        @Nonnull Duration samplingStepSize,
        Scalar function)
    {
        // Satisfaction intervals are clipped to the sample interval first, so the function is
        // evaluated only where coverage is satisfied inside that interval.
        return computeData(
            coverageData.getSatisfactionIntervals().intersect(sampleInterval),
            sampleInterval,
            samplingStepSize,
            function);
    }

    /** 
     Computes the value of the supplied Scalar function for the intersection of the intervals and a TimeInterval, sampling over the time period using the supplied interval collection and sample interval.
    
     @param intervals
     A collection of intervals to sample.
     @param sampleInterval
     An interval of time over which to compute.     
     @param samplingStepSize
     The step size used to sample the intervals with, starting at the beginning of the interval.
     @param function
     A function to evaluate at every sample time inside intervals intersected with sampleInterval.
     @return
     A TimeSampledValues object containing the value of the passed in function at evenly sampled times across the passed in sampleInterval.
    */
    public static TimeSampledValues computeData(
        @Nonnull TimeIntervalCollection intervals,
        @Nonnull TimeInterval sampleInterval,
        @Nonnull Duration samplingStepSize,
        @Nonnull final Scalar function)
    {
        // Construction fixes every sample time and zero-fills the data first. The list therefore
        // never changes size while the callbacks write into it.
        final TimeSampledValues result =
            new TimeSampledValues(intervals.intersect(sampleInterval), sampleInterval, samplingStepSize);

        // The evaluator from the scalar is handed to each callback as its state. Each index writes
        // only its own slot, so the stored order matches the sample times whatever order the
        // indices run in.
        ThreadedCalculation._for(0,
            result.m_times.size(),
            function.getEvaluator(),
            null, // optional parameter.
            new ThreadedCalculation.BodyCallback<ScalarEvaluator>()
            {
                @Override
                public void invoke(ScalarEvaluator state, int index)
                {
                    result.setData(
                        index,
                        state.evaluate(result.m_times.get(index)));
                }
            }
        );

        return result;
    }

    /** 
     Gets the data value at a specified point in time.
     
     @param sampleTime
     An analysis interval sample time.
     @return
     The data value
    */
    public final double getData(@Nonnull JulianDate sampleTime)
    {
        // Values exist only at exact sample times. A time between samples throws rather than being
        // interpolated.
        int index = m_times.indexOf(sampleTime);
        if (index < 0)
        {
            throw new IllegalStateException(Localization.getFigureOfMeritSampleTimeInvalid());
        }

        return m_data.get(index);
    }

    /** 
     Gets all the sampled data values.
     
     @return
     A list containing all sampled data values.
    */
    public final List<Double> getData()
    {
        // Returns the internal list itself, so changes made through it alter this object's data.
        return m_data;
    }

    /** 
     Gets the analysis interval sample times.
     
     @return
     A list containing all sampled analysis interval times.
    */
    public final List<JulianDate> getSampleTimes()
    {
        // Returns the internal list itself, which must stay index-aligned with the data list.
        return m_times;
    }

    /** 
     Finds the minimum of the sampled coverage fraction values in the analysis interval.
     
     @return
     Value representing the minimum coverage.
    */
    public final double computeMinimum()
    {
        // Empty data throws, so the sentinel below can never be returned for an empty series.
        if (m_data.size() == 0)
        {
            throw new IllegalStateException(Localization.getNoTimeSampledValues());
        }

        // NaN samples never compare less, so they are never chosen.
        double minimum = Double.MAX_VALUE;
        for (double sample : m_data)
        {
            if (sample < minimum)
            {
                minimum = sample;
            }
        }

        return minimum;
    }

    /** 
     Finds the maximum of the sampled coverage fraction values in the analysis interval.
     
     @return
     Value representing the maximum coverage.
    */
    public final double computeMaximum()
    {
        if (m_data.size() == 0)
        {
            throw new IllegalStateException(Localization.getNoTimeSampledValues());
        }

        // -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE is the smallest
        // positive one and would ignore all-negative data.
        double maximum = -Double.MAX_VALUE;

        for (double sample : m_data)
        {
            if (sample > maximum)
            {
                maximum = sample;
            }
        }

        return maximum;
    }
}
