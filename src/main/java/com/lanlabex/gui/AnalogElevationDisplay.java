package com.lanlabex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class AnalogElevationDisplay extends JPanel
{
    private Color backgroundColor = Color.BLACK;
    private Color needleColor = Color.YELLOW;
    private Color tickColor = Color.WHITE;
    private Color labelColor = Color.WHITE;
    private double angle;
    
    public AnalogElevationDisplay()
    {
        initComponents();
    }
              
    private void initComponents()
    {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        // Prefers 400 wide and 278 high, can shrink to 0 and grows without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE)
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 278, Short.MAX_VALUE)
        );
    }

    @Override
    public void paintComponent(Graphics g)
    {
       //The height is the bottom of the arc
       //The width is the rightmost edge

       //Pick up some basic working metrics
       int xOrigin = this.getWidth()/2;
       // The needle pivots at the bottom centre, e.g. (200, 278) for a 400x278 panel.
       int yOrigin = this.getHeight();

       // Clears the panel first, so it must run before any drawing.
       super.paintComponent(g);
       Graphics2D g2d = (Graphics2D)g;

       //Paint the arc
       g2d.setColor(backgroundColor);
        // The square box is getWidth() on each side, centred on the needle's pivot, and the
        // extent 0 to 180 fills only the upper half circle.
        g2d.fillArc(0,yOrigin - xOrigin,this.getWidth(),this.getWidth(),0,180);

       //Paint the needle
       g2d.setColor(needleColor);
       g.drawLine(xOrigin,yOrigin,xOrigin,0);

    }

    public void setBackgroundColor(Color background)
    {
        backgroundColor = background;
    }

    public void setNeedleColor(Color needleColor)
    {
        this.needleColor = needleColor;
    }

    public void setTickColor(Color tickColor)
    {
        this.tickColor = tickColor;
    }

    public void setLabelColor(Color labelColor)
    {
        this.labelColor = labelColor;
    }

    public void setAngle(double degrees)
    {
        this.angle = degrees;
    }

    public static void main(String [] args)
    {
       JFrame frame = new JFrame();
       frame.add(new AnalogElevationDisplay());
       frame.pack();
       frame.setVisible(true);
    }
}
