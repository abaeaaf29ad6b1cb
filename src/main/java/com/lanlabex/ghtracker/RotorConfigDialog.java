/*
 * Modal dialog for editing rotor settings: the serial port for each of the azimuth and elevation
 * rotors, a tracking tolerance for each axis, elevation limits, the update interval and a park
 * position. The constructor builds the widgets, loads the caller's values into them, and fills
 * both port lists with the serial ports that CommPortIdentifier reports, each list headed by
 * "NONE". Pressing OK validates the choices, copies them into private fields and hides the dialog.
 * Cancel only records CANCEL_OPTION and hides it. Callers show the dialog, which blocks because it
 * is modal, then read getReturnVal and the getters; the park getters read their widgets live
 * instead of using stored fields.
 */
package com.lanlabex.ghtracker;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RotorConfigDialog extends javax.swing.JDialog {

    /**
     * These are arbitrary, distinct codes stored in returnVal. Closing the window with its frame
     * button sets neither, so returnVal stays at its default of 0.
     */
    public static final int OK_OPTION = 2345234;
    public static final int CANCEL_OPTION = 23455432;
    
    /**
     * The tolerance, elevation and interval fields start as the constructor arguments and are
     * overwritten only when OK passes validation, so Cancel leaves the caller's originals in
     * place.
     */
    private double azTolerance;
    private double elTolerance;
    /**
     * The port names start as null. Unlike the fields above, they change as soon as the user picks
     * a port, before OK or Cancel, and they may hold "NONE".
     */
    private String azSerialPort;
    private String elSerialPort;
    private double minElevation;
    private double maxElevation;
    private int updateInterval;
    private int returnVal;
    

    /** Creates new form RotorConfigDialog */
    public RotorConfigDialog(java.awt.Frame parent, String azPortString, 
            String elPortString, double azTolerance, double elTolerance, 
            double minElevation, double maxElevation, boolean parkBelowMinEl, 
            int parkAz, int parkEl, int updateInterval) {
        // Passing true makes the dialog modal, so the caller's setVisible(true) returns only after
        // OK or Cancel hides the dialog or the window is closed.
        super(parent, true);
        this.azTolerance = azTolerance;
        this.elTolerance = elTolerance;
        this.updateInterval = updateInterval;
        this.minElevation = minElevation;
        this.maxElevation = maxElevation;
        // initComponents must run first, because every widget touched below is created there.
        initComponents();
        setResizable(false);
        
        parkCheckBox.setSelected(parkBelowMinEl);
        parkAzSpinner.setValue(parkAz);
        parkElSpinner.setValue(parkEl);
        
        //Deal with azToleranceComboBox
        ComboBoxModel azcbModel = azToleranceComboBox.getModel();
        
        // Selects the list entry whose parsed value equals azTolerance exactly; for example, 0.5
        // matches "0.5". With no match, such as 0.25, the model keeps its first entry "10"
        // selected.
        for(int i =0; i < azcbModel.getSize(); i++){
            double z = Double.parseDouble( (String) azcbModel.getElementAt(i) );
            if (z == azTolerance) {
                azcbModel.setSelectedItem( azcbModel.getElementAt(i) );
                break;
            }
        }
        
        //Deal with elToleranceComboBox
        ComboBoxModel elcbModel = elToleranceComboBox.getModel();
        
        // The elevation tolerance list uses the same exact-value match; an unmatched elTolerance
        // likewise leaves "10" selected.
        for(int i =0; i < elcbModel.getSize(); i++){
            double z = Double.parseDouble( (String) elcbModel.getElementAt(i) );
            if (z == elTolerance) {
                elcbModel.setSelectedItem( elcbModel.getElementAt(i) );
                break;
            }
        }
        
        // The min and max spinners use double models and the interval spinner an integer model, so
        // autoboxing here yields the Double and Integer types that OK later casts back.
        dbhSpinner.setValue(minElevation);
        dahSpinner.setValue(maxElevation);
        updateIntervalSpinner.setValue(updateInterval);
        
        // Each axis gets its own model, so the two lists keep independent selections over the same
        // port names.
        DefaultComboBoxModel azModel = new DefaultComboBoxModel();
        DefaultComboBoxModel elModel = new DefaultComboBoxModel();
        
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        
        // "NONE" is added first, so DefaultComboBoxModel selects it automatically. It stays
        // selected when the saved port name is not among the ports found.
        azModel.addElement("NONE");
        elModel.addElement("NONE");
        
        while(ports.hasMoreElements()){
            CommPortIdentifier cid = (CommPortIdentifier) ports.nextElement();
            // Only serial ports are offered, and other port types from the enumeration are
            // skipped. Each serial port goes into both lists, and a name equal to the saved
            // azimuth or elevation port becomes that list's selection.
            if (cid.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                azModel.addElement(cid.getName() );
                elModel.addElement(cid.getName() );
                if( cid.getName().equals(azPortString)){
                    azModel.setSelectedItem(cid.getName() );
                }
                if( cid.getName().equals(elPortString) ) {
                    elModel.setSelectedItem(cid.getName() );
                }
            }
        }
        
        // The filled models replace the empty default models the combo boxes were created with in
        // initComponents.
        azComboBox.setModel(azModel);
        elComboBox.setModel(elModel);

    }

    /**
     * Creates every widget and wires the buttons and port lists to the handlers below. It then
     * sets the tolerance choices and spinner ranges, lays out three GroupLayout panels inside the
     * content pane, and lets pack size the window.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        fileChooser = new JFileChooser();
        okButton = new JButton();
        cancelButton = new JButton();
        azComboBox = new JComboBox();
        elComboBox = new JComboBox();
        jLabel6 = new JLabel();
        jLabel5 = new JLabel();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        azToleranceComboBox = new JComboBox();
        elToleranceComboBox = new JComboBox();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        dbhLabel = new JLabel();
        dahLabel = new JLabel();
        dbhSpinner = new JSpinner();
        dahSpinner = new JSpinner();
        jLabel8 = new JLabel();
        updateIntervalSpinner = new JSpinner();
        jPanel3 = new JPanel();
        parkCheckBox = new JCheckBox();
        parkAzSpinner = new JSpinner();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        parkElSpinner = new JSpinner();
        jLabel7 = new JLabel();

        // Closing through the window frame disposes the dialog without touching returnVal.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rotor Configuration");
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // These listeners copy each new port selection into azSerialPort or elSerialPort as it
        // happens.
        azComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                azComboBoxActionPerformed(evt);
            }
        });

        elComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                elComboBoxActionPerformed(evt);
            }
        });

        jLabel6.setText("Elevation");
        jLabel5.setText("Azimuth:");
        jLabel2.setText("AZ Tracking tolerance (deg):");
        // Tolerance choices are degree strings, largest first. Both the constructor and OK parse
        // them with Double.parseDouble.
        azToleranceComboBox.setModel(new DefaultComboBoxModel(new String[] {"10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0.5", "0.3", "0.2", "0.1", "0.05" }));
        elToleranceComboBox.setModel(new DefaultComboBoxModel(new String[] {"10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0.5", "0.3", "0.2", "0.1", "0.05" }));
        jLabel1.setText("EL Tracking tolerance (deg):");
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .add(12, 12, 12)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(elToleranceComboBox, 0, 82, Short.MAX_VALUE)
                    .add(azToleranceComboBox, 0, 82, Short.MAX_VALUE)))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(azToleranceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(elToleranceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );
        dbhLabel.setText("Min elevation (deg):");
        dahLabel.setText("Max elevation (deg):");
        // Min elevation ranges from -90 to 90 and max elevation from 0 to 180, both as doubles
        // stepping by 1.0. The interval is an integer from 1 to 10000 seconds, with a default of
        // 10.
        dbhSpinner.setModel(new SpinnerNumberModel(0.0, -90.0, 90.0, 1.0));
        dahSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 180.0, 1.0));
        jLabel8.setText("Update Interval (s):");
        updateIntervalSpinner.setModel(new SpinnerNumberModel(10, 1, 10000, 1));
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(dbhLabel)
                    .add(dahLabel)
                    .add(jLabel8))
                .add(28, 28, 28)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(dbhSpinner)
                    .add(dahSpinner)
                    .add(updateIntervalSpinner))
                .addContainerGap(32, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(updateIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dbhSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(dbhLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dahSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(dahLabel))
                .add(43, 43, 43))
        );
        parkCheckBox.setText("Park rotor below minimum elevation");
        // Park azimuth is an integer from 0 to 359 and park elevation one from -90 to 90, so
        // getParkAz and getParkEl can cast the values to Integer.
        parkAzSpinner.setModel(new SpinnerNumberModel(0, 0, 359, 1));
        jLabel3.setText("AZ:");
        jLabel4.setText("EL:");
        parkElSpinner.setModel(new SpinnerNumberModel(0, -90, 90, 1));
        jLabel7.setText("Park position:");
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel3Layout.createSequentialGroup()
                                .add(jLabel3)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(parkAzSpinner, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(jLabel4)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(parkElSpinner, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                            .add(jLabel7)))
                    .add(parkCheckBox))
                .addContainerGap(36, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(parkCheckBox)
                .add(8, 8, 8)
                .add(jLabel7)
                .add(3, 3, 3)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(parkAzSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(jLabel4)
                    .add(parkElSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The content pane stacks the port labels and lists, then the tolerance, limits and park
        // panels, then the OK and Cancel buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(azComboBox, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel5))
                        .add(39, 39, 39)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel6)
                            .add(elComboBox, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)))
                    .add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(okButton, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 58, Short.MAX_VALUE)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jLabel6))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(azComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(elComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(11, 11, 11)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(okButton)
                    .add(cancelButton))
                .addContainerGap())
        );
        // pack sizes the window to the layout's preferred size, and the constructor then fixes
        // that size by making the dialog non-resizable.
        pack();
    }//GEN-END:initComponents

    /**
     * Records the elevation port as soon as the selection changes.
     */
    private void elComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_elComboBoxActionPerformed
        elSerialPort = (String) elComboBox.getSelectedItem();
    }//GEN-LAST:event_elComboBoxActionPerformed

    /**
     * Records the azimuth port as soon as the selection changes.
     */
    private void azComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_azComboBoxActionPerformed
        azSerialPort = (String) azComboBox.getSelectedItem();
    }//GEN-LAST:event_azComboBoxActionPerformed

    /**
     * The tolerance, interval and elevation fields are left untouched, so their getters still
     * return the constructor's values.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        returnVal = CANCEL_OPTION;
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Validation runs in a fixed order: port conflict, then tolerances, then elevation. Each
     * failure shows an error and returns with returnVal unchanged.
     */
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The selections are read again here, so the result does not depend on the combo listeners
        // having fired.
        azSerialPort = (String) azComboBox.getSelectedItem();
        elSerialPort = (String) elComboBox.getSelectedItem();

        // Two rotors may share a port name only when both are "NONE", so choosing the same real
        // port for both axes is refused. When both are "NONE", the dialog is marked OK and hidden
        // here, and the checks below still run.
        if (azSerialPort.equals(elSerialPort)) {
            if (!azSerialPort.equals("NONE")) {
                JOptionPane.showMessageDialog(this, "Rotors cannot be on the same port.", "Port conflict", JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                returnVal = OK_OPTION;
                setVisible(false);
            }

        }
        if (!checkTolerance()) {
            JOptionPane.showMessageDialog(this, "Enter a valid tolerance in degrees.", "Tolerance error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!checkDegrees()) {
            JOptionPane.showMessageDialog(this, "Enter a valid number for Degrees.", "Degrees error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        
        // Fields are committed only after every check passes. The casts match the spinner models:
        // Integer for the interval and Double for the elevation limits.
        azTolerance = Double.parseDouble( (String) azToleranceComboBox.getSelectedItem()) ;
        elTolerance = Double.parseDouble( (String) elToleranceComboBox.getSelectedItem()) ; 
        updateInterval = (Integer) updateIntervalSpinner.getValue();
        minElevation = (Double) dbhSpinner.getValue();
        maxElevation = (Double) dahSpinner.getValue();
        
        
        returnVal = OK_OPTION;
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Parses both selected tolerance strings and returns true only if both parse. A
     * NumberFormatException gives false, and any other Throwable, such as one from a null
     * selection, also leaves result at its initial false.
     */
    private boolean checkTolerance() {
        boolean result = false;
        try {
            Double degrees = Double.parseDouble( (String) azToleranceComboBox.getSelectedItem());
            degrees = Double.parseDouble( (String) elToleranceComboBox.getSelectedItem());
            
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        } catch(Throwable t) {
            //do nothing.
        }
            
        
        return result;
    }
    /**
     * Reads the min elevation spinner and accepts the value only when it lies within -90 to 90;
     * for example, 45 passes. If reading the value throws, degrees keeps its starting value of
     * 400, so the final range check forces false.
     */
    private boolean checkDegrees() {
        boolean result = false;
        Double degrees = 400.0;
        try {
            degrees = (Double) dbhSpinner.getValue();
            result = true;
        } catch (NumberFormatException e) {
            result = false;
            if (degrees > 90 || degrees < -90) {
                result = false;
            }
        } catch (Throwable t){
            if (degrees > 90 || degrees < -90) {
                result = false;
            }
        }
        if (degrees > 90 || degrees < -90) {
            result = false;
        }
        return result;
    }
    
    /**
     * Holds OK_OPTION or CANCEL_OPTION after a button press, and 0 if the window was closed
     * another way or no button has been pressed yet.
     */
    public int getReturnVal() { 
        return returnVal;
    }
    public double getAzTolerance() {
        return azTolerance;
    }
    public double getElTolerance() {
        return elTolerance;
    }
    public int getUpdateInterval() {
        return updateInterval;
    }
    /**
     * Returns the min elevation value that OK committed, or the constructor's value if OK never
     * succeeded.
     */
    public double getDegreesBelowHorizon() { 
        return minElevation;
    }
    /**
     * Returns the max elevation value that OK committed, or the constructor's value if OK never
     * succeeded.
     */
    public double getDegreesAboveHorizon() { 
        return maxElevation;
    }
    public String getAzSerialPort() {
        return azSerialPort;
    }
    public String getElSerialPort() { 
        return elSerialPort;
    }
    
    /**
     * Park settings are not copied on OK. These getters read the widgets directly, so they reflect
     * edits even after Cancel.
     */
    public boolean isParkBelowMinElevation() { 
        return parkCheckBox.isSelected();
    }
    public int getParkAz() { 
        return (Integer) parkAzSpinner.getValue();
    }
    public int getParkEl() { 
        return (Integer) parkElSpinner.getValue();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox azComboBox;
    private JComboBox azToleranceComboBox;
    private JButton cancelButton;
    /**
     * By their label texts, dahSpinner edits the max elevation and dbhSpinner the min elevation.
     */
    private JLabel dahLabel;
    private JSpinner dahSpinner;
    private JLabel dbhLabel;
    private JSpinner dbhSpinner;
    private JComboBox elComboBox;
    private JComboBox elToleranceComboBox;
    private JFileChooser fileChooser;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JButton okButton;
    private JSpinner parkAzSpinner;
    private JCheckBox parkCheckBox;
    private JSpinner parkElSpinner;
    private JSpinner updateIntervalSpinner;
    // End of variables declaration//GEN-END:variables
    
}
