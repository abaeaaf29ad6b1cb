/*
 * Follows a target by rereading a comma-separated position file on each timer tick and passing
 * azimuth and elevation from every matching line to processNewHeadings. The file path and
 * trackingBody come from user preferences when the object is built. start reads the file once
 * before starting the timer. A read failure stops the timer and fires a "MoonSked read error"
 * event.
 */
package com.lanlabex.ghtracker.controllers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.prefs.Preferences;

public class MoonskedFileReader extends AzElRotorCommandController implements ActionListener {
	
	private File file;
	private Preferences node;
	

	public MoonskedFileReader() {
		Preferences root = Preferences.userRoot();
		node = root.node("/com/lanlabex/azelreader/moonsked");
		loadSettings();
		setFile(file);
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() { 
		return file;
	}


	public void start() throws IOException  {

		try {
			// Reading first means a bad file fails before the timer starts; an IOException skips
			// timer.start and goes to the caller.
			read();
			timer.start();
		} catch (ArrayIndexOutOfBoundsException ex) {
			timer.stop();
			fireActionEvent(new ActionEvent(this, 387739287, "MoonSked read error"));
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			timer.stop();
			fireActionEvent(new ActionEvent(this, 387739287, "MoonSked read error"));
			ex.printStackTrace();
		} 
	}
	public void stop() {	
		timer.stop();
	}

	private void read() throws IOException  {			

		fireActionEvent(new ActionEvent(this, 432596, "read"));
		
		BufferedReader buf = new BufferedReader(new FileReader(file));
		try {
		
			boolean eof = false;
		
			while ( !eof ) {

				String str = buf.readLine();

				if (str == null) {
					eof = true;
					break;
				}

				// split string from file
				String[] strs = str.split(",");

				// A line matches when its fourth field equals trackingBody, ignoring case:
				// "x,123.4,45.6,Moon" gives azimuth 123.4 and elevation 45.6. A line with fewer
				// than four fields throws ArrayIndexOutOfBoundsException.
				if (strs[3].equalsIgnoreCase(trackingBody)) {

					double actualAz = Double.parseDouble(strs[1]);
					double actualEl = Double.parseDouble(strs[2]);
				
					processNewHeadings(actualAz, actualEl);
				}

			}

		} finally {
			if (buf != null) {
				buf.close();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	public void saveSettings() {
		node.put("fileString", file.getAbsolutePath());
		node.putInt("seconds", seconds);
		node.put("trackingBody", trackingBody);
	}
	
	private void loadSettings() {
		// With no saved values, the path is azel.dat in a MoonSked folder under Program Files, and
		// the body is Moon.
		String fileString = node.get("fileString", File.separator + "Program Files" + File.separator + "MoonSked" + File.separator + "azel.dat");
		file = new File(fileString);
		trackingBody = node.get("trackingBody", "Moon");
	}
	
	public void timerActionPerformed(java.awt.event.ActionEvent evt) {

		// Each tick rereads the whole file from the start.
		try {
			read();
		} catch (IOException ex) {
			timer.stop();
			fireActionEvent(new ActionEvent(this, 38773387, "MoonSked read error"));
			ex.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
			timer.stop();
			fireActionEvent(new ActionEvent(this, 387739287, "MoonSked read error"));
			ex.printStackTrace();
		}
	}
}
