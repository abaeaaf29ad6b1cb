package com.lanlabex.ghtracker.controllers;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.prefs.Preferences;

/**
 * Asks a Predict server over UDP for positions. Requests go out on timer ticks, and replies are
 * read on a background thread.
 */
public class PredictConnection extends AzElRotorCommandController {

	private DatagramSocket socket = null;
	private ServiceThread serviceThread;
	private InetAddress address;
	private int remotePort;

	public PredictConnection() {
		loadSettings();
	}
	
	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public void setPort(int remotePort) {
		this.remotePort = remotePort;
	}

	public void start() {

		// load udp socket address and port number from preferences
		loadSettings();

		try {
			// The local socket binds to any free port, and the server answers to it. If binding
			// fails, socket stays null, no receiver runs and the timer stays stopped.
			socket= new DatagramSocket();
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


	public void stop() {
		try {
			timer.stop();

			// stopServer only clears the flag. Closing the socket makes the blocked receive()
			// throw, which ends the loop.
			if (serviceThread != null ) {
				serviceThread.stopServer();

				if (socket != null ) {
					socket.close();
				}
			}
		} catch ( Exception e ) {
			timer.stop();
			e.printStackTrace();
		} finally {
			timer.stop();
		}
	}


	public void sendData(String str) {

		// Encodes with the platform default charset.
		byte[] data = str.getBytes();

		DatagramPacket packet = new DatagramPacket(data, data.length, address, remotePort);

		try {
			socket.send(packet);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	class ServiceThread extends Thread {

		private DatagramSocket socket;
		private boolean serverIsRunning = false;

		ServiceThread( DatagramSocket socket ) {
			this.socket = socket;
		}

		public void stopServer() {
			serverIsRunning = false;
		}	


		/**
		 * A datagram longer than 256 bytes is truncated to the buffer. Any IOException, including
		 * the one caused by close() in stop, ends the loop; a reply that can't be parsed doesn't.
		 */
		public void run() {

			serverIsRunning = true;

			while ( serverIsRunning ) {

				try {
					byte[] buf = new byte[256];
					// get response
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					// only the received bytes, not the unused rest of the buffer
					String dataString = new String(packet.getData(), 0, packet.getLength());
					parseSatData(dataString);

				} catch ( IOException e ) {
					e.printStackTrace();
					serverIsRunning = false;
					socket.close();
				} catch ( NumberFormatException | ArrayIndexOutOfBoundsException e ) {
					// a reply without the expected numbers; the next reply is read all the same
					fireActionEvent(new ActionEvent(PredictConnection.this, 38773387, "Predict read error"));
				}    
			}
			socket.close();
		}

		private DatagramSocket getSocket() {
			return this.socket;
		}


	}

	public void timerActionPerformed(ActionEvent evt) {

		// Moon and Sun have their own commands. Any other body is sent as a satellite name after
		// GET_SAT.
		if (trackingBody.equalsIgnoreCase("MOON")) {
			sendData("GET_MOON");
		} else if (trackingBody.equalsIgnoreCase("SUN")) {
			sendData("GET_SUN");
		} else {
			sendData("GET_SAT" + " " + trackingBody);
		}	
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}


	private void parseSatData(String satData) {

		fireActionEvent(new ActionEvent(this, 432596, "read"));
		
		double actualAz;
		double actualEl;

		// Predict answers "Huh?" to a command it does not accept.
		if (satData.equals("Huh?")) {
			fireActionEvent(new ActionEvent(this, 38773387, "Predict read error"));
			return;
		}

		// string(s) buffered so use linebreak as delimiter
		String[] data = satData.split("\n");  

		if (trackingBody.equalsIgnoreCase("MOON")) {	
			actualAz  = Double.parseDouble(data[0]);
			actualEl = Double.parseDouble(data[1]);
		} else if (trackingBody.equalsIgnoreCase("SUN")) {
			actualAz  = Double.parseDouble(data[0]);
			actualEl = Double.parseDouble(data[1]);
		} else {
			if (data.length < 5) {
				fireActionEvent(new ActionEvent(this, 38773387, "Predict read error"));
				return;
			}
			actualAz = Double.parseDouble(data[3]);
			actualEl = Double.parseDouble(data[4]);
		}

		processNewHeadings(actualAz, actualEl);
	}
	
	private void loadSettings() {
		Preferences root = Preferences.userRoot();
		Preferences node = root.node("/com/lanlabex/azelreader/predictdialog");
		// Defaults are port 1210, satellite "ISS" and address 127.0.0.1. An unresolvable host
		// leaves address unchanged.
		remotePort = node.getInt("port", 1210);
		trackingBody = node.get("sat", "ISS");
		try {
			address = InetAddress.getByName(node.get("address", "127.0.0.1"));
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}
	}
}
