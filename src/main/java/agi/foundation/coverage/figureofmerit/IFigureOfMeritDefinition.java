package agi.foundation.coverage.figureofmerit;

import agi.foundation.IServiceProvider;
import agi.foundation.coverage.CoverageData;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.ValueDefinition;

import javax.annotation.Nonnull;

/**
 * Defines a figure of merit of coverage as a scalar. Callers supply their own definitions.
 */
public interface IFigureOfMeritDefinition
{
    /**
     * Gets the scalar that computes the figure of merit.
     * @param coverageData The coverage data of the grid point, read when the scalar is evaluated.
     * @param coverageObject The object whose coverage it is, such as the grid point's platform.
     * @return The scalar.
     */
    @Nonnull
    Scalar getScalarFigureOfMerit(@Nonnull ValueDefinition<CoverageData> coverageData, IServiceProvider coverageObject);
}
