/*
 * Starts the real main window through AzElGUI.main and drives it from the test thread. Menu items
 * and buttons are clicked later on the event thread, windows are found by polling, and private
 * AzElGUI fields are read by reflection on the event thread. Each test begins with an empty
 * azelreader preferences tree and dde.root pointing into a temporary folder, and ends by releasing
 * tracking and disposing every window. The tests cover restoring settings, the number display, the
 * checks in each configuration dialog, three sources driving the display, and a source that fails
 * to start.
 */
package com.lanlabex.ghtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.lanlabex.event.RotorCommandEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, driven through AzElGUI's menus and buttons as a user drives them. The
 * rotors are the program's own TestRotors (its TESTMODE switch); the DDE sources read the
 * stand-in's folder.
 */
class AzElGUITest {

    /**
     * A fresh folder for each test. azel.dat and the dde tree are written under it.
     */
    @TempDir
    Path dir;

    private AzElGUI gui;
    private JToggleButton track;

    @BeforeEach
    void start() throws Exception {
        // removeNode drops the whole subtree, including predictdialog and customdde, so no test
        // sees settings saved by another.
        Preferences.userRoot().node("/com/lanlabex/azelreader").removeNode();
        // Set before the program starts, so the DDE sources look under this test's folder.
        System.setProperty("dde.root", dir.resolve("dde").toString());
        gui = startProgram();
    }

