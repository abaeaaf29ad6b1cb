/*
 * Checks the listener sets of RotorCommandController and RotorEventController under a repeated
 * remove-then-add pattern and under concurrent change. The first test runs the restart sequence
 * twice, including removals of null, of a never-added lambda and of a listener not yet added. It
 * expects each event to be delivered once, and not at all after removal. The second test fires
 * 20000 action events while another thread keeps adding and removing a listener, and passes if no
 * exception escapes.
 */
package com.lanlabex.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * AzElGUI removes every listener, null ones included, and adds them again at each start of
 * tracking, while serial, UDP and timer threads fire events.
 */
class ListenerRegistrationTest {

    @Test
    void restartingTrackingDeliversEachEventOnce() {
        RotorCommandController controller = new RotorCommandController();
        RotorEventController rotor = new RotorEventController();
        List<String> received = new ArrayList<>();
        // Both lambdas append to one list, so its order shows delivery order. The heading prints
        // as a double, so 10 becomes "10.0".
        RotorCommandListener azRotor = e -> received.add("command " + e.getHeading());
        RotorEventListener tracker = e -> received.add("position " + e.getHeading());

        for (int start = 0; start < 2; start++) {
            controller.removeRotorCommandListener(azRotor);
            controller.removeRotorCommandListener(null);
            controller.removeRotorQueryListener(null);
            // A new lambda on each pass was never registered, so removing it must do nothing.
            controller.removeActionListener(e -> { });
            // The second pass adds the same instances again. The sets keep one of each, which is
            // why the list below holds one entry per event.
            controller.addRotorCommandListener(azRotor);
            rotor.addRotorEventListener(tracker);
        }
        controller.fireRotorCommandEvent(new RotorCommandEvent(this, "az", 10));
        rotor.fireRotorEvent(new RotorEvent(this, 20, RotorEvent.STATUS_OK, 0));
        assertEquals(List.of("command 10.0", "position 20.0"), received);

        controller.removeRotorCommandListener(azRotor);
        rotor.removeRotorEventListener(tracker);
        controller.fireRotorCommandEvent(new RotorCommandEvent(this, "az", 10));
        rotor.fireRotorEvent(new RotorEvent(this, 20, RotorEvent.STATUS_OK, 0));
        // The size is still 2 after removal, so neither listener was called again.
        assertEquals(2, received.size());
    }

    @Test
    void listenersChangeWhileEventsAreFired() throws Exception {
        RotorCommandController controller = new RotorCommandController();
        for (int i = 0; i < 10; i++) {
            // With ten listeners, each fire loops over several entries while the other thread
            // changes the set.
            controller.addActionListener(e -> { });
        }
        AtomicBoolean running = new AtomicBoolean(true);
        Thread other = new Thread(() -> {
            while (running.get()) {
                java.awt.event.ActionListener l = e -> { };
                controller.addActionListener(l);
                controller.removeActionListener(l);
            }
        });
        other.start();
        try {
            for (int i = 0; i < 20000; i++) {
                controller.fireActionEvent(new ActionEvent(this, 1, "read"));
            }
        } finally {
            // Stopping the loop and joining run even when a fire throws, so the second thread
            // never outlives the test.
            running.set(false);
            other.join();
        }
    }
}
