/*
 * Checks the bytes DCURotor writes for queries, commands and settings, and the headings it reports
 * from replies, with in-memory streams standing in for the serial port.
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

import org.junit.jupiter.api.Test;

class DCURotorTest {

    @Test
    void queriesCommandsAndReports() {
        DCURotor rotor = new DCURotor();
        rotor.setName("el");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        rotor.outputStream = sent;
        List<Double> headings = new ArrayList<>();
        rotor.addRotorEventListener(e -> headings.add(e.getHeading()));

        // The query for el gives AI1;, the 33.2 command gives AP1033;AM1;, and the command for az
        // writes nothing because the name differs.
        rotor.rotorQueryOccurred(new RotorQueryEvent(this, "el"));
        rotor.rotorCommandOccurred(new RotorCommandEvent(this, "el", 33.2));
        rotor.rotorCommandOccurred(new RotorCommandEvent(this, "az", 10));
        assertEquals("AI1;AP1033;AM1;", sent.toString(StandardCharsets.ISO_8859_1));

        // The ACK message followed by xx yields no heading; both 123 and 045.5 are parsed, giving
        // 123.0 and 45.5.
        rotor.inputStream = new ByteArrayInputStream("\006xx;123;045.5;".getBytes(StandardCharsets.ISO_8859_1));
        rotor.serialEvent(new SerialPortEvent(rotor, SerialPortEvent.DATA_AVAILABLE));
        assertEquals(List.of(123.0, 45.5), headings);
    }

    @Test
    void settingsGoToTheirRegisters() {
        DCURotor rotor = new DCURotor();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        rotor.outputStream = sent;
        Locale locale = Locale.getDefault();
        // Under the German locale the decimal separator is a comma, yet 12.34 must be sent as
        // 012.3 with a dot; the finally block restores the locale for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            rotor.calibrate(12.34);
        } finally {
            Locale.setDefault(locale);
        }
        rotor.setVanity("K1ABC");
        assertEquals("AW1012.3;W22K1ABC;", sent.toString(StandardCharsets.ISO_8859_1));
    }
}
