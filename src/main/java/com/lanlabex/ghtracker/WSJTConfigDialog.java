/*
 * Shows a modal dialog where the user picks a text file and then one body name from it; each
 * comma-separated line with at least four fields adds its fourth field to the list. The
 * constructor fills the list at once when a file is given, and the Choose button re-reads
 * whichever file is picked. Because the dialog is modal, the caller's setVisible(true) blocks
 * until OK or Cancel hides it. The caller then reads getReturnVal, getFile and getBody.
 */
package com.lanlabex.ghtracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class WSJTConfigDialog extends javax.swing.JDialog {
    
    /**
     * returnVal starts at 0, which equals CANCEL_OPTION, so a dialog closed from its window frame
     * reports a cancel.
     */
    public static final int OK_OPTION = 1;
    public static final int CANCEL_OPTION = 0;
    
    /**
     * Stays null until a file is passed to the constructor or picked in the chooser;
     * populateBodyList reads from it.
     */
    private File file;
    /**
     * Holds the body name to preselect when the list is filled, and follows the user's selection
     * afterwards.
     */
    private String body;
    private int returnVal;


    /**
     * With a null file the list stays empty until the user picks a file with the chooser.
     */
    public WSJTConfigDialog(java.awt.Frame parent, String title, File file, String body, String azSerialPort, String elSerialPort) {
        super(parent, true);
        this.file = file;
        this.body = body;
        initComponents();
        
        setTitle(title);
        setResizable(false);
        
        // The text field and list are filled only after initComponents has created them, so this
        // must stay after that call.
        if (file != null) {
            fileTextField.setText(file.getPath());
            populateBodyList();
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        fileChooser = new JFileChooser();
        fileTextField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        chooseButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        bodyList = new JList<String>();
        jLabel2 = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Disposing on close leaves returnVal as it was, which is CANCEL_OPTION unless OK was
        // pressed earlier.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("");

        // Read-only, so the chooser is the only way to change the file.
        fileTextField.setEditable(false);

        jLabel1.setText("File:");

        chooseButton.setText("Choose...");
        chooseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseButtonActionPerformed(evt);
            }
        });

        bodyList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                bodyListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(bodyList);

        jLabel2.setText("Available Bodies:");

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Fixed sizes: list 154 wide and 58 tall, file field 217 wide; the dialog is also made
        // non-resizable in the constructor.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .addContainerGap()
                            .add(jLabel1)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jLabel2)
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 154, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(layout.createSequentialGroup()
                                    .add(fileTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 217, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                    .add(chooseButton))))
                        .add(layout.createSequentialGroup()
                            .add(81, 81, 81)
                            .add(okButton)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(cancelButton)))
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel1)
                        .add(fileTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(chooseButton))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jLabel2)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(okButton)
                        .add(cancelButton))
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Keeping body in step with the selection lets a later re-read of another file reselect the
     * same name if it appears there.
     */
    private void bodyListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_bodyListValueChanged
        body = (String) bodyList.getSelectedValue();
    }//GEN-LAST:event_bodyListValueChanged

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Hides rather than disposes, so the getters still work after the caller's blocking
        // setVisible returns.
        returnVal = CANCEL_OPTION;
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // With nothing selected, OK only shows a message and the dialog stays open, so OK_OPTION
        // always comes with a selection.
        if (bodyList.getSelectedValue() != null) {
            body = (String) bodyList.getSelectedValue();
            returnVal = OK_OPTION;
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(this, "You must select a body to track.");
        }
    }//GEN-LAST:event_okButtonActionPerformed

    private void chooseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseButtonActionPerformed
        // The chooser opens on the current file, so a second pick starts where the first left off.
        if (file != null) {
            fileChooser.setSelectedFile(file);
            fileTextField.setText(file.getPath());
        }
        int i = fileChooser.showOpenDialog(this);
        
        // On cancel or error in the chooser, the file, text field and list are left unchanged.
        if (i == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
            fileTextField.setText(file.getPath());
            populateBodyList();
        }
        
    }//GEN-LAST:event_chooseButtonActionPerformed
    
    /**
     * Builds a new list model from the file, one entry per line that has four or more fields. For
     * example, the line "a,b,c,Moon" adds "Moon", while "a,b" is skipped. When an entry equals
     * body, it is remembered for selection. On a read error a message is shown, and the previous
     * model stays.
     */
    private void populateBodyList() {
        try (BufferedReader buf = new BufferedReader(new FileReader(file))) {
            boolean eof = false;
            DefaultListModel model = new DefaultListModel();
            Object selectedItem = null;
            
            // readLine returning null ends the loop via break; the eof flag is set for the same
            // effect.
            while (eof != true) {
                String str = buf.readLine();
                if (str == null) {
                    eof = true;
                    break;
                }
                String[] strs = str.split(",");
                if (strs.length >= 4) {
                    // Duplicate names are added again, one entry per matching line.
                    model.addElement(strs[3]);
                    if (strs[3].equals(body)) {
                        // Scans the model from the top for an equal entry, so with duplicates the
                        // earliest one is the one selected.
                        for (int i = 0; i < model.size(); i++) {
                            if (((String) model.get(i)).equals(body)) {
                               selectedItem = model.get(i);
                               break;
                            }
                        }
                    }
                }
            }
            // With no match, or a null body, selectedItem stays null and the new list has no
            // selection; the scroll flag brings any match into view.
            bodyList.setModel(model);
            bodyList.setSelectedValue(selectedItem, true);
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "File not found.  Make sure file exists.", "File Error", JOptionPane.ERROR_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error reading file.  Make sure you have permission and" +
                    "that is is not in use by another program.", "File Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    
    public int getReturnVal() {
        return returnVal;
    }
    
    public File getFile() {
        return file;
    }
    
    /**
     * Reads the list's current selection rather than the body field, so after a cancel it returns
     * whatever happens to be selected, possibly null.
     */
    public String getBody() {
        return (String) bodyList.getSelectedValue();
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JList bodyList;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton chooseButton;
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JTextField fileTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
    
}
