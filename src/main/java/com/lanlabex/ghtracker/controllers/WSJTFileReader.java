/*
 * Follows a target by rereading a comma-separated position file on each timer tick. It passes
 * azimuth and elevation to processNewHeadings from every line whose fourth field matches
 * trackingBody. The file path and body come from user preferences when the object is built, and
 * saveSettings writes them back along with seconds. start only starts the timer, so the first read
 * waits for the first tick.
 */
package com.lanlabex.ghtracker.controllers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.prefs.Preferences;

public class WSJTFileReader  extends AzElRotorCommandController implements ActionListener {


	private File file;
	private Preferences node; 


	public WSJTFileReader() {
		Preferences root = Preferences.userRoot();
		node = root.node("/com/lanlabex/azelreader/wsjt");
		loadSettings();
		setFile(file);
	}

	public void setFile(File file) { 
		this.file = file;
	}

	public File getFile() { 
		return file;
	}


	public void start()  {
		try {			
			timer.start();
		} catch (NumberFormatException ex) {
			fireActionEvent(new ActionEvent(this, 387739287, "WSJT read error"));
			ex.printStackTrace();
		}

	}
	public void stop() {	
		timer.stop();
	}

	private void read() throws IOException {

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

				// Example: "x,300.0,20.5,moon" matches the default body Moon, ignoring case,
				// giving azimuth 300.0 and elevation 20.5. A line with fewer than four fields
				// throws ArrayIndexOutOfBoundsException, which ends this read.
				if (strs[3].equalsIgnoreCase(trackingBody)) {
					double actualAz = Double.parseDouble( strs[1]) ;
					double actualEl = Double.parseDouble( strs[2]) ;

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
		// With no saved path, the file is azel.dat in a WSJT6 folder under Program Files.
		String fileString = node.get("fileString", File.separator + "Program Files" + File.separator + "WSJT6" + File.separator + "azel.dat");
		file = new File(fileString);
		trackingBody = node.get("trackingBody", "Moon");
	}

	

	
	public void timerActionPerformed(java.awt.event.ActionEvent evt) {
		// Failures fire a "WSJT read error" event but leave the timer running, so the file is
		// tried again on the next tick.
		try {
			read();
		} catch (IOException ex) {
			fireActionEvent(new ActionEvent(this, 38773387, "WSJT read error"));
			ex.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
			fireActionEvent(new ActionEvent(this, 387739287, "WSJT read error"));
			ex.printStackTrace();
		}
	}
}
