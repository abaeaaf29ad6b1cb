/*
 * Reads az/el targets over DDE from a service, topic and item that the caller supplies. Each timer
 * tick requests the item, turns the returned bytes into a string and passes it to processString.
 * processString pulls the AZ, EL and SN tokens out of the string and hands the numbers to
 * processNewHeadings. start must run before the timer can tick, because it opens the conversation.
 */
package com.lanlabex.ghtracker.controllers;

import com.javaparts.dde.AsyncCompletedEvent;
import com.javaparts.dde.Conversation;
import com.javaparts.dde.DDEClient;
import com.javaparts.dde.DDEEvent;
import com.javaparts.dde.DDEException;

import java.awt.event.ActionEvent;

public class CustomDDEConnection extends AzElRotorCommandController {
 
    private DDEClient client;
    private Conversation conversation = null;
    String service;
    String topic;
    String item;
    public CustomDDEConnection(String service, String topic, String item) {
        this.service = service;
        this.topic = topic;
        this.item = item;
    }
    
    public void setService(String service) {
    	this.service = service;
    }
    
    public void setTopic(String topic) {
    	this.topic = topic;
    }
    
    public void setItem(String item) {
    	this.item = item;
    	
    }
    
    /**
     * Connects, starts advice on the item, starts the timer, then makes one immediate request; the
     * setters only take effect on the next start.
     */
    public void start() throws DDEException {
    	
    	 client = DDEClient.getInstance();
         conversation = client.connect(service, topic);
         conversation.startAdvice(item);
         timer.setRepeats(true);
         timer.start();
         conversation.request(item);
    }
    
    /**
     * Relies on start having set client.
     */
    public void stop() {
        timer.stop();
        client.close();
    }
    
    /**
     * A string such as "SNMoon AZ181.5 EL22.0" sets trackingBody to "Moon" and sends 181.5 and
     * 22.0. Both " AZ" and " EL" must appear after a space, or nothing is processed. A missing
     * value stays NaN, which processNewHeadings treats as no azimuth change or as below threshold.
     */
    public void processString(String data) {
        fireActionEvent(new ActionEvent(this, 3743892, "read"));
        
        double actualAz = Double.NaN;
        double actualEl = Double.NaN;
        if (data.contains(" AZ") && data.contains(" EL")) {
        String[] strs = data.split(" ");
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].startsWith("SN")) {
                trackingBody = strs[i].substring(2);
            } else if (strs[i].startsWith("AZ") && strs[i].length() > 2) {
                actualAz = Double.parseDouble(strs[i].substring(2));
            } else if (strs[i].startsWith("EL") && strs[i].length() > 2) {
                actualEl = Double.parseDouble(strs[i].substring(2));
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
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void timerActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Each byte becomes one char, so only single-byte text survives intact.
			byte[] b = conversation.request(item);
			
			String str = "";
			for (int i = 0; i < b.length; i++) {
				str += (char) b[i];
			}
			
			processString(str);
			
		} catch (DDEException | NumberFormatException ex) {
			fireActionEvent(new ActionEvent(this, 493975, "DDE read error"));
			ex.printStackTrace();
		}
	}   

}
