/*
 * Base for controllers that take target azimuth and elevation from a tracking source and turn them
 * into rotor commands. Subclasses supply start, stop and timerActionPerformed, and pass each
 * parsed az/el pair to processNewHeadings. processNewHeadings compares the pair with the last
 * rotor headings, received through rotorEventOccurred. It fires a RotorCommandEvent only when the
 * change exceeds the tolerance, and fires ActionEvents that report status. Park mode, horizon
 * limits and tolerances are set through plain setters that are read on every update.
 */
package com.lanlabex.ghtracker.controllers;

import com.lanlabex.event.RotorCommandController;
import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.rotor.SerialRotor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class AzElRotorCommandController extends RotorCommandController 

    implements RotorEventListener, ActionListener {
    
    /**
     * A new position is sent only when it differs from the last reported heading by more than
     * these values.
     */
    protected double azTolerance;
    protected double elTolerance;
    protected String trackingBody;
    
    /**
     * Updated only by rotorEventOccurred, so both stay 0 until the rotors report; before then the
     * first target is compared against 0.
     */
    protected double lastAz;
    protected double lastEl;
    
    /**
     * degreesBelowHorizon is the lowest target elevation still tracked; degreesAboveHorizon is the
     * highest elevation that is commanded.
     */
    protected double degreesBelowHorizon;
    protected double degreesAboveHorizon;
    
    private double parkAz = 0.0;
    private double parkEl = 0.0;
    
    protected boolean parkBelowMin = false;
    
    protected SerialRotor azRotor = null;
    protected SerialRotor elRotor = null;
    
    protected Timer timer;
    /**
     * Static, so one interval is shared by every controller; each constructor reads its value at
     * that moment.
     */
    protected static int seconds;
    
    protected boolean timeToUpdate = false;
    
    private boolean forcePark;
    
    public AzElRotorCommandController() {
    	this.forcePark = false;
    	// Each tick goes to the subclass's timerActionPerformed; the zero initial delay makes the
    	// first tick fire as soon as start starts the timer.
    	timer = new Timer(seconds * 1000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timerActionPerformed(evt);
            }
        });
        timer.setInitialDelay(0);
        timer.setRepeats(true);
    }
    
    public abstract void start() throws Exception;
    public abstract void stop() throws Exception;
    
    public abstract void timerActionPerformed(java.awt.event.ActionEvent evt);
    
    /**
     * Updates the shared value and this instance's timer only; other instances keep their current
     * delay.
     */
    public void setUpdateInterval(int seconds) {
        AzElRotorCommandController.seconds = seconds;
        timer.setDelay(seconds * 1000);
    }
    
    public int getUpdateInterval() {
        return seconds;
    }
    public void setForcePark(boolean park) {
    	forcePark = park;
    	System.out.println("forcePark = " + forcePark);
    }
    public boolean isForcePark() {
    	return forcePark;
    }
    public void setAzTolerance(double azTolerance) {
        this.azTolerance = azTolerance;
    }
    
    public double getAzTolerance() {
        return azTolerance;
    }
    
    public void setElTolerance(double elTolerance) {
        this.elTolerance = elTolerance;
    }
    
    public double getElTolerance() {
        return elTolerance;
    }
    
    public void setTrackingBody(String body) {
        this.trackingBody = body;
    }
    
    public String getTrackingBody() {
        return trackingBody;
    }
    
    public void setDegreesBelowHorizon(double degrees) {
        degreesBelowHorizon = degrees;
    }
    
    public double getDegreesBelowHorizon() {
        return degreesBelowHorizon;
    }
    
    public void setDegreesAboveHorizon(double degrees) {
        degreesAboveHorizon = degrees;
    }
    
    public double getDegreesAboveHorizon() {
        return degreesAboveHorizon;
    }
    
    public void setParkBelowMin(boolean belowMin) {
        parkBelowMin = belowMin;
    }
    
    public boolean isParkBelowMin() {
        return parkBelowMin;
    }   
    
    /**
     * Asks both rotors for their position; replies come back through rotorEventOccurred.
     */
    public void queryPosition() {
        fireRotorQueryEvent(new RotorQueryEvent(this, "az"));
        fireRotorQueryEvent(new RotorQueryEvent(this, "el"));
    }
        
    public void setAzRotor(SerialRotor rotor) {
        azRotor = rotor;
    }
    
    public void setElRotor(SerialRotor rotor) {
        elRotor = rotor;
    }

    /**
     * Matches by object identity against the rotors set through setAzRotor and setElRotor; events
     * from any other source are ignored.
     */
    public void rotorEventOccurred(RotorEvent evt) {
        Object source = evt.getSource();
        
        if (source == azRotor) {
            lastAz = evt.getHeading();
        }
        if (source == elRotor) {
            lastEl = evt.getHeading();
        }
    }
    
    /**
     * Rounds d to the nearer multiple of r, with ties going up. For example, round(7.3, 5) gives
     * 5, since 2.3 is less than 2.7, while round(7.5, 5) gives 10.
     */
    protected double round(double d, double r) {
        double rounded1 = d - (d % r);
        double rounded2 = (d - (d % r)) + r;
        
        assert(rounded2 >= 0);
        assert(rounded1 >= 0);
        
        if ((Math.abs(d - rounded1)) < (Math.abs(d - rounded2))) {
            return rounded1;
        } else {
            return rounded2;
        }
    }
    /**
     * Sends both park positions at once, with no tolerance check against the last headings.
     */
    public void forceToPark() {
    	double newAz = getParkAz();
    	double newEl = getParkEl();
		
				fireRotorCommandEvent(new RotorCommandEvent(this, "az", newAz));
			
				fireActionEvent(new ActionEvent(this, 32353784, "azRotor"));
			
		
				fireRotorCommandEvent(new RotorCommandEvent(this, "el", newEl));
				fireActionEvent(new ActionEvent(this, 349789684, "elRotor"));
    }
    /**
     * Without park mode, an azimuth of 360 or more is reduced once, so 365 becomes 5. If the
     * elevation is at or above degreesBelowHorizon, the position is tracked; otherwise the
     * below-threshold events are fired and, with parkBelowMin set, the rotors are parked. A NaN
     * input fails every comparison: a NaN azimuth sends no az command, and a NaN elevation takes
     * the below-threshold branch.
     */
    protected void processNewHeadings(double reportedAz, double reportedEl) {
    	//The class is in force park mode if the value of forcePark is true.
    	//This mode will force the antenna to move to the park-az and park-el values as defined in the 
    	//parkAz and parkEl values.
    
    	if(forcePark){
    		    	double newAz = getParkAz();
    		    	double newEl = getParkEl();
    		    
    		    	System.out.println(forcePark);
    		    	// In park mode no horizon events are fired, and only headings off by more than
    		    	// the tolerance are commanded.
    		    	if (Math.abs(newAz - lastAz) > azTolerance) {
    					
    					fireRotorCommandEvent(new RotorCommandEvent(this, "az", newAz));
    					fireActionEvent(new ActionEvent(this, 32353784, "azRotor"));
    				}
    				if (Math.abs(newEl - lastEl) > elTolerance) {
    					fireRotorCommandEvent(new RotorCommandEvent(this, "el", newEl));
    					fireActionEvent(new ActionEvent(this, 349789684, "elRotor"));
    				}
    	}else{
    	
        double newAz = reportedAz;
        double newEl = reportedEl;
       
        if (newAz >= 360) {
            newAz = newAz - 360;
        }
        if (reportedEl >= degreesBelowHorizon) {
            
            if (Math.abs(newAz - lastAz) > azTolerance) {
                
                fireRotorCommandEvent(new RotorCommandEvent(this, "az", newAz));
                fireActionEvent(new ActionEvent(this, 32353784, "azRotor"));
            }
            
            // With degreesAboveHorizon 80, lastEl 10, newEl -2 and tolerance 1: the change of 12
            // passes, -2 is not above 80, and lastEl is over 1, so elevation is commanded to 0. A
            // second negative target then finds lastEl near 0 and sends nothing.
            if (Math.abs(newEl - lastEl) > elTolerance) {
                fireActionEvent(new ActionEvent(this, 34999984, "above threshold"));
                if (newEl > degreesAboveHorizon) {
                    fireActionEvent(new ActionEvent(this, 88889684, "out of elevation range"));                    
                } else if (newEl < 0 && lastEl > 1) {
                    fireRotorCommandEvent(new RotorCommandEvent(this, "el", 0.0));
                    fireActionEvent(new ActionEvent(this, 349789684, "elRotor"));
                } else if (newEl >= 0) { 
                    fireRotorCommandEvent(new RotorCommandEvent(this, "el", newEl));
                    fireActionEvent(new ActionEvent(this, 349789684, "elRotor"));
                }
            }
        } else {
            
            // below threshold
            System.out.println("below threshold");
            // The park positions are compared with the last headings, so repeated below-threshold
            // updates do not resend a park the rotors have already reached.
            if (parkBelowMin) {
                System.out.println("parkbelowmin");
                if (Math.abs(parkAz - lastAz) > azTolerance) {
                    fireRotorCommandEvent(new RotorCommandEvent(this, "az", parkAz));
                    fireActionEvent(new ActionEvent(this, 32353784, "azRotor"));
                }
                if (Math.abs(parkEl - lastEl) > elTolerance) {
                    fireRotorCommandEvent(new RotorCommandEvent(this, "el", parkEl));
                    fireActionEvent(new ActionEvent(this, 349789684, "elRotor"));
                }         
            }
            fireActionEvent(new ActionEvent(this, 88889684, "out of elevation range"));
            fireActionEvent(new ActionEvent(this, 888823484, "below threshold"));
        }
        // Uses the raw reported elevation, so 0 counts as above the horizon.
        if (reportedEl < 0) {
            fireActionEvent(new ActionEvent(this, 3738494, "below horizon"));
        } else {
            fireActionEvent(new ActionEvent(this, 3738554, "above horizon"));
        }
      }
    }
	
	public double getParkAz() {
		return parkAz;
	}

	public void setParkAz(double parkAz) {
		this.parkAz = parkAz;
	}

	public double getParkEl() {
		return parkEl;
	}

	public void setParkEl(double parkEl) {
		this.parkEl = parkEl;
	}
    
}
