package com.lanlabex.rotor;

import com.lanlabex.event.EEUpdateEvent;
import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.event.RotorStopEvent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.comm.SerialPortEvent;

/**
 * Drives a rotor controller over a serial link. The model is not fixed up front: serialEvent sets
 * it from the shape of each position reply, and queryPosition and rotorCommandOccurred pick
 * command strings by that model.
 */
public class DefaultSerialRotor extends SerialRotor {
	
	
	public static final int SECURITY_USER = 0;
	public static final int SECURITY_ADMIN = 1;
	public static final int SECURITY_OVERRIDE = 2;
	
	public static final int MODE_NORMAL = 0;
	public static final int MODE_MASTER_SLAVE = 1;
	public static final int MODE_MASTER_CR = 2;
	public static final int MODE_SLAVE_CR = 3;
	public static final int MODE_OFFSET = 4;
	public static final int MODE_DEBUG = 5;
	
	public static final int ROTORTYPE_POT = 0;
	public static final int ROTORTYPE_COUNTER = 1;
	public static final int ROTORTYPE_HAM = 2;
	public static final int ROTORTYPE_T2X = 3;
	public static final int ROTORTYPE_TIC = 4;
	public static final int ROTORTYPE_ORION = 5;
	public static final int ROTORTYPE_SPID = 6;
	
	public static final String ACK = "\006";  // dec 6    acknowledge
	public static final String SOH = "\001"; // dec 1   start of header
	
	public static final int MODEL_UNKNOWN = -1;
	public static final int MODEL_RT20 = 20;
	public static final int MODEL_RT21 = 21;
		
	/**
	 * Starts unknown. Becomes MODEL_RT21 after a reply containing '.', or MODEL_RT20 after a
	 * longer reply without one.
	 */
	private int modelnumber = MODEL_UNKNOWN;
	
	/**
	 * Collects received characters until a ';' ends a reply. Cleared once a reply is consumed or
	 * parsing throws.
	 */
	private String dataString = "";
	
	private boolean poll = false;
	private int pollInterval = 1000;
		

	private Timer pollTimer;
	
	public DefaultSerialRotor () {
		pollTimer = new Timer();
	}
	
	
	
	public void setModel(int modelnumber) {
		this.modelnumber = modelnumber;
	}
	
