/*
 * Tests each position source by joining it to two DefaultSerialRotor objects whose commands land
 * in in-memory buffers. Each test then feeds the source a report: a text file, an item file under
 * the folder named by dde.root, or a UDP datagram on loopback. It passes once both buffers end in
 * the expected heading commands. join gives every source the same settings and records its action
 * commands, until polls a condition, and the AfterEach stop depends on join having stored the
 * source in controller.
 */
package com.lanlabex.ghtracker.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.javaparts.dde.DDEException;
import com.lanlabex.rotor.DefaultSerialRotor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each source joined to two rotors as AzElGUI joins them; a report turns the rotors, whose
 * commands are read from their output streams.
 */
class SourcesTest {

    /**
     * Static so that the BeforeAll method can point dde.root at it before any test connects; the
     * DDE client builds every service and topic folder under this root.
     */
    @TempDir
    static Path dde;
    /**
     * A fresh folder for each test, used for the file-reading sources.
     */
    @TempDir
    Path dir;

    private final ByteArrayOutputStream azOut = new ByteArrayOutputStream();
    private final ByteArrayOutputStream elOut = new ByteArrayOutputStream();
    /**
     * The instance initializer of this anonymous subclass replaces the rotor's output stream, so
     * every command it writes can be read back from azOut.
     */
    private final DefaultSerialRotor az = new DefaultSerialRotor() {{ outputStream = azOut; }};
    private final DefaultSerialRotor el = new DefaultSerialRotor() {{ outputStream = elOut; }};
    /**
     * Listeners append to this list while the polling test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private AzElRotorCommandController controller;

    @BeforeAll
    static void ddeRoot() {
        System.setProperty("dde.root", dde.toString());
    }

    /**
     * Stops the source that join stored last; every test calls join at least once, so controller
     * is never null here.
     */
    @AfterEach
    void stop() throws Exception {
        controller.stop();
    }

    /**
     * Registering both rotors as command listeners is what lets a report turn them. The generic
     * return type lets a test call setFile or start on the source without a cast, and the last
     * source joined is the one stopped after the test.
     */
    private <T extends AzElRotorCommandController> T join(T c) {
        az.setName("az");
        el.setName("el");
        c.setUpdateInterval(1);
        c.setAzTolerance(1);
        c.setElTolerance(1);
        c.setDegreesAboveHorizon(90);
        c.setAzRotor(az);
        c.setElRotor(el);
        c.addRotorCommandListener(az);
        c.addRotorCommandListener(el);
        c.addActionListener(e -> actions.add(e.getActionCommand()));
        controller = c;
        return c;
    }

    /**
     * Tries up to 50 times with 100 ms between tries, about 5 seconds, before failing the test; it
     * returns at once if the condition already holds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /**
     * Only the end of each buffer is checked, so earlier commands don't count; %03d pads 30 to
     * 030, so the elevation buffer must end in AP2030;AM2;.
     */
    private boolean turnedTo(int azimuth, int elevation) {
        // No rotor answers here, so a later tick of the source may send the same command again.
        return azOut.toString(StandardCharsets.ISO_8859_1).endsWith(String.format("AP2%03d;AM2;", azimuth))
                && elOut.toString(StandardCharsets.ISO_8859_1).endsWith(String.format("AP2%03d;AM2;", elevation));
    }

