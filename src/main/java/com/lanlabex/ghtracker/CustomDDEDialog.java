/*
 * Lets the user edit the DDE service, topic and item, and keeps the last values confirmed with OK
 * both in fields and in a user preferences node. The constructor loads the kept values. Each
 * setVisible(true) copies them into the text fields and resets the result to CANCEL_OPTION. OK
 * trims the fields, stores them in the fields and the node, marks OK_OPTION and hides the dialog.
 * Cancel and the close button only hide it, so the kept values and the node stay as they were and
 * one instance can be shown again.
 */
package com.lanlabex.ghtracker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the DDE service, topic and item the Custom DDE source reads. The values are kept in
 * preferences, so they come back after a restart. Callers check getUserSelection() for OK_OPTION
 * before reading the getters.
 */
public class CustomDDEDialog extends JDialog {

    /**
     * These are the two results getUserSelection() can return. Callers compare against the
     * constants, not their values.
     */
    public static final int OK_OPTION = 738492;
    public static final int CANCEL_OPTION = 738493;

    /**
     * Every instance uses this same path. Its keys service, topic and item hold the values last
     * confirmed with OK.
     */
    private Preferences node;
    /**
     * Loaded from the node, or empty when a key is unset. The getters return these fields, not the
     * live text, so typing without OK changes nothing a caller sees.
     */
    private String service;
    private String topic;
    private String item;
    /**
     * Closing the window from its frame leaves the last value, which is CANCEL_OPTION before
     * every showing.
     */
    private int userSelection = CANCEL_OPTION;

    /**
     * The column count only sets the preferred width pack() uses. It does not limit how much text
     * can be typed.
     */
    private JTextField serviceTextField = new JTextField(16);
    private JTextField topicTextField = new JTextField(16);
    private JTextField itemTextField = new JTextField(16);

    public CustomDDEDialog(Frame parent, boolean modal) {
        super(parent, modal);
        node = Preferences.userRoot().node("/com/lanlabex/azelreader/customdde");
        service = node.get("service", "");
        topic = node.get("topic", "");
        item = node.get("item", "");
        // Built after the values are loaded, but the text fields stay empty until setVisible(true)
        // fills them.
        initComponents();
    }

    private void initComponents() {
        setTitle("Custom DDE Configuration");
        // Hiding rather than disposing keeps the instance and its kept values for the next
        // showing.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);

        JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Service:"));
        fields.add(serviceTextField);
        fields.add(new JLabel("Topic:"));
        fields.add(topicTextField);
        fields.add(new JLabel("Item:"));
        fields.add(itemTextField);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel only hides. The next showing overwrites any edits with the kept values.
                setVisible(false);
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
     * Each showing starts from the kept values, so edits left by Cancel are not shown again.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            serviceTextField.setText(service);
            topicTextField.setText(topic);
            itemTextField.setText(item);
            // The reset comes before super.setVisible because, for a modal dialog, that call
            // blocks until the dialog is hidden, and OK sets the result in the meantime.
            userSelection = CANCEL_OPTION;
            setLocationRelativeTo(getParent());
        }
        super.setVisible(visible);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Trimmed before storing, so " MyService " is kept as "MyService". An empty field is
        // stored as an empty string.
        service = serviceTextField.getText().trim();
        topic = topicTextField.getText().trim();
        item = itemTextField.getText().trim();
        node.put("service", service);
        node.put("topic", topic);
        node.put("item", item);
        // Set before hiding, so when a modal setVisible(true) returns in the caller, the result
        // already reads OK_OPTION.
        userSelection = OK_OPTION;
        setVisible(false);
    }

    public int getUserSelection() {
        return userSelection;
    }

    public String getService() {
        return service;
    }

    public String getTopic() {
        return topic;
    }

    public String getItem() {
        return item;
    }
}
