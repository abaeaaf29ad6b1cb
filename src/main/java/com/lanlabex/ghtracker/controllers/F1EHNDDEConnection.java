/*
 * Takes lunar az/el from a DDE server that pushes item changes through onItemChanged. The timer
 * only sets timeToUpdate, and onItemChanged handles at most one change per tick before clearing
 * the flag, so the push rate is reduced to the update interval. Each accepted message has its AZ:
 * and EL: values parsed and passed to processNewHeadings.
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

public class F1EHNDDEConnection extends AzElRotorCommandController 
    implements DDEEventListener {
 
    private DDEClient client;
    private Conversation conversation = null;

    public void start() throws DDEException {
        client = DDEClient.getInstance();
        client.addDDEEventListener(this);
        // The service, topic and item names are fixed here, unlike the configurable connection.
        conversation = client.connect("Tracking", "EME_System_Data");
        conversation.startAdvice("Tracking_Server");
        timer.start();
    }
    
    public void stop() {
        timer.stop();
        client.close();
    }
    
    public void onItemChanged(ItemChangedEvent evt) {
        // The flag is cleared before the data is checked, so a message without AZ: and EL: still
        // uses up the tick.
        if (!timeToUpdate) {
            return;
        } else {
            timeToUpdate = false;
        }
        fireActionEvent(new ActionEvent(this, 3743892, "read"));
        
        double actualAz = Double.NaN;
        double actualEl = Double.NaN;
        String data = new String(evt.getItemValue());
        // For "AZ:181.5 EL:22.0" the values 181.5 and 22.0 are sent; a malformed number throws out
        // of this listener.
        if (data.contains("AZ:") && data.contains("EL:")) {
            trackingBody = "Moon (F1EHN)";
        String[] strs = data.split(" ");
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].startsWith("AZ:")) {
                actualAz = Double.parseDouble(strs[i].substring(3));
            } else if (strs[i].startsWith("EL:")) {
                actualEl = Double.parseDouble(strs[i].substring(3));
            }
        }
            processNewHeadings(actualAz, actualEl);
        
        }
    }
    
    public void onDisconnect(DDEEvent event) {
        
    }

	public void onAsyncCompleted(AsyncCompletedEvent asyncCompletedEvent) {
		
	}

	@Override
	public void timerActionPerformed(java.awt.event.ActionEvent evt) {
		timeToUpdate = true;
	}   

    @Override
    public void actionPerformed(ActionEvent e) {

    }
}