    @AfterEach
    void close() throws Exception {
        edt(() -> {
            // Clicking the selected toggle releases tracking before the windows are disposed.
            if (track.isSelected()) {
                track.doClick();
            }
            // Disposes every window, dialogs included, so the next test starts with none showing.
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    private AzElGUI startProgram() throws Exception {
        // The frame is found by polling because it may appear after main returns.
        AzElGUI.main(new String[0]);
        AzElGUI started = showing(AzElGUI.class, w -> true);
        // The first toggle button in the frame is taken as the track button.
        track = find(started, JToggleButton.class, b -> true);
        return started;
    }

    private static <T> T edt(Callable<T> work) {
        // invokeAndWait runs the Callable on the event thread, and get returns its value. Checked
        // failures are rethrown unchecked so tests can pass lambdas.
        FutureTask<T> task = new FutureTask<>(work);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    private static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    private void click(String menuItem) {
        click(item(gui.getJMenuBar(), menuItem));
    }

    private static JMenuItem item(MenuElement parent, String text) {
        // Depth-first through menus and submenus. The first item whose text matches exactly wins,
        // and the result is null when none does.
        for (MenuElement element : parent.getSubElements()) {
            if (element instanceof JMenuItem menuItem && text.equals(menuItem.getText())) {
                return menuItem;
            }
            JMenuItem found = item(element, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for about ten seconds before failing.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> match) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && match.test((T) component)) {
                return (T) component;
            }
            if (component instanceof Container inner) {
                T found = find(inner, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <W extends Window> W showing(Class<W> type, Predicate<W> match) throws InterruptedException {
        // The one-element array lets the lambda hand back the window it found.
        Window[] found = new Window[1];
        until(() -> {
            for (Window window : Window.getWindows()) {
                // isShowing skips windows that exist but are hidden or disposed.
                if (type.isInstance(window) && window.isShowing() && match.test((W) window)) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        });
        return (W) found[0];
    }

    /** The showing dialog that holds a component of the given type. */
    private static JDialog dialogWith(Class<? extends Component> type) throws InterruptedException {
        return showing(JDialog.class, d -> find(d, type, c -> true) != null);
    }

    /** Waits for a message dialog, presses its button and returns its message. */
    private static String answer() throws InterruptedException {
        JDialog dialog = dialogWith(JOptionPane.class);
        String message = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
        // A message dialog has a single button, so the first button found closes it.
        click(find(dialog, AbstractButton.class, b -> true));
        // Waits until the dialog closes, so the next lookup cannot find the same dialog again.
        until(() -> !dialog.isShowing());
        return message;
    }

    private static void press(Container container, String text) {
        // Matches the exact button label, such as "OK" or "Choose...".
        click(find(container, AbstractButton.class, b -> text.equals(b.getText())));
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the tests read and set private fields of AzElGUI and
        // RotorConfigDialog.
        field.setAccessible(true);
        return field;
    }

    private Object field(String name) {
        // Read on the event thread, so the value matches what Swing code last set.
        return edt(() -> field(AzElGUI.class, name).get(gui));
    }

    private String text(String name) {
        Object component = field(name);
        // Accepts a JLabel or a JTextField. Any other type fails the cast.
        return edt(() -> component instanceof JLabel label ? label.getText() : ((JTextField) component).getText());
    }

    /**
     * An elevation TestRotor and no azimuth rotor; the Source item then reopens the ports. A
     * TestRotor takes the commands for both axes, and the elevation comes last.
     */
    private void testRotor(String source) throws Exception {
        edt(() -> {
            field(AzElGUI.class, "azPortString").set(gui, "NONE");
            field(AzElGUI.class, "elPortString").set(gui, "test");
            // All three fields are set in one event-thread task, so the Source click sees them
            // together.
            field(AzElGUI.class, "TESTMODE").setBoolean(gui, true);
            return null;
        });
        click(source);
        // Waits until reopening the ports has put a TestRotor in elRotor.
        until(() -> field("elRotor") instanceof TestRotor);
    }

    private void until(String field, String expected) throws InterruptedException {
        // Polls the named label or field until its text matches exactly, e.g. "030.0".
        until(() -> expected.equals(text(field)));
    }

    @Test
    void startRestoresTheSavedSourceAndDisplay() throws Exception {
        // These two choices are what saveSettings must keep across the restart below.
        click("Predict (UDP)");
        click("Integer: 000");
        edt(() -> {
            // Saved and disposed on the event thread before a second main call builds a new window
            // from the preferences.
            gui.saveSettings();
            gui.dispose();
            return null;
        });
        gui = startProgram();
        assertTrue(edt(() -> item(gui.getJMenuBar(), "Predict (UDP)").isSelected()));
        assertTrue(edt(() -> item(gui.getJMenuBar(), "Integer: 000").isSelected()));
    }

    @Test
    void displayShowsIntegerOrTenths() throws Exception {
        // Orbitron only serves as the Source click that reopens the ports. Tracking is not
        // started.
        testRotor("Orbitron");
        TestRotor el = (TestRotor) field("elRotor");
        click("Integer: 000");
        edt(() -> {
            // In the integer format, 7.36 rounds to 7 and is padded to three digits: "007".
            el.rotorCommandOccurred(new RotorCommandEvent(this, "el", 7.36));
            return null;
        });
        assertEquals("007", text("elTextField"));
        click("Decimal: 000.0");
        edt(() -> {
            // A position query makes the rotor report 7.36 again, now shown to one decimal as
            // "007.4".
            el.queryPosition();
            return null;
        });
        assertEquals("007.4", text("elTextField"));
    }

    @Test
    void rotorConfigurationRefusesOnePortForBothAxes() throws Exception {
        click("Rotor Configuration");
        JDialog dialog = dialogWith(JComboBox.class);
        edt(() -> {
            for (String axis : new String[] {"azComboBox", "elComboBox"}) {
                // The same new port is added to and selected on both axes.
                JComboBox<String> ports = (JComboBox<String>) field(RotorConfigDialog.class, axis).get(dialog);
                ports.addItem("/dev/ttyS9");
                ports.setSelectedItem("/dev/ttyS9");
            }
            return null;
        });
        press(dialog, "OK");
        assertEquals("Rotors cannot be on the same port.", answer());
        // The refused OK leaves the dialog open, and Cancel then closes it.
        assertTrue(dialog.isShowing());
        press(dialog, "Cancel");
        until(() -> !dialog.isShowing());
    }

    @Test
    void wsjtConfigurationPicksABodyFromTheFile() throws Exception {
        // Two comma-separated records, each ending in a body name. The list later holds both.
        File file = Files.writeString(dir.resolve("azel.dat"), "12:00,150.0,30.0,Moon\n12:00,200.0,-3.0,Sun\n").toFile();
        click("WSJT Configuration");
        // The default file (a Windows path) is not on this machine.
        assertTrue(answer().startsWith("File not found."));
        JDialog dialog = dialogWith(JList.class);
        press(dialog, "OK");
        // With no body chosen, OK is refused with this message.
        assertEquals("You must select a body to track.", answer());

        press(dialog, "Choose...");
        JFileChooser chooser = find(dialogWith(JFileChooser.class), JFileChooser.class, c -> true);
        edt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button were pressed.
            chooser.approveSelection();
            return null;
        });
        // The list fills after the file is read, so its size is polled.
        until(() -> find(dialog, JList.class, l -> true).getModel().getSize() == 2);
        edt(() -> {
            find(dialog, JList.class, l -> true).setSelectedValue("Sun", true);
            return null;
        });
        press(dialog, "OK");
        // Choosing Sun and pressing OK makes the main window show Sun as the body.
        until("bodyLabel", "Sun");
    }

    @Test
    void predictSettingsRefuseABadPortAndKeepGoodValues() throws Exception {
        click("Predict settings...");
        JDialog dialog = dialogWith(JTextField.class);
        JTextField address = find(dialog, JTextField.class, f -> true);
        // Fields are told apart by order and identity: the first is the address, the next the
        // port, and the last the satellite, as the dialog lays them out.
        JTextField port = find(dialog, JTextField.class, f -> f != address);
        JTextField satellite = find(dialog, JTextField.class, f -> f != address && f != port);
        edt(() -> {
            // "12x0" is not a number, so OK shows the port error and stores nothing.
            port.setText("12x0");
            return null;
        });
        press(dialog, "OK");
        assertEquals("Enter a number for the port.", answer());

        edt(() -> {
            // A literal address resolves without a name lookup, so this OK does not depend on a
            // name server.
            address.setText("127.0.0.1");
            port.setText("1300");
            satellite.setText("AO-7");
            return null;
        });
        press(dialog, "OK");
        until(() -> !dialog.isShowing());
        // start() cleared this node, so these values can only come from the accepted OK.
        Preferences node = Preferences.userRoot().node("/com/lanlabex/azelreader/predictdialog");
        assertEquals(1300, node.getInt("port", 0));
        assertEquals("AO-7", node.get("sat", ""));
    }

    @Test
    void customDDESourceTurnsTheRotor() throws Exception {
        // Builds dde/MyService/MyTopic/MyItem under the dde.root set in start(). The test expects
        // the Custom DDE source to read the item from this file.
        Path topic = Files.createDirectories(dir.resolve("dde").resolve("MyService").resolve("MyTopic"));
        Files.writeString(topic.resolve("MyItem"), "SNMoon AZ150.0 EL30.0");
        click("Custom DDE configuration");
        JDialog dialog = dialogWith(JTextField.class);
        edt(() -> {
            // After the cleared preferences all three fields start empty, so each search for an
            // empty field finds the next one in turn: service, topic, item.
            find(dialog, JTextField.class, f -> true).setText("MyService");
            find(dialog, JTextField.class, f -> f.getText().isEmpty()).setText("MyTopic");
            find(dialog, JTextField.class, f -> f.getText().isEmpty()).setText("MyItem");
            return null;
        });
        press(dialog, "OK");
        until(() -> !dialog.isShowing());

        // The rotor is set up after OK, so the confirmed values are in place when tracking starts.
        testRotor("Custom DDE");
        click(track);
        // EL30.0 in the item appears as "030.0" in the default display.
        until("elTextField", "030.0");
        until("bodyLabel", "Moon");
    }

    @Test
    void macDopplerSourceTurnsTheRotor() throws Exception {
        testRotor("MacDoppler (UDP)");
        click(track);
        byte[] report = "[AzEl Rotor Report:Azimuth:150.0, Elevation:10.2, Name:Moon]".getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            // The report is sent again on each poll, since a datagram sent before the source is
            // listening is lost. Polling stops once "010.2" appears.
            until(() -> {
                try {
                    socket.send(new DatagramPacket(report, report.length, InetAddress.getLoopbackAddress(), 9932));
                } catch (java.io.IOException ex) {
                    throw new RuntimeException(ex);
                }
                return "010.2".equals(text("elTextField"));
            });
        }
    }

    @Test
    void aSourceThatFailsToStartReleasesTheTrackButton() throws Exception {
        click("Satscape");
        click(track);
        // Starting tracking with Satscape fails here and shows this error.
        assertTrue(answer().startsWith("Error reading from Satscape."));
        // Once the message is closed, the toggle must be released and its label reset.
        until(() -> !track.isSelected());
        assertEquals("Press to start tracking", edt(track::getText));
    }
}