	/**
	 * Polling is performed every millis milliseconds. Default is 1000 milliseconds.
	 * @param millis the number of milliseconds in between poll rates
	 */
	public void setPollRate(int millis) {
		pollInterval = millis;
		
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so enabling always replaces it. The first query
	 * runs after twice the interval, then once per interval. With the default 1000 ms that is 2000
	 * ms, then every 1000 ms. The interval is read only here, so setPollRate takes effect on the
	 * next enablePolling(true).
	 */
	public void enablePolling(boolean b) {
		
		if(b) {
		if(pollTimer != null)
			pollTimer.cancel();
		
		pollTimer = new Timer();

		// Timer rejects a period of zero or less with IllegalArgumentException, so pollInterval
		// must be positive.
		pollTimer.scheduleAtFixedRate(new TimerTask(){
			public void run() {
				try {
					queryPosition();
				} catch (IOException ex) {
					ex.printStackTrace();
					// A failed query cancels the timer, so polling stays off until it is enabled
					// again.
					pollTimer.cancel();
				}
			}
		}, 2*pollInterval, pollInterval);
		} else {
			
			pollTimer.cancel();
			
		}
	}

	/**
	 * Synchronized with serialEvent on this object. Events naming another rotor are ignored.
	 * Manual CW/CCW turns are only sent to an RT-21; any other heading value is treated as an
	 * absolute bearing.
	 */
	public synchronized void rotorCommandOccurred(RotorCommandEvent evt) {
		
		if (evt.getRotor().equals(getName())) {
			
			
			
			if(evt.getHeading() == RotorCommandEvent.TURN_CCW) {
				// turn ccw
				// check if modelnumber is RT-21
				if(modelnumber == MODEL_RT21) {
						// send turn command to rotor
					turnCCW();
					
					}
					
					// if not, ignore
				
				
			} else if(evt.getHeading() == RotorCommandEvent.TURN_CW) {
				
				
				// turn cw
				if(modelnumber == MODEL_RT21) {
					// send turn command to rotor
					turnCW();
				}				
			} else {
				
				// if rotor is RT-21
				if(modelnumber == MODEL_RT21) {
					
					// format the command string using DecimalFormat
					DecimalFormat df = new DecimalFormat("000.0", DecimalFormatSymbols.getInstance(Locale.US));
			        // One decimal, at least three integer digits, e.g. 7.5 -> "007.5".
			        String headingString = df.format(evt.getHeading());
						
						
						
			        // e.g. "AP2007.5\r;". Unlike the RT-20 form below, no "AM2;" follows.
			        String commandString = "AP2" + headingString + '\r' + ';'; 
					

					try {
						sendToRotor(commandString);  
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				 
					
				} else {             
					
					//Create the command string
					
					// Create the heading string
					
					long heading = Math.round(evt.getHeading());
					
					// Pads the rounded heading to three digits: 7 -> "007", 45 -> "045", 359.6 ->
					// "360".
					String headingString;
					if(heading < 10)
						headingString = "00" + heading;
					else if(heading < 100)
						headingString = "0" + heading;
					else 
						headingString = "" + heading;
					
					// Two commands in one write, e.g. "AP2045;AM2;".
					String commandString = "AP2" + headingString + ';' + "AM2;"; 
					
					try {
						sendToRotor(commandString);
					} catch (IOException ex) {
						ex.printStackTrace();
							
					}
				}
			}
		}//end if source is this rotor
	}
	
	
	
	

	
	/**
	 * Replies end with ';'. The checks run in a fixed order: ACK, then SOH, then '.', then length.
	 * A decimal heading must not be reached before an ACK or register reply has been ruled out.
	 */
	public synchronized void serialEvent(SerialPortEvent event) {
		switch(event.getEventType())
		{
			case SerialPortEvent.DATA_AVAILABLE: 
				{
					try {
						
						// read one char at a time
						loop:
						while(inputStream.available()>0) {
							
	                    	
	                    	// Read one character
	                    	            
							char ch = (char)inputStream.read();   
							// read() is only called while available() is positive, so the
							// end-of-stream value -1 is not expected here.
							dataString += ch;
							
							// if the last character is a semi-colon...
							
							if(ch == ';') {
								
								
								// check for ACK
								if(dataString.contains(ACK)) {
									
									// check for invalid params
									if (dataString.charAt(dataString.length() -2) == '\006') {
										// ACK directly before the ';' ends an acknowledgement, so
										// the buffer is dropped.
										dataString = "";
										continue loop;  // back to beginning of loop
									}
									
									// ACK two places before the ';' also ends the reply. The
									// buffer is cleared.
									if (dataString.charAt(dataString.length() -3) == '\006') {
										dataString = "";  
									}
									
									// ACK anywhere else: the reply is dropped all the same.
									dataString = "";
									continue loop;  // back to beginning of loop
								}  // end (dataString.contains(ACK))
								
								
								// check for SOH
								if(dataString.contains(SOH)) {
									// The register letter is the character just before SOH, and
									// the value lies between SOH and the final ';'. For
									// "A\001123;" that gives 'A' and "123". If SOH comes first,
									// charAt(-1) throws and the catch below clears the buffer.
									char eeRegister = dataString.charAt(dataString.indexOf(SOH) -1);
									
									String value = dataString.substring(dataString.indexOf(SOH) + 1, dataString.length() -1);
								
									fireEEUpdateEvent(new EEUpdateEvent(this, eeRegister, value));
									
									dataString = "";
									continue loop;
								}
								
								// check for decimal point, if it exists, we are RT-21
								if(dataString.contains(".")) { 
									if(dataString.length() > 1) {
										
										// split drops trailing empty strings, so "123.4;" yields
										// ["123.4"] and the heading 123.4.
										String[] strs = dataString.split(";");
										
										// make sure we're not getting an empty string
										if(strs.length > 0) {
											
											if(strs[strs.length -1].length() > 0) {
												
												// A reply that is not a number throws
												// NumberFormatException, which the catch below
												// handles.
												double d = Double.parseDouble(strs[strs.length -1]);
											
												// fire event
												fireRotorEvent(new RotorEvent(this, d, RotorEvent.STATUS_OK, 0));
												
												// reset dataString
												dataString = "";

												// set model number
							   					modelnumber = MODEL_RT21;
												
												
											}
										}
									}
									continue loop;
								}
								
								// need more than 3 characters for an RT-20 heading
								if(dataString.length() > 3) {
									// Keeps the last four characters with ';' turned into a space.
									// "123;" becomes "123 ", which parseDouble accepts because it
									// trims whitespace. Shorter buffers such as "12;" are kept and
									// joined to the next bytes.
									dataString = dataString.replaceAll(";", " ");
									dataString = dataString.substring(dataString.length() -4);
									
									// fire event
									fireRotorEvent(new RotorEvent(this, Double.parseDouble(dataString), RotorEvent.STATUS_OK, 0));
								
									// reset dataString
									dataString = "";

									// set model number
				   					modelnumber = MODEL_RT20;
									
									
									
								}
								
							
								
								
							}
						
								
						} // end while loop
						
						
					} catch (Exception ex)
					{
						// Any failure drops the partial reply. Bytes still waiting stay unread
						// until the next DATA_AVAILABLE event.
						ex.printStackTrace();
						
						// clear dataString
                    	dataString = "";
					}
				}
				break;
				
			
			
			
				
		}
	}
	
	/**
	 * A lone ';' is the stop command.
	 */
	public void stopRotor() throws IOException {
		sendToRotor(";");
	}
	
	/**
	 * Depending on the type of RT-Systems rotor being used, the command to query the
	 * position must be set. The RT-21B requires "BI2;" while the 20A requires "AI2;".
	 * While the model is unknown, "BI2;" is sent for the first three queries and
	 * "AI2;" afterwards. The model is determined from the rotor's response.
	 */
	public void queryPosition() throws IOException {
		
		// If the rotor is an RT-21B
		if(modelnumber==MODEL_RT21) {
			sendToRotor("BI2;");
		} else if(modelnumber == MODEL_RT20) {
			sendToRotor("AI2;");
		} else if(modelnumber == MODEL_UNKNOWN){
			
			// Counts "BI2;" probes while the model is unknown. Once three get no decimal reply,
			// "AI2;" is sent from then on.
			if(unkCounter < 3) {
				
				sendToRotor("BI2;");
				unkCounter++;
			} else {
		
				// Assume RT-20
				sendToRotor("AI2;");

			}
		}
		

	}
	
	/**
	 * Written from the poll timer thread and read by event threads, hence volatile.
	 */
	private volatile int unkCounter = 0;
	public void rotorQueryOccurred(RotorQueryEvent evt) {
		if(evt.getRotor().equals(getName())) {
			try {
				queryPosition();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void rotorStopEventOccurred(RotorStopEvent evt) {
		if(evt.getRotor().equals(getName())) {
			try {
				stopRotor();
			} catch (IOException ex) {
				
				ex.printStackTrace();
				
				
			}
		}
	}
	
	public void turnCCW() {
		// send command to start rotor turning counterclockwise
		try {
			sendToRotor("AA0;");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	public void turnCW() {
		// send command to start rotor turning clockwise
		try {
			sendToRotor("AB0;");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the CCW Calibration Voltage Value. 
	 * @param value the calibration value
	 */
	public void setCCWCalValue(int value) {
		try {
			// Values go out as plain decimal with no padding, e.g. 512 -> "WA0512;".
			sendToRotor("WA0"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the CW Calibration Voltage Value. 
	 * @param value the calibration value
	 */
	public void setCWCalValue(int value) {
		try {
			sendToRotor("WB0"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the security level of the controller. 
	 * @param value the security level (user, admin, override)
	 */
	public void setSecurity(int value) {
		try {
			sendToRotor("WQ0"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the brightness value of the front panel for the rotor.
	 * @param value brightness setting
	 */
	public void setBrightness(int value) {
		try {
			sendToRotor("WO2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the CCW Limit for the rotor.  
	 * @param value the desired limit 
	 */
	public void setCCWLimit(int value) {
		try {
			sendToRotor("WH2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Sets the calibration range of the rotor. Valid ranges are 90, 180, 270, and 360.
	 * An invalid range will be ignored. See the rotor's user manual for more information about 
	 * calibration.
	 * @param degrees calibration range in degrees
	 */
	public void setCalRange(int degrees) {
		if(degrees==90 || degrees==180 || degrees==270 || degrees==360) {
			try {
				sendToRotor("WL2"+degrees+';');
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the CW Limit for the rotor.  
	 * @param value the desired limit 
	 */
	public void setCWLimit(int value) {
		try {
			sendToRotor("WI2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	
	public void setMaxSpeed(int value) {
		try {
			sendToRotor("WG2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void setMinSpeed(int value) {
		try {
			sendToRotor("WF2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Sets the ramp delay
	 * @param value the ramp delay
	 */
	public void setRampDelay(int value) {
		try {
			sendToRotor("WN2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	
	public void setReverseDelay(int value) {
		try {
			sendToRotor("WE2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	public void setPulseDivider(int value) {
		try {
			sendToRotor("WK2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Sets the rotor type of the controller. Refer 
	 * to the manufacturer's documentation for further information about this feature.
	 * @param value the new value (0-6)
	 */
	public void setRotorType(int value) {
		try {
			sendToRotor("WJ2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Sets the mode of the controller (normal, master/slave, master/cr, slave/cr, offset, debug)
	 * Refer to the manufacturer's documentation for further information about this feature.
	 * @param value the mode to be set
	 */
	public void setMode(int value) {
		try {
			sendToRotor("WM2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
		
	}
	
	
	public void setTimeout(int value) {
		try {
			sendToRotor("WP2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	
	public void setVanity(String vanity) {
		try {
			sendToRotor("W22"+vanity+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	
	public void setOffset(int value) {
		try {
			sendToRotor("WD2"+value+';');
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
	}
	
	
	public void calibrate(double heading) {
		// Format the command 
		
				 DecimalFormat df = new DecimalFormat("000.0", DecimalFormatSymbols.getInstance(Locale.US)); //ddd.d
			        // Same format as a heading command: 12.34 -> "012.3" -> "AW1012.3;".
			        String headingString = df.format(heading);
			        
				
			        String commandString = "AW1" + headingString + ';'; 
		        
			        try {
					sendToRotor(commandString);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
	}
	
	public void resetEE() {
		// Resets the rotor controller's EEPROM
		try {
			sendToRotor("W00;");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void doCCWCalibration() throws IOException {
		sendToRotor("C00;");
	}
	
	public void doCWCalibration() throws IOException {
		sendToRotor("C10;");
	}
	
	public void queryAD_Value() throws IOException {
		sendToRotor("R00;");
	}
	
	public void queryCCWCal() throws IOException {
		sendToRotor("RA0;");
	}
	
	public void queryCWCal() throws IOException {
		sendToRotor("RB0;");
	}
	
	public void queryPulseCount() throws IOException {
		sendToRotor("RC0;");
	}
	
	public void queryCalOffset() throws IOException {
		sendToRotor("RD0;");
	}
	
	public void queryReverseDelay() throws IOException {
		sendToRotor("RE0;");
	}
	
	public void queryMinSpeed() throws IOException {
		sendToRotor("RF0;");
	}
	
	public void queryMaxSpeed() throws IOException {
		sendToRotor("RG0;");
	}
	
	public void queryCCWLimit() throws IOException {
		sendToRotor("RH0;");
	}
	
	public void queryCWLimit() throws IOException {
		sendToRotor("RI0;");
	}
	
	public void queryRotorType() throws IOException {
		sendToRotor("RJ0;");
	}
	
	public void queryPulseDivider() throws IOException {
		sendToRotor("RK0;");
	}
	
	public void queryCalRange() throws IOException {
		sendToRotor("RL0;");
	}
	
	public void queryMode() throws IOException {
		sendToRotor("RM0;");
	}
	
	public void queryRampDelay() throws IOException {
		sendToRotor("RN0;");
	}
	
	public void queryBrightness() throws IOException {
		sendToRotor("RO0;");
	}
	
	public void queryMotorTimeout() throws IOException {
		sendToRotor("RP0;");
	}
	
	public void querySecurity() throws IOException {
		sendToRotor("RQ0;");
	}
	
	public void queryVersion() throws IOException {
		sendToRotor("R10;");
	}
	
	

	/**
	 * Stops scheduled queries before the port and its streams are closed.
	 */
	public void closeConnection() throws IOException {
		pollTimer.cancel();
		super.closeConnection();
	}
	
}
