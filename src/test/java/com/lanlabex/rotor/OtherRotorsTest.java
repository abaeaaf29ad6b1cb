/*
 * FixedRotor must report its fixed heading on its own within 3 seconds and answer any query
 * whatever the name. ClonedRotor must pass commands for the model's name, or for its own name, on
 * to its model and report the result as itself with STATUS_CLONE.
 */
package com.lanlabex.rotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.event.RotorStopEvent;
import com.lanlabex.ghtracker.TestRotor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class OtherRotorsTest {

    @Test
    void fixedRotorReportsItsHeadingByItselfAndOnQueries() throws Exception {
        FixedRotor rotor = new FixedRotor(42.0);
        LinkedBlockingQueue<RotorEvent> events = new LinkedBlockingQueue<>();
        rotor.addRotorEventListener(events::add);
        try {
            // The first report comes without any query, so the queue is polled with a timeout;
            // closeConnection in finally runs even if an assertion fails.
            RotorEvent polled = events.poll(3, TimeUnit.SECONDS);
            assertEquals(42.0, polled.getHeading());
            assertEquals(RotorEvent.STATUS_FIXED, polled.getStatus());
            events.clear();
            // The query name matches no rotor, yet an answer is still expected.
            rotor.rotorQueryOccurred(new RotorQueryEvent(this, "anything"));
            assertEquals(42.0, events.poll(1, TimeUnit.SECONDS).getHeading());
        } finally {
            rotor.closeConnection();
        }
    }

    @Test
    void clonedRotorPassesCommandsToItsModelAndReportsAsItself() {
        TestRotor model = new TestRotor();
        model.setName("az");
        ClonedRotor clone = new ClonedRotor("az2", model);
        List<RotorEvent> events = new CopyOnWriteArrayList<>();
        clone.addRotorEventListener(events::add);

        // The query uses the clone's name; the answer is the model's heading before any command,
        // 999.9.
        clone.rotorQueryOccurred(new RotorQueryEvent(this, "az2"));
        assertEquals(999.9, events.get(0).getHeading());
        // Addressed to the model's name az, yet the last event must still have the clone as its
        // source.
        clone.rotorCommandOccurred(new RotorCommandEvent(this, "az", 120.0));
        RotorEvent last = events.get(events.size() - 1);
        assertEquals(120.0, last.getHeading());
        assertEquals(RotorEvent.STATUS_CLONE, last.getStatus());
        assertTrue(last.getSource() == clone);

        DefaultSerialRotor serial = new DefaultSerialRotor();
        serial.setName("el");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        serial.outputStream = sent;
        ClonedRotor el2 = new ClonedRotor("el2", serial);
        // Addressed to el2, this reaches the serial rotor named el: the command gives AP2045;AM2;
        // and the stop event adds a lone ;.
        el2.rotorCommandOccurred(new RotorCommandEvent(this, "el2", 45.0));
        el2.rotorStopEventOccurred(new RotorStopEvent(this, "el2"));
        assertEquals("AP2045;AM2;;", sent.toString(StandardCharsets.ISO_8859_1));
    }
}
