/*
 * Stand-in for a Predict server (a host program), not compiled into the program. It answers
 * Predict's UDP commands with positions from a text file that has one "name az el" line a body
 * and is read again at every request, so the body can be moved by editing it:
 *
 *   java stubs/PredictServer.java PORT FILE
 *
 * "GET_SAT <name>" is answered with the name, two lines this stand-in doesn't compute (0.00),
 * then azimuth and elevation; "GET_SUN" and "GET_MOON" with azimuth and elevation; anything it
 * can't answer with "Huh?". Replies go back to the sender's address and port.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class PredictServer {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/PredictServer.java PORT FILE");
            System.exit(2);
        }
        Path file = Path.of(args[1]);
        try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]))) {
            System.out.println("Predict stand-in on UDP port " + args[0]);
            byte[] buf = new byte[256];
            while (true) {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                String command = new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII).trim();
                String answer;
                try {
                    answer = answer(command, file);
                } catch (IOException | NumberFormatException ex) {
                    answer = "Huh?";
                }
                System.out.println(command + " -> " + answer.replace('\n', ' '));
                byte[] data = answer.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(data, data.length, request.getAddress(), request.getPort()));
            }
        }
    }

    static String answer(String command, Path file) throws IOException {
        String name;
        if (command.equals("GET_SUN")) {
            name = "Sun";
        } else if (command.equals("GET_MOON")) {
            name = "Moon";
        } else if (command.startsWith("GET_SAT ")) {
            name = command.substring(8).trim();
        } else {
            return "Huh?";
        }
        for (String line : Files.readAllLines(file)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equalsIgnoreCase(name)) {
                double az = Double.parseDouble(fields[1]);
                double el = Double.parseDouble(fields[2]);
                String position = String.format(Locale.US, "%.2f\n%.2f\n", az, el);
                return command.startsWith("GET_SAT") ? fields[0] + "\n0.00\n0.00\n" + position : position;
            }
        }
        return "Huh?";
    }
}
