/*
 * Tests the heading filter of AzElRotorCommandController by calling processNewHeadings directly
 * and recording the rotor commands and action commands it fires. Each test starts with 2 degree
 * tolerances, an elevation window of 0 to 90, and last headings of azimuth 100 and elevation 20.
 * It then checks which axes move for one report: within and outside tolerance, azimuth past 360,
 * below the minimum with and without parking, above the maximum, below the horizon, and forced
 * parking.
 */
package com.lanlabex.ghtracker.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AzElRotorCommandControllerTest {

    /**
     * Held by the AzElRotorCommandController type, so the tests use only that class's methods.
     */
    private final AzElRotorCommandController controller = new MacDopplerConnection();
    private final List<String> commands = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();

    @BeforeEach
    void join() {
        controller.addRotorCommandListener(e -> commands.add(e.getRotor() + " " + e.getHeading()));
        controller.addActionListener(e -> actions.add(e.getActionCommand()));
        controller.setAzTolerance(2);
        controller.setElTolerance(2);
        controller.setDegreesBelowHorizon(0);
        controller.setDegreesAboveHorizon(90);
        // Setting the last headings directly gives every test the same starting point.
        controller.lastAz = 100;
        controller.lastEl = 20;
    }

    @Test
    void eachAxisMovesOnlyOutsideItsTolerance() {
        // Azimuth 101 is 1 degree from 100, inside the tolerance, while elevation 25 is 5 away, so
        // the first report moves only elevation. The second report moves only azimuth.
        controller.processNewHeadings(101, 25);
        controller.processNewHeadings(110, 21);
        assertEquals(List.of("el 25.0", "az 110.0"), commands);
    }

    @Test
    void azimuthWrapsPast360() {
        // 365 is sent as 5. Elevation 20 equals the last value, so it does not move.
        controller.processNewHeadings(365, 20);
        assertEquals(List.of("az 5.0"), commands);
    }

    @Test
    void belowMinimumElevationHoldsOrParks() {
        controller.setDegreesBelowHorizon(5);
        // Elevation 3 is under the 5 degree minimum, so nothing is commanded. Only the three
        // status actions fire, in this order.
        controller.processNewHeadings(200, 3);
        assertEquals(List.of(), commands);
        assertEquals(List.of("out of elevation range", "below threshold", "above horizon"), actions);

        controller.setParkBelowMin(true);
        controller.setParkAz(180);
        controller.setParkEl(0);
        // With parking on, the same report sends the park azimuth and then the park elevation.
        controller.processNewHeadings(200, 3);
        assertEquals(List.of("az 180.0", "el 0.0"), commands);
    }

    @Test
    void aboveMaximumElevationMovesOnlyAzimuth() {
        controller.setDegreesAboveHorizon(60);
        // 70 is above the 60 maximum, so elevation holds while azimuth still moves to 150.
        controller.processNewHeadings(150, 70);
        assertEquals(List.of("az 150.0"), commands);
        assertTrue(actions.contains("out of elevation range"));
    }

    @Test
    void belowHorizonBringsElevationDownToZero() {
        controller.setDegreesBelowHorizon(-10);
        // A minimum of -10 lets -5 through, but the elevation is commanded as 0 and "below
        // horizon" is reported.
        controller.processNewHeadings(100, -5);
        assertEquals(List.of("el 0.0"), commands);
        assertTrue(actions.contains("below horizon"));
    }

    @Test
    void forceParkIgnoresTheReport() {
        controller.setParkAz(90);
        controller.setParkEl(10);
        controller.setForcePark(true);
        // Forced parking sends the park headings whatever the report says.
        controller.processNewHeadings(250, 45);
        assertEquals(List.of("az 90.0", "el 10.0"), commands);
    }
}
