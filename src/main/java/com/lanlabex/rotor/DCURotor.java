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

public class DCURotor extends SerialRotor
{

   public static final int SECURITY_USER = 0;
   public static final int SECURITY_ADMIN = 1;
   public static final int SECURITY_OVERRIDE = 2;

   public static final int MODE_NORMAL = 0;
   public static final int MODE_MASTER_SLAVE = 1;
   public static final int MODE_MASTER_CR = 2;
   public static final int MODE_SLAVE_CR = 3;
   public static final int MODE_DEBUG = 4;

   public static final int ROTORTYPE_POT = 0;
   public static final int ROTORTYPE_COUNTER = 1;
   public static final int ROTORTYPE_HAM = 2;
   public static final int ROTORTYPE_T2X = 3;
   public static final int ROTORTYPE_TIC = 4;
   public static final int ROTORTYPE_ORION = 5;
   public static final int ROTORTYPE_SPID = 6;

   public static final String ACK = "\u0006";
   public static final String SOH = "\u0001";

   public static final int MODEL_UNKNOWN = -1;
   public static final int MODEL_RT20 = 20;
   public static final int MODEL_RT21 = 21;

   private int modelnumber = MODEL_UNKNOWN;

   private String dataString = "";
   private boolean poll = false;
   private int pollInterval = 1000;
   private Timer pollTimer;
   private volatile int unkCounter = 0;

   public DCURotor()
   {
      super();
      pollTimer = new Timer();
   }


   ////////////////////////////////////////////////////////////////////////////


   /**
    * Method to identify / change the underlying model designation.
    * <p>
    * valid model numbers are:
    * <ul>
    * <li> RT-20</li>
    * <li> RT-21</li>
    * </ul>
    * @param modelnumber
    */
   public void setModel(int modelnumber)
   {
      //Set the model-number
      this.modelnumber = modelnumber;
   }


   ////////////////////////////////////////////////////////////////////////////


   /**
    * Method to specify a non-default reporting rate for the controller
    * @param millis
    *    The number of milliseconds between polling events
    */
   public void setPollRate(int millis)
   {
      pollInterval = millis;
   }


   ////////////////////////////////////////////////////////////////////////////


   @Override
   public void enablePolling(boolean enable)
   {
      if (enable)
      {
         //If there is already an active timer, kill it
         if (pollTimer!=null) {pollTimer.cancel();}

         //Create a new timer
         pollTimer = new Timer();

         //send it to be scheduled for running
         pollTimer.scheduleAtFixedRate(new TimerTask(){
            public void run()
            {
               try
               {
                  queryPosition();
               } catch (IOException ex)
               {
                  ex.printStackTrace();
                  pollTimer.cancel();
               }
            }}, pollInterval * 2, pollInterval);
      }
      else
      {
         pollTimer.cancel();
      }
   }


   ////////////////////////////////////////////////////////////////////////////


   /**
    * This method is called automatically when a rotor command event is
    * generated from one of the GUI controls.
    * @param evt
    */
   public synchronized void rotorCommandOccurred(RotorCommandEvent evt)
   {
      //Does this command event even apply to me???
      if (!evt.getRotor().equals(getName())) return;

      //The turn commands are not handled here, so just bail out
      if (evt.getHeading() == RotorCommandEvent.TURN_CCW) return;
      if (evt.getHeading() == RotorCommandEvent.TURN_CW) return;

      //String value was in degrees, convert it to a long, then to a string for the
      //controller code
      long heading = Math.round(evt.getHeading());
      String headingString;
      if (heading < 10)
      {
         headingString = "00"+heading;
      } else if (heading < 100)
      {
         headingString = "0"+heading;
      } else
      {
         headingString = ""+heading;
      }

      //All communications to the controller are terminated by a ';' character.
      //All received data through the serial port is terminated by a ';' character as
      //well.  Exoplanations of the protocol codes, should you need to decipher
      //everything yourself are as follows:
      //
      //PATTERN: 'A'
      //SIGNIFIES: STEPPER MOTOR COMMAND COMMANDS
      //MEANING:
      //  A - readings in and out needs 4 char plus terminator
      //  P - Switches from sdj to/from stepper output to rotor
      //  M - Mode of stepper 0 =normal, 1 = master/slave,
      //             2 = master cr, 3 = slave cr, 4 = debug
      //
      //PATTERM: 'R'
      //SIGNIFIES: READ_FROM_EXTENDED_ADDRESS
      //MEANINGS:
      //  A - CCW cal reading 0-1023
      //  B - CW cal reading 0-1023
      //  C - Direction and count of stepper steps i.e. -0100,0100
      //  D - Rotor Cal offset
      //  E - Reverse delay to stepper motor
      //  F - Minimum stepper motor speed
      //  G - Maximum stepper motor speed
      //  H - CCW rotor limit in 0-359
      //  I - CW rotor limit in 0-359
      //  J - Rotor Type
      //  K - Controller clock pulse divider
      //  L - Calibration Range
      //  M - Controller mode
      //  N - Stepper motor ramp speed delay
      //  O - LED Brightness
      //  P - Motor run timeout
      //  Q - Controller security code
      //  1 - return controller version
      //
      //PATTERN: 'W'
      //SIGNIFIES: WRITE_TO_EXTENDED_ADDRESS
      //MEANINGS:
      //  A - CCW cal reading 0-1023
      //  B - CW cal reading 0-1023
      //  D - Rotor Cal offset
      //  E - Reverse delay to stepper motor
      //  F - Minimum stepper motor speed
      //  G - Maximum stepper motor speed
      //  H - CCW rotor limit in degrees
      //  I - CW rotor limit in degrees
      //  J - Rotor Type
      //  K - Controller clock pulse divider
      //  L - Calibration Range
      //  M - Controller mode
      //  N - Stepper motor ramp delay
      //  O - LED Brightness
      //  P - Motor Run Timeout
      //  Q - Security Code
      //  0 - Reset to all parameters to factory default
      //  2 - Vanity Name - text string

      String commandString = "AP1" + headingString + ";AM1;";

      //*****************************************************************************//
      //AP1
      //Description - Direct sequential stepper output to rotor.
      //Returns: nothing
      //AM1
      //Description - Match Controllers.
      //Returns: nothing
      //*****************************************************************************//

      try
      {
         this.sendToRotor(commandString);
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }

   }


