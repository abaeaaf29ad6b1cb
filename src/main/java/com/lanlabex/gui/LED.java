/*
 * Draws a round lamp that fills the smaller side of the panel, in the on colour while lit and the
 * off colour otherwise. flash() sets the lit flag, repaints and restarts a one-shot Swing timer
 * whose expiry calls setOff(). A flash during a flash therefore extends the lit time from the
 * latest call. Each colour setter repaints at once.
 */
package com.lanlabex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A round status lamp. flash() lights it in the on colour for the flash duration, then it shows
 * the off colour again.
 */
public class LED extends JPanel
{
   private Color onColor = Color.GREEN;
   private Color offColor = Color.GRAY;
   /**
    * volatile, so a write from any thread is seen when paintComponent reads it on the event
    * thread.
    */
   private volatile boolean on = false;
   private final Timer offTimer;

   public LED()
   {
      setOpaque(false);
      // The lamp stays lit 500 ms by default; setFlashDuration changes this.
      offTimer = new Timer(500, new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            setOff();
         }
      });
      // One-shot, so the lamp goes dark once per flash and the timer then stays idle.
      offTimer.setRepeats(false);
   }

   public void setOnColor(Color onColor)
   {
      this.onColor = onColor;
      repaint();
   }

   public void setOffColor(Color offColor)
   {
      this.offColor = offColor;
      repaint();
   }

   public void setFlashDuration(int millis)
   {
      // Only the initial delay matters because the timer does not repeat. A flash already running
      // keeps its old delay until the next restart.
      offTimer.setInitialDelay(millis);
   }

   public void flash()
   {
      on = true;
      repaint();
      offTimer.restart();
   }

   public void setOff()
   {
      on = false;
      repaint();
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Minus one so the 1-pixel outline fits. A 20 by 30 panel gives d = 19, and drawOval then
      // covers pixels 0 to 19.
      int d = Math.min(getWidth(), getHeight()) - 1;
      g2d.setColor(on ? onColor : offColor);
      g2d.fillOval(0, 0, d, d);
      g2d.setColor(Color.DARK_GRAY);
      g2d.drawOval(0, 0, d, d);
   }
}
