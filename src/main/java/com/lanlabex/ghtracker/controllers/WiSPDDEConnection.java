/*
 * Polls a DDE server for tracking text. start connects to service GSC, topic Tracking, subscribes
 * to item General and starts a repeating timer. Each tick requests General, turns each byte into
 * one char and parses space-separated tokens: SN gives trackingBody, and AZ and EL give the
 * numbers passed to processNewHeadings. A DDEException or NumberFormatException fires a "WiSP read
 * error" event and the timer keeps running.
 */
package com.lanlabex.ghtracker.controllers;

import com.javaparts.dde.AsyncCompletedEvent;
import com.javaparts.dde.Conversation;
import com.javaparts.dde.DDEClient;
import com.javaparts.dde.DDEEvent;
import com.javaparts.dde.DDEException;

import java.awt.event.ActionEvent;

public class WiSPDDEConnection extends AzElRotorCommandController {



	private DDEClient client;
	private Conversation conversation = null;
	
	public void start() throws DDEException {
		client=DDEClient.getInstance();

		conversation=client.connect("GSC","Tracking");
		conversation.startAdvice("General");
		timer.setRepeats(true);
		timer.start();

		// The result of this first request is not used; readings come from the requests made on
		// each tick.
		conversation.request("General");
	}    


	public void stop() {
		timer.stop();
		client.close();
	}    




	public void processString(String data) {
		
		fireActionEvent(new ActionEvent(this, 3743892, "read"));

		double actualAz = Double.NaN;
		double actualEl = Double.NaN;
		
		// Example: "SNISS AZ45.0 EL30.0" gives body ISS, azimuth 45.0 and elevation 30.0; a token
		// that is only "AZ" or "EL" leaves its value NaN.
		if (data.contains(" AZ") && data.contains(" EL")) {
			String[] strs = data.split(" ");

			for(int i=0;i < strs.length; i++) {

				if ( strs[i].startsWith("SN")) {
					trackingBody = strs[i].substring(2);  // string begins with letters "SN" then has satellite name
				} else if ( strs[i].startsWith("AZ") && strs[i].length() > 2) {
					actualAz = Double.parseDouble( strs[i].substring(2) );
				}  else if (strs[i].startsWith("EL") && strs[i].length() > 2) {
					actualEl = Double.parseDouble( strs[i].substring(2) );
				}
			}	
	
			processNewHeadings(actualAz, actualEl);
		}
	}

	
	public void onDisconnect(DDEEvent arg0) {
	}

	public void onAsyncCompleted(AsyncCompletedEvent arg0) {
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void timerActionPerformed(ActionEvent evt) {

			try {
				byte[] b = conversation.request("General");

				String str = "";
				for(int i=0; i<b.length; i++) {
					str = str + (char)b[i];
				}

				processString(str);

			} catch (DDEException | NumberFormatException ex) {
				fireActionEvent(new ActionEvent(this, 493975, "WiSP read error"));
				ex.printStackTrace();
			}
		}	
	}
