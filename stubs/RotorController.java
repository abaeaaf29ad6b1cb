/*
 * Stand-in for a rotor controller (a device), not compiled into the program. It speaks the serial
 * protocol DefaultSerialRotor and DCURotor send, on the far end of a socat pty pair:
 *
 *   socat pty,raw,echo=0,link=/dev/ttyUSB7 pty,raw,echo=0,link=/tmp/rotor-az &
 *   java stubs/RotorController.java /tmp/rotor-az [--rt20] [start heading]
 *
 * Every message ends in ';'. Position queries BI2 (answered ddd.d; unless --rt20), AI2 and AI1
 * (answered ddd;); headings AP2ddd.d, AP2ddd, AP1ddd (AM1/AM2 match the controllers); AA0 and AB0
 * start a CCW or CW turn that moves the heading a step at each position query until the stop
 * command ';'; AW1ddd.d sets the current heading. W<reg><digit><value> keeps a register value and
 * is acknowledged with ACK ';'; R<reg>0 is answered <reg> SOH <value>; with the value last
 * written (0 before).
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RotorController {
    private static final double TURN_STEP = 5.0;

    private final boolean rt20;
    private final OutputStream out;
    private final Map<Character, String> registers = new HashMap<>();
    private double heading;
    private int turning; // -1 CCW, 0 stopped, 1 CW

    RotorController(boolean rt20, double heading, OutputStream out) {
        this.rt20 = rt20;
        this.heading = heading;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/RotorController.java PTY [--rt20] [start heading]");
            System.exit(2);
        }
        boolean rt20 = false;
        double heading = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--rt20")) {
                rt20 = true;
            } else {
                heading = Double.parseDouble(args[i]);
            }
        }
        try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
            RotorController rotor = new RotorController(rt20, heading, out);
            System.out.println("rotor controller on " + args[0] + (rt20 ? " (RT-20)" : " (RT-21)") + " at " + heading);
            StringBuilder message = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) {
                if (b == ';') {
                    try {
                        rotor.handle(message.toString().trim());
                    } catch (NumberFormatException ex) {
                        System.out.println("not understood: " + message);
                    }
                    message.setLength(0);
                } else {
                    message.append((char) b);
                }
            }
        }
    }

    private void reply(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private void turnStep() {
        heading = ((heading + turning * TURN_STEP) % 360 + 360) % 360;
    }

    void handle(String message) throws IOException {
        if (message.isEmpty()) {
            turning = 0;
            System.out.println("stop at " + heading);
            return;
        }
        char command = message.charAt(0);
        if (command == 'W' && message.length() >= 3) {
            registers.put(message.charAt(1), message.substring(3));
            reply("\006;");
        } else if (command == 'R' && message.length() >= 2) {
            reply(message.charAt(1) + "\001" + registers.getOrDefault(message.charAt(1), "0") + ";");
        } else if (message.equals("BI2")) {
            turnStep();
            if (!rt20) {
                reply(String.format(Locale.US, "%05.1f;", heading));
            }
        } else if (message.equals("AI2") || message.equals("AI1")) {
            turnStep();
            reply(String.format(Locale.US, "%03d;", Math.round(heading) % 360));
        } else if (message.startsWith("AP1") || message.startsWith("AP2")) {
            heading = Double.parseDouble(message.substring(3));
            System.out.println("heading " + heading);
        } else if (message.equals("AA0")) {
            turning = -1;
        } else if (message.equals("AB0")) {
            turning = 1;
        } else if (message.startsWith("AW1")) {
            heading = Double.parseDouble(message.substring(3));
            System.out.println("calibrated at " + heading);
        }
        // AM1, AM2 and the calibration runs need no answer.
    }
}