   /////////////////////////////////////////////////////////////////////////////////////////

   public synchronized void serialEvent(SerialPortEvent event)
   {
      switch (event.getEventType())
      {
         case SerialPortEvent.DATA_AVAILABLE:

            try
            {
               //Read in all data from the input stream
               while (inputStream.available() > 0)
               {
                  char ch = (char) inputStream.read();

                  //Append to the data string
                  dataString += ch;

                  //Check for end of message character
                  if (ch == ';')
                  {
                     //***************************************************************************//
                     //Differentiate between ACK codes, EE register responses and position
                     //readings from the controller
                     //***************************************************************************//
                     if (dataString.contains(ACK))
                     {
                        if (dataString.charAt(dataString.length() - 2) == '\u0006')
                        {
                           //nothing needs done - just eat the ACK code
                           dataString = "";
                        } else if (dataString.charAt(dataString.length() - 3) == '\u0006')
                        {
                           //nothing needs done - just eat the ACK code
                           dataString = "";
                        }

                        //ACK anywhere else: the reply is dropped all the same
                        dataString = "";
                        continue;
                     } else if (dataString.contains(SOH))
                     {
                        //***************************************************************************//
                        //QUERY DATA RESPONSES
                        //***************************************************************************//
                        //The register token precedes the SOH, the value follows it up to the terminator
                        char eeRegisterToken = dataString.charAt(dataString.indexOf(SOH) - 1);
                        String value = dataString.substring(dataString.indexOf(SOH) + 1, dataString.length() - 1);
                        fireEEUpdateEvent(new EEUpdateEvent(this, eeRegisterToken, value));

                        //clear out dataString
                        dataString = "";
                        //***************************************************************************//
                        //END EE_REGISTER RESPONSE LOGIC
                        //***************************************************************************//


                     } else if (dataString.contains("."))
                     {
                        //A decimal heading identifies an RT-21
                        if (dataString.length() > 1)
                        {
                           String[] strs = dataString.split(";");
                           if (strs.length > 0)
                           {
                               if (strs[strs.length -1].length()>0)
                               {
                                   //multiple strings might be in the collection...have to be careful
                                   //and get the last string instead of the 0 string!
                                   double d = Double.parseDouble(strs[strs.length - 1]);
                                   fireRotorEvent(new RotorEvent(this, d, RotorEvent.STATUS_OK, 0));
                                   dataString = "";
                                   modelnumber = MODEL_RT21;
                               }
                           }
                        }
                        continue;
                     }
                     else
                     {
                        //Received data is anything else is an actual response from the AI1 command
                        //just get the substring out from the end

                        if (dataString.length() > 3)
                        {
                           dataString = dataString.replaceAll(";", " ");
                           dataString = dataString.substring(dataString.length()-4);

                           //actually return an angle, now that it's been determined where the bytes
                           //are in the return
                           double d = Double.parseDouble(dataString);
                           fireRotorEvent(new RotorEvent(this, d, RotorEvent.STATUS_OK,0));
                           dataString="";
                           modelnumber = MODEL_RT20;
                        }

                     }
                  }
               }
            } catch (Exception e)
            {
               e.printStackTrace();
               dataString = "";
            }
            break;
      }
   }
   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to command the controller to stop all rotational motion
    * @throws IOException
    */
   public void stopRotor()
      throws IOException
   {
      sendToRotor(";");
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to query the controller to, when received over the serial busline,
    * will lead to the controller returning the current position in degrees
    * @throws IOException
    * <p>
    * <b>PATTERN AI1</b>
    * <ul>
    * <li> <pre>[No parameter]</pre>
    * <li> Controller returns the current sensor position in degrees.
    * </ul>
    *
    */
   @Override
   public void queryPosition()
      throws IOException
   {
      sendToRotor("AI1;");
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * This method is called when a query event is generated in the system.  If the
    * event names this rotor, the current position is queried from the controller.
    * @param evt
    *    Query event which was generated.
    */
   public void rotorQueryOccurred(RotorQueryEvent evt)
   {
      //if the event fired is intended for this rotor to handle, then do so
      if (evt.getRotor().equals(getName()))
      {
         try
         {
            this.queryPosition();
         } catch (IOException ex)
         {
            ex.printStackTrace();
         }
      }
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Response routine to generate a stop command on this rotor's connected unit
    * when a stop event is generated in the system for the matching rotor.
    * @param evt
    */
   public void rotorStopEventOccurred(RotorStopEvent evt)
   {
      if (evt.getRotor().equals(getName()))
      {
         //Bring the roto to a stop
         try
         {
            stopRotor();
         } catch (IOException ex)
         {
            ex.printStackTrace();
         }
      }
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the counterclockwise calibration value of the controller.
    * @param value
    *    Value to which the calibration point is desired to take:
    *    0 < value < 1023
    */
   public void setCCWCalValue(int value)
   {
      //RA0 to get
      //WA0 to set
      try
      {
         sendToRotor("WA0" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the clockwise calibration value of the controller.
    * @param value
    *    Value to which the calibration point is desired to take: 0 < value < 1023
    */
   public void setCWCalValue(int value)
   {
      //RB0 to get
      //WB0 to set
      try
      {
         sendToRotor("WB0" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   ////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the value for the security level of the controller.
    *
    * @param value
    *    Value which the security level of the controller will be set to take:
    * SECURITY_USER, SECURITY_ADMIN, and SECURITY_OVERRIDE are valid arguments.
    */
   public void setSecurity(int value)
   {
      //RQ0 to get
      //WQ0 to set
      try
      {
         sendToRotor("WQ0" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   //The message is 'WO2' followed by the brightness to which to set the LEDs
   public void setBrightness(int value)
   {
      //RO0 to get
      //WO2 to set
      try
      {
         sendToRotor("WO2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the counterclockwise limit for rotor travel, in degrees.
    * <p>
    * <b>PATTERN WH2</b>
    * @param value
    *    The counterclockwise limit in degrees.
    */
   public void setCCWLimit(int value)
   {
      //RH0 to get
      //WH2 to set
      try
      {
         sendToRotor("WH2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the calibration range for the rotor - legal values are 90/180/270/360
    * @param degrees
    *    Number of degrees between the initial 0 and the final maximum angle
    * of the rotor.
    */
   public void setCalRange(int degrees)
   {
      //RL0 to get
      //WL2 to set
      if (degrees == 90 || degrees == 180 || degrees == 270 || degrees == 360)
      {
         try
         {
            sendToRotor("WL2" + degrees + ";");
         } catch (IOException ex)
         {
            ex.printStackTrace();
         }
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the clockwise limit desired for the tracking rotor, in degrees.
    * @param value
    *    The clockwise limit of rotation in degrees.
    */
   public void setCWLimit(int value)
   {
      //RI0 to get
      //WI2 to set
      try
      {
         sendToRotor("WI2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the maximum speed of the rotor.
    * @param value
    *    Values accepted are in the range of 001 to 255.
    */
   public void setMaxSpeed(int value)
   {
      //RG0 to get
      //WG2 to set    WG2xyz  001<xyz<255
      try
      {
         sendToRotor("WG2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * This method is used the set the minimum starting speed of the rotor.
    * @param value
    *    The value in this method should be set in the range of 001 to 255.
    */
   public void setMinSpeed(int value)
   {
      //RF0 to get
      //WF2 to set   WF2xyz    001<xyz<255
      try
      {
         sendToRotor("WF2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * This method is used to set the amount of time the controller should wait before
    * ramping the speed from the minimum speed to the maximum speed.
    * @param value
    *    The value in this method should be set in the range of 001 to 999.
    */
   public void setRampDelay(int value)
   {
      //RN0 to get
      //WN2 to set   WN2xyz    001<xyz<999
      try
      {
         sendToRotor("WN2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to set the amount of delay prior to enacting a directional change for the rotor.
    * @param value
    *    The delay value sent to the controller.
    */
   public void setReverseDelay(int value)
   {
      //RE0 to get
      //WE2 to set
      try
      {
         sendToRotor("WE2" + value + ";" );
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Sets the divisor applied by the controller to its clock pulses.
    * @param value
    *    The divisor sent to the controller.
    */
   public void setPulseDivider(int value)
   {
      //RK0 to get
      //WK2 to set
      try
      {
         
         sendToRotor("WK2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * This method is used to set the controller to the type of rotator which
    * the controller will be working.  For your convenience, the following
    * constants are available for your use to set this parameter:
    * ROTORTYPE_POT
    * ROTORTYPE_COUNTER
    * ROTORTYPE_HAM
    * ROTORTYPE_T2X
    * ROTORTYPE_TIC
    * ROTORTYPE_ORION
    * ROTORTYPE_SPID
    * @param value
    */
   public void setRotorType(int value)
   {
      //RJ0 to get
      //WJ2 to set
      try
      {
         sendToRotor("WJ2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Sets the controller mode, one of the MODE_ constants.
    * @param value
    */
   public void setMode(int value)
   {
      //RM0 to get
      //WM2 to set
      try
      {
         sendToRotor("WM2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Sets the motor run timeout.
    * @param value
    */
   public void setTimeout(int value)
   {
      //RP0 to get
      //WP2 to set
      try
      {
         sendToRotor("WP2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Sets the vanity name of the controller.
    * @param string
    */
   public void setVanity(String string)
   {
      try
      {
         sendToRotor("W22" + string + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Sets the rotor calibration offset.
    * @param value
    */
   public void setOffset(int value)
   {
      //RD0 to get
      //WD2 to set
      try
      {
         sendToRotor("WD2" + value + ";");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Tells the controller that the rotor currently points at the given heading.
    * @param heading
    *    Heading in degrees, sent with one decimal place.
    */
   public void calibrate(double heading)
   {
      DecimalFormat df = new DecimalFormat("000.0", DecimalFormatSymbols.getInstance(Locale.US));
      String headingString = df.format(heading);
      String commandString = "AW1" + headingString + ";";
      try
      {
         sendToRotor(commandString);
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Resets all parameters of the controller to factory default.
    */
   public void resetEE()
   {
      try
      {
         sendToRotor("W00;");
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to start the counterclockwise calibration of the controller
    * @throws IOException
    */
   public void doCCWCalibration()
      throws IOException
   {
      sendToRotor("C00;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to start the clockwise calibration of the controller
    * @throws IOException
    */
   public void doCWCalibration()
      throws IOException
   {
      sendToRotor("C10;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Method to query the controller to get the current A/D reading of the rotor?
    * @throws IOException
    */
   public void queryAD_Value()
      throws IOException
   {
      sendToRotor("R00;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryCCWCal()
      throws IOException
   {
      sendToRotor("RA0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryCWCal()
      throws IOException
   {
      sendToRotor("RB0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryPulseCount()
      throws IOException
   {
      sendToRotor("RC0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryCalOffset()
      throws IOException
   {
      sendToRotor("RD0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryReverseDelay()
      throws IOException
   {
      sendToRotor("RE0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryMinSpeed()
      throws IOException
   {
      sendToRotor("RF0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryMaxSpeed()
      throws IOException
   {
      sendToRotor("RG0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * Query the rotor for the current setting of the ccw limit value - deg
    * @throws IOException
    */
   public void queryCCWLimit()
      throws IOException
   {
      sendToRotor("RH0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   /**
    * query the rotor for the current setting of the cw limit value - deg
    * @throws IOException
    */
   public void queryCWLimit()
      throws IOException
   {
      sendToRotor("RI0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryRotorType()
      throws IOException
   {
      sendToRotor("RJ0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryPulseDivider()
      throws IOException
   {
      sendToRotor("RK0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryCalRange()
      throws IOException
   {
      sendToRotor("RL0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryMode()
      throws IOException
   {
      sendToRotor("RM0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryRampDelay()
      throws IOException
   {
      sendToRotor("RN0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryBrightness()
      throws IOException
   {
      sendToRotor("RO0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryMotorTimeout()
      throws IOException
   {
      sendToRotor("RP0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void querySecurity()
      throws IOException
   {
      sendToRotor("RQ0;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   public void queryVersion()
      throws IOException
   {
      sendToRotor("R10;");
   }


   /////////////////////////////////////////////////////////////////////////////////////////


   @Override
   public void closeConnection()
      throws IOException
   {
      pollTimer.cancel();
      super.closeConnection();
   }


} // end of class DCURotor
