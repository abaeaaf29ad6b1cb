/*
 * Checks that DefaultSerialRotor chooses its command forms from the first position reply. A
 * decimal reply selects decimal headings queried with BI2, and a whole-degree reply selects
 * AP2ddd;AM2; with AI2 queries. Before any reply, queries probe with BI2 and turn commands send
 * nothing. JUnit makes a new instance for each test, so every test starts with a fresh rotor named
 * az whose position and register events are recorded as text.
 */
package com.lanlabex.rotor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorQueryEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.comm.SerialPortEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultSerialRotorTest {

    private final DefaultSerialRotor rotor = new DefaultSerialRotor();
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void attach() {
        rotor.setName("az");
        rotor.outputStream = sent;
        rotor.addRotorEventListener(e -> events.add("pos " + e.getHeading()));
        rotor.addEEUpdateListener(e -> events.add("reg " + e.getRegister() + "=" + e.getValue()));
    }

    /**
     * Replaces the input stream and signals DATA_AVAILABLE, so the rotor reads these bytes as one
     * arrival.
     */
    private void receive(String bytes) {
        rotor.inputStream = new ByteArrayInputStream(bytes.getBytes(StandardCharsets.ISO_8859_1));
        rotor.serialEvent(new SerialPortEvent(rotor, SerialPortEvent.DATA_AVAILABLE));
    }

    /**
     * Resets the buffer after reading it, so each assertion sees only the bytes written since the
     * previous one.
     */
    private String sent() {
        String s = sent.toString(StandardCharsets.ISO_8859_1);
        sent.reset();
        return s;
    }

    private void command(String name, double heading) {
        rotor.rotorCommandOccurred(new RotorCommandEvent(this, name, heading));
    }

    @Test
    void decimalReplyMeansRT21() {
        receive("123.4;");
        assertEquals(List.of("pos 123.4"), events);
        Locale locale = Locale.getDefault();
        // The German locale would format 7.5 as 7,5; the expected AP2007.5 shows the dot is kept.
        Locale.setDefault(Locale.GERMANY);
        try {
            command("az", 7.5);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("AP2007.5\r;", sent());
        rotor.rotorQueryOccurred(new RotorQueryEvent(this, "az"));
        assertEquals("BI2;", sent());
    }

    @Test
    void plainReplyMeansRT20() {
        receive("045;");
        assertEquals(List.of("pos 45.0"), events);
        // With whole degrees, 7.4 is sent as 007.
        command("az", 7.4);
        assertEquals("AP2007;AM2;", sent());
        rotor.rotorQueryOccurred(new RotorQueryEvent(this, "az"));
        assertEquals("AI2;", sent());
    }

    @Test
    void threeProbesBeforeAI2() throws Exception {
        // With no reply, the first three queries probe with BI2 and the fourth falls back to AI2.
        for (int i = 0; i < 4; i++) {
            rotor.queryPosition();
        }
        assertEquals("BI2;BI2;BI2;AI2;", sent());
    }

    @Test
    void turnsOnlyOnRT21AndOnlyForItsName() {
        // Before any reply the rotor type is unknown, so the turn sends nothing. After the decimal
        // reply, CW sends AB0; and CCW sends AA0;.
        command("az", RotorCommandEvent.TURN_CW);
        assertEquals("", sent());
        receive("100.0;");
        command("az", RotorCommandEvent.TURN_CW);
        command("az", RotorCommandEvent.TURN_CCW);
        assertEquals("AB0;AA0;", sent());
        // Commands, turns and queries for el are ignored by a rotor named az.
        command("el", 45);
        command("el", RotorCommandEvent.TURN_CW);
        rotor.rotorQueryOccurred(new RotorQueryEvent(this, "el"));
        assertEquals("", sent());
    }

    @Test
    void repliesAreParsedOneByOne() {
        // Each call is a separate arrival. Only the register reply, G with 200, and the valid
        // decimal reply produce events; the ACK forms and 12x.4 produce none.
        receive("G\001200;");
        receive("\006;");
        receive("\006xx;");
        receive("12x.4;");
        receive("123.4;");
        assertEquals(List.of("reg G=200", "pos 123.4"), events);
    }
}
