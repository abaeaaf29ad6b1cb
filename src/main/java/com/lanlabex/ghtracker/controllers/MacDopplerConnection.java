/*
 * Listens for UDP datagrams on a fixed port and turns each az/el rotor report in them into a call
 * to processNewHeadings. start opens the socket and runs a ServiceThread that blocks on receive
 * and passes each packet's text to parseSatData. stop ends the loop by clearing the thread's flag
 * and closing the socket, which makes a pending receive throw. The timer is started and stopped,
 * but its tick does nothing here.
 */
package com.lanlabex.ghtracker.controllers;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class MacDopplerConnection extends AzElRotorCommandController {

	// This socket is used by server thread to receive UDP datagram packets from MacDoppler
	private DatagramSocket socket = null;
	private ServiceThread serviceThread;
	private InetAddress address;
	/**
	 * The datagram port this controller binds in start.
	 */
	private final int port = 9932;

	public MacDopplerConnection() {
		
	}

	/**
	 * If binding fails, the error is printed, no thread is started and the timer is stopped.
	 */
	public void start() {

		try {
			socket = new DatagramSocket(port);
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		if (socket != null) {
			serviceThread = new ServiceThread(socket);
			serviceThread.start();
			timer.start();
		} else {
			timer.stop();
		}
	}

	/**
	 * Closing the socket is what wakes a thread blocked in receive, since clearing the flag alone
	 * is only seen after the next packet.
	 */
	public void stop() {
		try {
			timer.stop();

			if (serviceThread != null) {
				serviceThread.stopServer();
				if (socket != null) {
					socket.close();
				}
			}
			// Timer already stopped at the beginning of this method.
		} catch (Exception ex) {
			timer.stop();
			ex.printStackTrace();
		} finally {
			timer.stop();
		}
	}

	public void timerActionPerformed(java.awt.event.ActionEvent evt) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
	
	}
        
        /**
         * Splits on ":" and looks for a segment starting with "Azimuth". The next three segments
         * give the azimuth up to a comma, the elevation up to a comma, and the body name up to
         * "]". For example "...Azimuth:181.5,x:22.0,y:Moon]" gives 181.5, 22.0 and "Moon".
         * Incomplete, unparseable, NaN or infinite values skip that match. With several matches,
         * the last valid one is used.
         */
        private void parseSatData(String satData) {
            
            fireActionEvent(new ActionEvent(this, 432596, "read"));
        
            double actualAz = 0.0;
            double actualEl =  0.0;
            
            if (satData.contains("[AzEl Rotor Report:")) {
                String[] strs = satData.split(":");
                boolean reportFound = false;
                for (int i = 0; i < strs.length; i++) {
                    if (strs[i].startsWith("Azimuth")) {
                        // At least three more segments are needed, or the indexes below would run
                        // past the array.
                        if (i + 3 >= strs.length) {
                            continue;
                        }
                        int azEnd = strs[i + 1].indexOf(",");
                        int elEnd = strs[i + 2].indexOf(",");
                        int bodyEnd = strs[i + 3].indexOf("]");
                        if (azEnd < 0 || elEnd < 0 || bodyEnd < 0) {
                            continue;
                        }
                        String azStr = strs[i + 1].substring(0, azEnd);
                        String elStr = strs[i + 2].substring(0, elEnd);
                        
                        double azBuf;
                        double elBuf;
                        try {
                            azBuf = Double.parseDouble(azStr);
                            elBuf = Double.parseDouble(elStr);
                        } catch (NumberFormatException ex) {
                            continue;
                        }
                        if (Double.isNaN(azBuf) || Double.isInfinite(azBuf)
                                || Double.isNaN(elBuf) || Double.isInfinite(elBuf)) {
                            continue;
                        }
                        
                        trackingBody = strs[i + 3].substring(0, bodyEnd);
                        
                        actualAz = azBuf;
                        actualEl = elBuf;
                        
                        reportFound = true;
                    }
                }
                // Headings are sent only when a complete report was found; a packet without one
                // still fires the read event.
                if (reportFound) {
                    processNewHeadings(actualAz, actualEl);
                }
            }
            
        }
        
        /**
         * Receive loop that owns the socket passed in and closes it when the loop ends.
         */
        class ServiceThread extends Thread {
            
            private DatagramSocket socket;
            private boolean serverIsRunning = false;
            
            ServiceThread(DatagramSocket socket) {
                this.socket = socket;
            }
            
            public void stopServer() {
                serverIsRunning = false;
            }
            
            public void run() {
                
                serverIsRunning = true;
                
                while (serverIsRunning) {
                    try {
					// The whole 256-byte buffer is decoded, so text past the packet's length comes
					// through as trailing zero characters; parsing stops at the commas and "]".
					byte[] buf = new byte[256];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);

					String dataString = new String(packet.getData());
					System.out.println(dataString);
                                       parseSatData(dataString);

				} catch (IOException ex) {//Thrown by socket.receive() and stops the loop from which execution continues.
					ex.printStackTrace();
					serverIsRunning = false;
                                        socket.close();
				}
                }
                socket.close();
            }
            
            private DatagramSocket getSocket() {
                return socket;
            }
            
        }
}
