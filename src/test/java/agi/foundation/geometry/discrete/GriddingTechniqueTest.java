/*
 * Checks three coverage gridding techniques that each turn a Bounds into an ordered list of
 * values: a fixed spacing, a fixed number of points, and a caller's own collection. Each test
 * builds a technique, calls grid with a bounds and a cyclic flag, and compares the list with
 * assertValues. Setup turns the test license on before every test, because construction is refused
 * while it is off.
 */
package agi.foundation.geometry.discrete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Bounds;
import agi.foundation.TestLicense;
import agi.foundation.compatibility.ArgumentException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GriddingTechniqueTest
{
    @BeforeEach
    void license()
    {
        // Runs before every test, so the one test that switches licensing off does not leave it
        // off for the others.
        TestLicense.setLicensed(true);
    }

    private static void assertValues(List<Double> actual, double... expected)
    {
        // The size is checked first so that get(i) below cannot run past the list, and the whole
        // list goes into the failure message.
        assertEquals(expected.length, actual.size(), actual.toString());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], actual.get(i), 1e-12, actual.toString());
        }
    }

    @Test
    void licenceCheckRefusesWhileUnlicensed()
    {
        TestLicense.setLicensed(false);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new SpecifiedNumberOfPointsCoverageGriddingTechnique(3));
        assertEquals("The Spatial library is not licensed.", e.getMessage());
    }

    @Test
    void specifiedResolution()
    {
        SpecifiedResolutionCoverageGriddingTechnique fromLower = new SpecifiedResolutionCoverageGriddingTechnique(1.0);
        // Steps of 1 from the lower bound give 0..3, and the upper bound 3.5 is added as a last,
        // shorter step.
        assertValues(fromLower.grid(new Bounds(0.0, 3.5), false), 0, 1, 2, 3, 3.5);

        SpecifiedResolutionCoverageGriddingTechnique fromStart = new SpecifiedResolutionCoverageGriddingTechnique(1.0, 2.5, true);
        // The grid passes through 2.5 and is stepped both ways (1.5, 0.5 and 3.5, 4.5); then both
        // bounds, 0 and 5, are added at the ends.
        assertValues(fromStart.grid(new Bounds(0.0, 5.0), false), 0, 0.5, 1.5, 2.5, 3.5, 4.5, 5);

        // A cyclic full turn leaves out the upper bound, which is the lower bound's angle.
        SpecifiedResolutionCoverageGriddingTechnique quarter = new SpecifiedResolutionCoverageGriddingTechnique(Math.PI / 2);
        assertValues(quarter.grid(new Bounds(0.0, 2 * Math.PI), true), 0, Math.PI / 2, Math.PI, 3 * Math.PI / 2);
        // Without the cyclic flag the same bounds keep 2π as a fifth value.
        assertValues(quarter.grid(new Bounds(0.0, 2 * Math.PI), false), 0, Math.PI / 2, Math.PI, 3 * Math.PI / 2, 2 * Math.PI);

        SpecifiedResolutionCoverageGriddingTechnique inner = new SpecifiedResolutionCoverageGriddingTechnique(1.0, null, false, true);
        // Steps 0, 1, 2 and then the bound 2.5 as the final partial step.
        assertValues(inner.grid(new Bounds(0.0, 2.5), false), 0, 1, 2, 2.5);
    }

    @Test
    void specifiedNumberOfPoints()
    {
        SpecifiedNumberOfPointsCoverageGriddingTechnique five = new SpecifiedNumberOfPointsCoverageGriddingTechnique(5);
        // Five points over 0..10 are spaced 10 / (5 − 1) = 2.5, and both ends are included.
        assertValues(five.grid(new Bounds(0.0, 10.0), false), 0, 2.5, 5, 7.5, 10);

        SpecifiedNumberOfPointsCoverageGriddingTechnique four = new SpecifiedNumberOfPointsCoverageGriddingTechnique(4);
        // A cyclic full turn is split into 2π / 4 and the end equal to the start is dropped, while
        // a cyclic half turn keeps π with spacing π / 3, so only a full turn loses its upper
        // bound.
        assertValues(four.grid(new Bounds(0.0, 2 * Math.PI), true), 0, Math.PI / 2, Math.PI, 3 * Math.PI / 2);
        assertValues(four.grid(new Bounds(0.0, Math.PI), true), 0, Math.PI / 3, 2 * Math.PI / 3, Math.PI);

        // A single point comes out as the lower bound, 2.
        assertValues(new SpecifiedNumberOfPointsCoverageGriddingTechnique(1).grid(new Bounds(2.0, 4.0), false), 2);
    }

    @Test
    void specifiedCollection()
    {
        SpecifiedCollectionCoverageGriddingTechnique technique =
                new SpecifiedCollectionCoverageGriddingTechnique(Arrays.asList(3.0, 1.0, 2.0));
        // The values are given out of order as 3, 1, 2 and come back sorted.
        assertValues(technique.grid(new Bounds(1.0, 3.0), false), 1, 2, 3);

        // The lower bound 1.5 is not among the given values, and grid throws.
        assertThrows(IllegalStateException.class, () -> technique.grid(new Bounds(1.5, 3.0), false));
    }

    @Test
    void errorPaths()
    {
        // A zero resolution and a zero count are both refused at construction.
        assertThrows(ArgumentException.class, () -> new SpecifiedResolutionCoverageGriddingTechnique(0.0));
        assertThrows(ArgumentException.class, () -> new SpecifiedNumberOfPointsCoverageGriddingTechnique(0));

        SpecifiedResolutionCoverageGriddingTechnique startOutside = new SpecifiedResolutionCoverageGriddingTechnique(1.0, 7.0, true);
        // A start of 7 lies outside 0..5; this is only found when grid runs, not when the
        // technique is built.
        assertThrows(IllegalStateException.class, () -> startOutside.grid(new Bounds(0.0, 5.0), false));

        // Zero-width bounds are refused by both techniques, with or without the cyclic flag.
        assertThrows(ArgumentException.class,
                () -> new SpecifiedResolutionCoverageGriddingTechnique(1.0).grid(new Bounds(2.0, 2.0), false));
        assertThrows(ArgumentException.class,
                () -> new SpecifiedNumberOfPointsCoverageGriddingTechnique(3).grid(new Bounds(2.0, 2.0), true));
    }
}