    /**
     * The DDE client reads an item's value from this file and reports a change when the file's
     * time or length differs. The IOException is wrapped because this helper runs inside
     * BooleanSupplier lambdas, which cannot throw checked exceptions.
     */
    private static void item(String service, String topic, String item, String value) {
        try {
            Path folder = Files.createDirectories(dde.resolve(service).resolve(topic));
            Files.writeString(folder.resolve(item), value);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sends from a socket on a free port, so the receiver's reply port is the one it picks.
     */
    private static void send(int port, String datagram) throws IOException {
        byte[] data = datagram.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    @Test
    void wsjtFile() throws Exception {
        Path file = Files.writeString(dir.resolve("azel.dat"), "12:00,200.0,-3.0,Sun\n12:00,150.2,30.4,Moon\n");
        WSJTFileReader reader = join(new WSJTFileReader());
        reader.setFile(file.toFile());
        // The lowercase name is expected to select the Moon line, whose 150.2 and 30.4 come out as
        // 150 and 30 in the commands.
        reader.setTrackingBody("moon");
        reader.start();
        until(() -> turnedTo(150, 30));

        // a line that can't be parsed leaves no file open
        Files.writeString(file, "12:00,150.2\n");
        // Counts this process's open file descriptors through /proc/self/fd; with 20 reads of the
        // short line, leaking one descriptor per read would exceed the margin of 10.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // Calls the tick directly instead of waiting for the reader's timer.
            reader.timerActionPerformed(null);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    void moonskedFileAndItsReadError() throws Exception {
        Path file = Files.writeString(dir.resolve("azel.dat"), "12:00,150.0,30.0,Moon\n");
        MoonskedFileReader reader = join(new MoonskedFileReader());
        reader.setFile(file.toFile());
        reader.setTrackingBody("Moon");
        reader.start();
        // No wait here: the command is expected to have been written before start returns.
        assertTrue(turnedTo(150, 30));

        // Stopped first, so the joined reader does not go on reading the file that is about to be
        // made unparseable.
        reader.stop();
        Files.writeString(file, "no fields here\n");
        // Not joined, so no rotors are attached; only its action commands and its timer are
        // checked.
        MoonskedFileReader bad = new MoonskedFileReader();
        List<String> badActions = new ArrayList<>();
        bad.addActionListener(e -> badActions.add(e.getActionCommand()));
        bad.setFile(file.toFile());
        bad.start();
        assertEquals(List.of("read", "MoonSked read error"), badActions);
        assertTrue(!bad.timer.isRunning());
    }

    @Test
    void nova() throws Exception {
        // The empty item file makes the service and topic folder exist, which connect requires
        // before it will succeed.
        item("NFW32", "NFW_DATA", "NFW_SERVER", "");
        join(new NovaDDEConnection()).start();
        // The value is rewritten on every poll so that at least one write lands after advice has
        // started, since only a change of time or length after startAdvice is reported.
        until(() -> {
            item("NFW32", "NFW_DATA", "NFW_SERVER", "Moon AZ:150.0 EL:30.0");
            return turnedTo(150, 30);
        });
        assertEquals("Moon", controller.getTrackingBody());
    }

    @Test
    void satPC32() throws Exception {
        item("SatPC32", "SatPcDdeConv", "SatPcDdeItem", "");
        join(new SatPC32DDEConnection()).start();
        until(() -> {
            item("SatPC32", "SatPcDdeConv", "SatPcDdeItem", "SNISS AZ150.0 EL30.0");
            return turnedTo(150, 30);
        });
        // The body name is expected to be the text after the SN prefix, so SNISS gives ISS.
        assertEquals("ISS", controller.getTrackingBody());
    }

    @Test
    void f1ehn() throws Exception {
        item("Tracking", "EME_System_Data", "Tracking_Server", "");
        join(new F1EHNDDEConnection()).start();
        until(() -> {
            item("Tracking", "EME_System_Data", "Tracking_Server", "AZ:150.0 EL:30.0");
            return turnedTo(150, 30);
        });
    }

    @Test
    void wisp() throws Exception {
        // The value exists before start and is never rewritten, so the source must read it at
        // start rather than wait for a change.
        item("GSC", "Tracking", "General", "SNAO-7 AZ150.0 EL30.0");
        join(new WiSPDDEConnection()).start();
        until(() -> turnedTo(150, 30));
    }

    @Test
    void satscape() throws Exception {
        item("Satscape", "Tracking", "Tracking", "SNAO-7 AZ150.0 EL30.0");
        join(new SatscapeDDEConnection()).start();
        until(() -> turnedTo(150, 30));
    }

    @Test
    void orbitron() throws Exception {
        item("Orbitron", "Tracking", "TrackingData", "SNAO-7 AZ150.0 EL30.0");
        join(new OrbitronDDEConnection()).start();
        until(() -> turnedTo(150, 30));
    }

    @Test
    void customDDEAndAMissingService() throws Exception {
        CustomDDEConnection missing = join(new CustomDDEConnection("NoSuchService", "T", "I"));
        // connect throws DDEException when no NoSuchService/T folder exists, and start is expected
        // to pass it on.
        assertThrows(DDEException.class, missing::start);

        item("MyService", "MyTopic", "MyItem", "SNMoon AZ150.0 EL30.0");
        // This second join replaces controller, so the connection that started is the one stopped
        // after the test.
        join(new CustomDDEConnection("MyService", "MyTopic", "MyItem")).start();
        until(() -> turnedTo(150, 30));
    }

    @Test
    void predictServerOnThisHostAndBadReplies() throws Exception {
        // Bound to a free loopback port, with a 5 second timeout so that receive fails instead of
        // hanging if no request comes.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            // The connection is expected to read its address, port and body from this node of the
            // user's preferences; these values stay stored after the test.
            Preferences node = Preferences.userRoot().node("/com/lanlabex/azelreader/predictdialog");
            node.put("address", "127.0.0.1");
            node.putInt("port", server.getLocalPort());
            node.put("sat", "Moon");
            join(new PredictConnection()).setUpdateInterval(100);
            controller.start();
            DatagramPacket request = new DatagramPacket(new byte[256], 256);
            server.receive(request);
            // The body Moon is expected to be requested as GET_MOON.
            assertEquals("GET_MOON", new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII));

            // A one-line reply lacks the elevation and must give a read error. A two-line reply
            // must turn the rotors.
            send(request.getPort(), "150.0\n");
            until(() -> actions.contains("Predict read error"));
            send(request.getPort(), "150.0\n30.0\n");
            until(() -> turnedTo(150, 30));
            // Cleared so that the next wait can only be satisfied by the error from Huh?.
            actions.clear();
            send(request.getPort(), "Huh?");
            until(() -> actions.contains("Predict read error"));
        }
    }

    @Test
    void macDopplerSkipsAMalformedReport() throws Exception {
        join(new MacDopplerConnection()).start();
        // The azimuth 1x0.0 cannot be parsed; the later report must still be handled.
        send(9932, "[AzEl Rotor Report:Azimuth:1x0.0, Elevation:10.0, Name:Moon]");
        send(9932, "[AzEl Rotor Report:Azimuth:150.0, Elevation:30.0, Name:Moon]");
        until(() -> turnedTo(150, 30));
        assertEquals("Moon", controller.getTrackingBody());
    }
}
