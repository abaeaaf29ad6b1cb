/*
 * Receives tracking text by DDE advice. start registers this listener, starts the timer, connects
 * to service SatPC32, topic SatPcDdeConv, and subscribes to item SatPcDdeItem. Each timer tick
 * sets timeToUpdate, and only the first item change after a tick is parsed; later changes are
 * dropped until the next tick. Tokens are split on single spaces, as in OrbitronDDEConnection.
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

public class SatPC32DDEConnection extends AzElRotorCommandController implements DDEEventListener {

	private DDEClient client;
	private Conversation conversation = null;

	public void start() throws DDEException {

		client = DDEClient.getInstance();

		client.addDDEEventListener(this);

		timer.start();

		conversation = client.connect ("SatPC32", "SatPcDdeConv");

		conversation.startAdvice("SatPcDdeItem");
	}

	public void stop() {
		timer.stop();
		client.close();
	}

	public void onItemChanged (ItemChangedEvent evt) {

		if (timeToUpdate == false) return;

		// The flag is cleared before parsing, so a change that fails to parse still uses up this
		// tick.
		timeToUpdate = false;

		fireActionEvent(new ActionEvent(this, 3743892, "read"));

		double actualAz = Double.NaN;
		double actualEl = Double.NaN;
		
		String data = new String(evt.getItemValue());

		// Example: "SNISS AZ201.5 EL12.0" sets trackingBody to ISS and passes 201.5 and 12.0 on; a
		// missing number leaves NaN.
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

	

	@Override
	public void onDisconnect(DDEEvent arg0) {
	}

	@Override
	public void onAsyncCompleted(AsyncCompletedEvent arg0) {
	}
	
	
	@Override
	public void timerActionPerformed(ActionEvent evt) {
		timeToUpdate = true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
}
