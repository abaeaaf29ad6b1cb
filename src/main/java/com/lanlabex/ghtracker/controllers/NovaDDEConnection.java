/*
 * Takes tracking positions from a DDE server by advice. start connects to service NFW32, topic
 * NFW_DATA, subscribes to item NFW_SERVER and pokes TUNE ON into it. Each item change is parsed
 * for a body name, azimuth and elevation. The timer only sets timeToUpdate, so at most one change
 * per tick is processed and the others are dropped.
 */
package com.lanlabex.ghtracker.controllers;

import com.javaparts.dde.AsyncCompletedEvent;
import com.javaparts.dde.Conversation;
import com.javaparts.dde.DDEClient;
import com.javaparts.dde.DDEEvent;
import com.javaparts.dde.DDEEventListener;
import com.javaparts.dde.DDEException;
import com.javaparts.dde.ItemChangedEvent;

import java.awt.event.ActionEvent;

public class NovaDDEConnection extends AzElRotorCommandController implements DDEEventListener {

	private DDEClient client;
	private Conversation conversation = null;

	public void start() throws DDEException {

		client = DDEClient.getInstance();

		client.addDDEEventListener(this);

		timer.start();

		conversation = client.connect ("NFW32", "NFW_DATA");

		conversation.startAdvice("NFW_SERVER");

		conversation.poke("NFW_SERVER","TUNE ON".getBytes());
	}

	public void stop() {
		timer.stop();
		client.close();
	}

	public void onItemChanged (ItemChangedEvent evt) {

		if (timeToUpdate == false) return;

		timeToUpdate = false;

		fireActionEvent(new ActionEvent(this, 3743892, "read"));

		double actualAz = Double.NaN;
		double actualEl = Double.NaN;
		
		
		String data = new String(evt.getItemValue());

		System.out.println(data);

		if (data.contains("AZ:") && data.contains("EL:")) {

			// Example: "MOON AZ:123.4 EL:45.6" gives trackingBody MOON, azimuth 123.4 and
			// elevation 45.6; the text after the colon of each space-separated token is parsed.
			trackingBody = data.split("AZ:")[0].trim();

			String[] strs = data.split(" ");

			for(int i=0;i < strs.length; i++) {
				if ( strs[i].startsWith("AZ:")) {
					String azString = strs[i].split(":")[1];
					System.out.println(azString);
					actualAz = Double.parseDouble(azString);
				}  else if (strs[i].startsWith("EL:")) {
					String elString = strs[i].split(":")[1];
					actualEl = Double.parseDouble(elString);
				}
			}
			
			// If AZ: or EL: appears only inside a token, its value stays NaN and is still passed
			// on.
			processNewHeadings(actualAz, actualEl);
		}
	}

	

	@Override
	public void onDisconnect(DDEEvent arg0) {
	}

	@Override
	public void onAsyncCompleted(AsyncCompletedEvent arg0) {
	}
	
	
	public void timerActionPerformed(java.awt.event.ActionEvent evt) {
		timeToUpdate = true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
}
