/*
 * Edits the address, port and satellite name used by a PredictConnection. The constructor fills
 * the fields once from the predictdialog preferences node. OK parses the port and resolves the
 * address, and only when both succeed writes the node, pushes the values into the connection and
 * disposes the dialog. Cancel and the close button both dispose it without writing anything.
 */
package com.lanlabex.ghtracker;

import com.lanlabex.ghtracker.controllers.PredictConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the Predict server address, port and satellite. OK stores them in the node
 * PredictConnection reads at each start and hands them to the connection; Cancel changes nothing.
 */
public class PredictDialog extends JDialog {

    /**
     * Receives the checked address, port and body on OK. This dialog only writes to it.
     */
    private PredictConnection connection;
    /**
     * Keys address, port and sat. The GUI test reads port and sat back from this same path.
     */
    private Preferences node;

    private JTextField addressTextField = new JTextField(16);
    private JTextField portTextField = new JTextField(16);
    private JTextField satTextField = new JTextField(16);

    public PredictDialog(Frame parent, PredictConnection connection, boolean modal) {
        super(parent, modal);
        this.connection = connection;
        node = Preferences.userRoot().node("/com/lanlabex/azelreader/predictdialog");
        // The components exist before the fields are filled. The fields are filled only here, so
        // they keep whatever is typed until the dialog is disposed.
        initComponents();
        // Same defaults as PredictConnection.loadSettings.
        addressTextField.setText(node.get("address", "127.0.0.1"));
        // getInt falls back to 1210 when the key is missing or does not hold an integer.
        portTextField.setText(String.valueOf(node.getInt("port", 1210)));
        satTextField.setText(node.get("sat", "ISS"));
        // Centred after pack() in initComponents, so the final size is used for placement.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setTitle("Predict Settings");
        // DISPOSE_ON_CLOSE makes the frame's close button act like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Server address:"));
        fields.add(addressTextField);
        fields.add(new JLabel("Port:"));
        fields.add(portTextField);
        fields.add(new JLabel("Satellite:"));
        fields.add(satTextField);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Nothing has been written at this point, so the node and the connection keep
                // their values.
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * A port that is not a number or an address that does not resolve is refused, and the dialog
     * stays open.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // Address and satellite are trimmed. The satellite is saved as typed, even when empty.
        String addressString = addressTextField.getText().trim();
        String sat = satTextField.getText().trim();
        int port;
        InetAddress address;
        try {
            // Only text that is not a whole number, such as 12x0, fails here. The method then
            // returns before anything is stored.
            port = Integer.parseInt(portTextField.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Enter a number for the port.", "Port error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            address = InetAddress.getByName(addressString);
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(this, "Unknown server address: " + addressString, "Address error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The node keeps the address text as typed, not the resolved address.
        node.put("address", addressString);
        node.putInt("port", port);
        node.put("sat", sat);
        // The connection changes only after both checks pass, so a refused entry leaves it
        // untouched.
        connection.setAddress(address);
        connection.setPort(port);
        connection.setTrackingBody(sat);
        dispose();
    }
}
