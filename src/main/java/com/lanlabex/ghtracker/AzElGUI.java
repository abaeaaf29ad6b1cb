/*
 * Runs a window that takes target azimuth and elevation from one selectable tracking source and
 * drives one serial rotor per axis, showing the headings the rotors report. At startup, settings
 * are read from a Preferences node, and the selected source radio button chooses which controller
 * object is current. configureComPorts then opens the configured ports and links the rotors and
 * that controller as listeners in both directions. The track toggle starts or stops the current
 * controller; rotor events refresh the heading fields and title, while action commands from the
 * controller flash or colour the LEDs or end tracking after a read error. A tray icon mirrors the
 * tracking state, and every exit path closes the ports and saves settings before calling
 * System.exit.
 */
package com.lanlabex.ghtracker;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.ghtracker.controllers.AzElRotorCommandController;
import com.lanlabex.ghtracker.controllers.CustomDDEConnection;
import com.lanlabex.ghtracker.controllers.F1EHNDDEConnection;
import com.lanlabex.ghtracker.controllers.MacDopplerConnection;
import com.lanlabex.ghtracker.controllers.MoonskedFileReader;
import com.lanlabex.ghtracker.controllers.NovaDDEConnection;
import com.lanlabex.ghtracker.controllers.OrbitronDDEConnection;
import com.lanlabex.ghtracker.controllers.PredictConnection;
import com.lanlabex.ghtracker.controllers.SatPC32DDEConnection;
import com.lanlabex.ghtracker.controllers.SatscapeDDEConnection;
import com.lanlabex.ghtracker.controllers.WSJTFileReader;
import com.lanlabex.ghtracker.controllers.WiSPDDEConnection;
import com.lanlabex.gui.LED;
import com.lanlabex.rotor.DefaultSerialRotor;
import com.lanlabex.rotor.SerialRotor;
import com.javaparts.dde.DDEException;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.TooManyListenersException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Takes two listener roles: as a RotorEventListener it gets heading reports from each open rotor
 * (registered in configureComPorts), and as an ActionListener it gets status commands from the
 * current controller (registered when tracking starts).
 */
public class AzElGUI extends JFrame implements RotorEventListener, ActionListener {
    
    /**
     * Set only when SystemTray.isSupported() is true; otherwise tray and trayIcon stay null, and
     * setTrayIcon checks the same condition before it touches trayIcon.
     */
    private SystemTray tray;
    private TrayIcon trayIcon = null;
    
    //tracking sources
    private WSJTFileReader wsjtFileReader;
    private MoonskedFileReader moonskedFileReader;
    private NovaDDEConnection novaDDEController;
    private SatPC32DDEConnection satPC32Controller;
    private WiSPDDEConnection wispDDEController;
    private F1EHNDDEConnection f1ehnDDEController;
    private SatscapeDDEConnection satscapeDDEController;
    private OrbitronDDEConnection orbitronDDEController;
    private CustomDDEConnection customDDEController;
    private PredictConnection predictController;
    private MacDopplerConnection macDopplerController;
    
    /**
     * The source currently in use; every start, stop, query and setting call goes through this
     * reference. The source radio handlers replace it, and trackButtonActionPerformed picks it
     * again from the selected radio button when tracking starts.
     */
    private AzElRotorCommandController controller;
    /**
     * The controller the open rotors were linked to; a source change reassigns controller first.
     */
    private AzElRotorCommandController rotorController;
    /**
     * The literal "NONE" means no rotor on that axis; configureComPorts calls equals on these
     * strings, so they must never be null. loadSettings gives "NONE" as the default.
     */
    private String azPortString, elPortString;
    /**
     * Pushed into the controller when tracking starts and when the rotor dialog is accepted; 2.0
     * is used when no saved value exists.
     */
    private double azTolerance, elTolerance;
    /**
     * Null when the matching port is "NONE" and before configureComPorts first runs.
     * rotorEventOccurred compares the event source with these references by identity to decide
     * which display field to update.
     */
    private SerialRotor azRotor, elRotor;
    /**
     * The elevation window handed to the controller; the defaults are 0.0 and 90.0.
     */
    private double degreesBelowHorizon, degreesAboveHorizon;
    private int parkAz = 0, parkEl = 0;
    /**
     * forcePark is read from preferences and saved back; the code here only passes it through to
     * the controller.
     */
    private boolean parkBelowMin, forcePark;
    /**
     * Preferences node under the user root; saveSettings, loadSettings and restoreDefaults all use
     * this one node.
     */
    private Preferences node;
    private Icon icon;
    /**
     * True while the frame is minimized and hidden; it decides whether the title shows the
     * position or only the tracked body.
     */
    private boolean iconified;
    /**
     * Last raw headings from the rotors. They appear unformatted in the minimized title, so
     * 123.456 is shown as "123.456" rather than through format.
     */
    private double azimuth, elevation;
    /**
     * Copied from the controller on each rotor event and after a config dialog is accepted; the
     * tray balloon and the title read it.
     */
    private String trackingBody = "";
    /**
     * Update interval in seconds, 10 by default, handed to controller.setUpdateInterval when
     * tracking starts.
     */
    private int seconds;
    /**
     * Built once so the service, topic and item it holds persist between openings; its initial
     * values also seed customDDEController.
     */
    private CustomDDEDialog customDDEDialog;
    
    /**
     * Zero-padded three-digit pattern: a heading of 7.6 is rounded and shown as "008". These
     * formats are static, so every instance shares them.
     */
    private static NumberFormat integerFormat = new DecimalFormat("000");
    /**
     * One decimal place with three padded integer digits: 45.27 is shown as "045.3".
     */
    private static NumberFormat tenthsFormat = new DecimalFormat("000.0");
    /**
     * The display format currently applied to rotor headings; it changes only through the two
     * display radio handlers and the constructor.
     */
    private NumberFormat format = integerFormat;
    private final Font smallFont = new Font("Tahoma", Font.BOLD, 11);
    private boolean TESTMODE = false;  //change this when building to control activation of interface with test rotor instead of serial port
    
    /** Creates new form AzElGUI */
    public AzElGUI() {
        // The node must be set before loadSettings, which reads every value from it.
        Preferences root = Preferences.userRoot();
        node = root.node("/com/lanlabex/azelreader");
        
        // initComponents must run before loadSettings, because loadSettings calls setSelected on
        // radio buttons that initComponents creates.
        initComponents();
        
        loadSettings();
        
        // Matches the display format to the restored radio state; decimalDisplay defaults to true,
        // so a first run shows tenths.
        if(decimalRadioButton.isSelected()) {
            format = tenthsFormat;
        } else {
            format = integerFormat;
        }
        
        // The dialog is created before customDDEController, because its getters supply that
        // connection's initial service, topic and item.
        customDDEDialog = new CustomDDEDialog(this, true);
        
        // Each source is created once and kept for the life of the window, so settings stored on a
        // source survive switching away from it and back.
        wsjtFileReader = new WSJTFileReader();
        moonskedFileReader = new MoonskedFileReader();
        novaDDEController = new NovaDDEConnection();
        satPC32Controller = new SatPC32DDEConnection();
        wispDDEController = new WiSPDDEConnection();
        f1ehnDDEController = new F1EHNDDEConnection();
        satscapeDDEController = new SatscapeDDEConnection();
        orbitronDDEController = new OrbitronDDEConnection();
        customDDEController = new CustomDDEConnection(customDDEDialog.getService(), customDDEDialog.getTopic(),
                customDDEDialog.getItem());
        predictController = new PredictConnection();
        macDopplerController = new MacDopplerConnection();
        
        // The source buttons share one ButtonGroup, and initComponents selects useWSJTRadioButton.
        // Calling setSelected(false) on a grouped button does not clear the group, so exactly one
        // branch always matches and controller is never left null here.
        if(useWSJTRadioButton.isSelected()) {
            controller = wsjtFileReader;
        } else if(useMoonskedRadioButton.isSelected()) {
            controller = moonskedFileReader;
        } else if(useNovaRadioButton.isSelected()) {
            controller = novaDDEController;
        } else if(useSatPC32RadioButton.isSelected()) {
            controller = satPC32Controller;
        } else if(useWiSPRadioButton.isSelected()) {
            controller = wispDDEController;
        } else if(useF1EHNRadioButton.isSelected()) {
            controller = f1ehnDDEController;
        } else if(useSatscapeRadioButton.isSelected()) {
            controller = satscapeDDEController;
        } else if(useOrbitronRadioButton.isSelected()) {
            controller = orbitronDDEController;
        } else if(useCustomDDERadioButton.isSelected()) {
            controller = customDDEController;
        } else if(usePredictRadioButton.isSelected()) {
            controller = predictController;
        } else if(useMacDopplerRadioButton.isSelected()) {
            controller = macDopplerController;
        }
        
        // Opens the rotors and links them to the chosen controller. queryPosition runs afterwards
        // so the rotors are already registered as query listeners.
        configureComPorts();
        controller.queryPosition();

        // getResource resolves the image relative to this class's package; the same image is
        // loaded again as the About dialog icon.
        this.setIconImage(new ImageIcon(getClass().getResource("ghe_icon.jpg")).getImage());
        icon = new ImageIcon(getClass().getResource("ghe_icon.jpg"));
        
        // A null argument centres the frame on screen; pack has already run inside initComponents,
        // so the final size is used for centring.
        setLocationRelativeTo(null);
        
        // The tray icon is set up last, once trackButton and the display fields it reads exist.
        initSystemTray();
    }

    /**
     * Creates every component, wires each menu item and button to its private handler, and lays
     * out the content pane. The AWT popup items are only labelled here; their listener is attached
     * in initSystemTray.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        controllerButtonGroup = new ButtonGroup();
        formatButtonGroup = new ButtonGroup();
        popup = new PopupMenu();
        showMI = new MenuItem();
        startMI = new MenuItem();
        stopMI = new MenuItem();
        quitMI = new MenuItem();
        elTextField = new JTextField();
        azTextField = new JTextField();
        azLabel = new JLabel();
        elLabel = new JLabel();
        trackButton = new JToggleButton();
        bodyLabel = new JLabel();
        readLED = new LED();
        azLED = new LED();
        elLED = new LED();
        jMenuBar1 = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        setupMenu = new JMenu();
        displayMenu = new JMenu();
        integerRadioButton = new JRadioButtonMenuItem();
        decimalRadioButton = new JRadioButtonMenuItem();
        jSeparator6 = new JSeparator();
        jSeparator5 = new JSeparator();
        configRotorsMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        wsjtConfigMenuItem = new JMenuItem();
        moonskedConfigMenuItem = new JMenuItem();
        predictConfigMenuItem = new JMenuItem();
        customDDEConfigMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        restoreDefaultsMenuItem = new JMenuItem();
        sourceMenu = new JMenu();
        useWSJTRadioButton = new JRadioButtonMenuItem();
        useF1EHNRadioButton = new JRadioButtonMenuItem();
        useMoonskedRadioButton = new JRadioButtonMenuItem();
        jSeparator1 = new JSeparator();
        useNovaRadioButton = new JRadioButtonMenuItem();
        useSatPC32RadioButton = new JRadioButtonMenuItem();
        useWiSPRadioButton = new JRadioButtonMenuItem();
        useSatscapeRadioButton = new JRadioButtonMenuItem();
        useOrbitronRadioButton = new JRadioButtonMenuItem();
        usePredictRadioButton = new JRadioButtonMenuItem();
        useMacDopplerRadioButton = new JRadioButtonMenuItem();
        jSeparator4 = new JSeparator();
        useCustomDDERadioButton = new JRadioButtonMenuItem();
        helpMenu = new JMenu();
        aboutMenuItem = new JMenuItem();
        
        // Built from java.awt classes because TrayIcon takes a java.awt.PopupMenu, not a Swing
        // menu.
        popup.setLabel("PopupMenu");
        showMI.setLabel("Show Window");
        popup.add(showMI);
        
        popup.addSeparator();
        startMI.setLabel("Start Tracking...");
        popup.add(startMI);
        stopMI.setLabel("Stop Tracking...");
        popup.add(stopMI);
        
        popup.addSeparator();
        quitMI.setLabel("Quit");
        popup.add(quitMI);
        
        // The windowClosing listener below runs cleanup, which ends the JVM through System.exit
        // itself, so the close operation matters only if that call is never reached.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("GH Tracker");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
            // Minimizing hides the frame entirely, leaving the tray icon as the way back (its Show
            // Window item).
            public void windowIconified(WindowEvent evt) {
                formWindowIconified(evt);
            }
            public void windowDeiconified(WindowEvent evt) {
                formWindowDeiconified(evt);
            }
        });
        
        // Read-only display; "N/R" stays until the first rotor report. When a port is "NONE",
        // configureComPorts disables the field, and the disabled text colour applies.
        elTextField.setEditable(false);
        elTextField.setBackground(new Color(0, 0, 0));
        elTextField.setFont(new Font("Tahoma", Font.BOLD, 36));
        elTextField.setForeground(new Color(0, 255, 204));
        elTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        elTextField.setText("N/R");
        elTextField.setDisabledTextColor(new Color(153, 153, 0));
        
        azTextField.setEditable(false);
        azTextField.setBackground(new Color(0, 0, 0));
        azTextField.setFont(new Font("Tahoma", Font.BOLD, 36));
        azTextField.setForeground(new Color(0, 255, 204));
        azTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        azTextField.setText("N/R");
        azTextField.setDisabledTextColor(new Color(153, 153, 0));
        
        azLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        azLabel.setText("AZ:");
        
        elLabel.setFont(new Font("Tahoma", Font.BOLD, 24));
        elLabel.setText("EL:");
        
        // The toggle's selected state is the tracking state; the tray balloon, the tray Start/Stop
        // items and setTrayIcon all read it.
        trackButton.setText("Press to start tracking");
        trackButton.setToolTipText("Click to begin tracking");
        trackButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackButtonActionPerformed(evt);
            }
        });
        
        bodyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        readLED.setToolTipText("Indicates program is reading data from source");
        readLED.setFlashDuration(1000);
        readLED.setOnColor(new Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout readLEDLayout = new org.jdesktop.layout.GroupLayout(readLED);
        readLED.setLayout(readLEDLayout);
        readLEDLayout.setHorizontalGroup(
                readLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 14, Short.MAX_VALUE)
                );
        readLEDLayout.setVerticalGroup(
                readLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 14, Short.MAX_VALUE)
                );
        
        azLED.setFlashDuration(1000);
        azLED.setOnColor(new Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout azLEDLayout = new org.jdesktop.layout.GroupLayout(azLED);
        azLED.setLayout(azLEDLayout);
        azLEDLayout.setHorizontalGroup(
                azLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 14, Short.MAX_VALUE)
                );
        azLEDLayout.setVerticalGroup(
                azLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 14, Short.MAX_VALUE)
                );
        
        
        elLED.setFlashDuration(1000);
        elLED.setOnColor(new Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout elLEDLayout = new org.jdesktop.layout.GroupLayout(elLED);
        elLED.setLayout(elLEDLayout);
        elLEDLayout.setHorizontalGroup(
                elLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 16, Short.MAX_VALUE)
                );
        elLEDLayout.setVerticalGroup(
                elLEDLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(0, 13, Short.MAX_VALUE)
                );
        
        
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        exitMenuItem.setMnemonic('X');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        
        fileMenu.add(exitMenuItem);
        
        jMenuBar1.add(fileMenu);
        
        setupMenu.setMnemonic('S');
        setupMenu.setText("Setup");
        displayMenu.setText("Display");
        // The integer button is selected here only as a starting state; loadSettings overrides it
        // from preferences.
        formatButtonGroup.add(integerRadioButton);
        integerRadioButton.setSelected(true);
        integerRadioButton.setText("Integer: 000");
        integerRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                integerRadioButtonActionPerformed(evt);
            }
        });
        
        displayMenu.add(integerRadioButton);
        
        formatButtonGroup.add(decimalRadioButton);
        decimalRadioButton.setText("Decimal: 000.0");
        decimalRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                decimalRadioButtonActionPerformed(evt);
            }
        });
        
        displayMenu.add(decimalRadioButton);
        
        displayMenu.add(jSeparator6);
        
        setupMenu.add(displayMenu);
        
        setupMenu.add(jSeparator5);
        
        configRotorsMenuItem.setMnemonic('R');
        configRotorsMenuItem.setText("Rotor Configuration");
        configRotorsMenuItem.setToolTipText("Opens window for configuring AZ/EL rotors");
        configRotorsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                configRotorsMenuItemActionPerformed(evt);
            }
        });
        
        setupMenu.add(configRotorsMenuItem);
        
        setupMenu.add(jSeparator3);
        
        wsjtConfigMenuItem.setMnemonic('W');
        wsjtConfigMenuItem.setText("WSJT Configuration");
        wsjtConfigMenuItem.setToolTipText("Settings for using WSJT");
        wsjtConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                wsjtConfigMenuItemActionPerformed(evt);
            }
        });
        
        setupMenu.add(wsjtConfigMenuItem);
        
        moonskedConfigMenuItem.setMnemonic('M');
        moonskedConfigMenuItem.setText("MoonSked Configuration");
        moonskedConfigMenuItem.setToolTipText("Settings for using MoonSked");
        moonskedConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moonskedConfigMenuItemActionPerformed(evt);
            }
        });
        
        setupMenu.add(moonskedConfigMenuItem);
        
        predictConfigMenuItem.setText("Predict settings...");
        predictConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                predictConfigMenuItemActionPerformed(evt);
            }
        });
        
        
        setupMenu.add(predictConfigMenuItem);
        
        
        customDDEConfigMenuItem.setText("Custom DDE configuration");
        customDDEConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                customDDEConfigMenuItemActionPerformed(evt);
            }
        });
        
        
        setupMenu.add(customDDEConfigMenuItem);
        
        
        setupMenu.add(jSeparator2);
        
        restoreDefaultsMenuItem.setMnemonic('D');
        restoreDefaultsMenuItem.setText("Restore Defaults...");
        restoreDefaultsMenuItem.setToolTipText("Restore program defaults");
        restoreDefaultsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreDefaultsMenuItemActionPerformed(evt);
            }
        });
        
        setupMenu.add(restoreDefaultsMenuItem);
        
        jMenuBar1.add(setupMenu);
        
        sourceMenu.setText("Source");
        // Selecting this button gives the source group a selection from the start, which the
        // constructor's source chain relies on.
        controllerButtonGroup.add(useWSJTRadioButton);
        useWSJTRadioButton.setSelected(true);
        useWSJTRadioButton.setText("WSJT");
        useWSJTRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useWSJTRadioButtonActionPerformed(evt);
            }
        });
        
        
        sourceMenu.add(useWSJTRadioButton);
        
        controllerButtonGroup.add(useF1EHNRadioButton);
        useF1EHNRadioButton.setText("F1EHN");
        useF1EHNRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useF1EHNRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useF1EHNRadioButton);
        
        controllerButtonGroup.add(useMoonskedRadioButton);
        useMoonskedRadioButton.setText("MoonSked");
        useMoonskedRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useMoonskedRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useMoonskedRadioButton);
        
        jSeparator1.setForeground(new Color(212, 208, 200));
        jSeparator1.setEnabled(false);
        sourceMenu.add(jSeparator1);
        
        controllerButtonGroup.add(useNovaRadioButton);
        useNovaRadioButton.setText("Nova for Windows");
        useNovaRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useNovaRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useNovaRadioButton);
        
        controllerButtonGroup.add(useSatPC32RadioButton);
        useSatPC32RadioButton.setText("SatPC32");
        useSatPC32RadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useSatPC32RadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useSatPC32RadioButton);
        
        controllerButtonGroup.add(useWiSPRadioButton);
        useWiSPRadioButton.setText("WiSP");
        useWiSPRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useWiSPRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useWiSPRadioButton);
        
        controllerButtonGroup.add(useSatscapeRadioButton);
        useSatscapeRadioButton.setText("Satscape");
        useSatscapeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useSatscapeRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useSatscapeRadioButton);
        
        controllerButtonGroup.add(useOrbitronRadioButton);
        useOrbitronRadioButton.setText("Orbitron");
        useOrbitronRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useOrbitronRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useOrbitronRadioButton);
        
        controllerButtonGroup.add(usePredictRadioButton);
        usePredictRadioButton.setText("Predict (UDP)");
        usePredictRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                usePredictRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(usePredictRadioButton);
        
        controllerButtonGroup.add(useMacDopplerRadioButton);
        useMacDopplerRadioButton.setText("MacDoppler (UDP)");
        useMacDopplerRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useMacDopplerRadioButtonActionPerformed(evt);
            }
        });
        
        sourceMenu.add(useMacDopplerRadioButton);
        
        sourceMenu.add(jSeparator4);
        controllerButtonGroup.add(useCustomDDERadioButton);
        useCustomDDERadioButton.setText("Custom DDE");
        useCustomDDERadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useCustomDDERadioButtonActionPerformed(evt);
            }
        });
        
        
        sourceMenu.add(useCustomDDERadioButton);
        
        jMenuBar1.add(sourceMenu);
        
        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        aboutMenuItem.setMnemonic('A');
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        
        helpMenu.add(aboutMenuItem);
        
        jMenuBar1.add(helpMenu);
        
        setJMenuBar(jMenuBar1);
        
        // Layout for the heading fields, LEDs, body label and track button; the fixed sizes match
        // the 36-point fields and the small LED panels.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(trackButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(azLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(azLabel))
                .add(layout.createSequentialGroup()
                .add(2, 2, 2)
                .add(readLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(azTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, bodyLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 138, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(elLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(elLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(elTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(5, 5, 5)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(elLabel)
                .add(elTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 51, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(elLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(14, 14, 14)))
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(azLabel)
                .add(azTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(layout.createSequentialGroup()
                .add(24, 24, 24)
                .add(azLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(readLED, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(bodyLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(trackButton)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        // Sizes the frame from the layout; setResizable(false) above keeps that size.
        pack();
    }//GEN-END:initComponents
    
    /**
     * Both display handlers work out format from the decimal button alone; because the two share
     * formatButtonGroup, exactly one is selected. The new format takes effect on the next rotor
     * event, and the text already shown is not reformatted.
     */
    private void decimalRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_decimalRadioButtonActionPerformed
        if(decimalRadioButton.isSelected()) {
            format = tenthsFormat;
        } else {
            format = integerFormat;
        }
    }//GEN-LAST:event_decimalRadioButtonActionPerformed
    
    /**
     * Same rule as the decimal handler: selecting integer leaves decimal unselected, so the else
     * branch chooses integerFormat.
     */
    private void integerRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_integerRadioButtonActionPerformed
        if(decimalRadioButton.isSelected()) {
            format = tenthsFormat;
        } else {
            format = integerFormat;
        }
    }//GEN-LAST:event_integerRadioButtonActionPerformed
    
    /**
     * The dialog is given the live predictController, so whatever it changes applies to the same
     * object used when that source is selected.
     */
    private void predictConfigMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_predictConfigMenuItemActionPerformed
        PredictDialog pd = new PredictDialog(this, predictController, true);
        pd.setVisible(true);
    }//GEN-LAST:event_predictConfigMenuItemActionPerformed
    
    /**
     * The guard skips work when the current source is clicked again; a real switch re-runs
     * configureComPorts so the rotors are unlinked from the old controller and linked to the new
     * one.
     */
    private void usePredictRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_usePredictRadioButtonActionPerformed
        if(usePredictRadioButton.isSelected() && controller != predictController) {
            controller = predictController;
            configureComPorts();
        }
    }//GEN-LAST:event_usePredictRadioButtonActionPerformed
    
    /**
     * customDDEController holds the dialog's current service, topic and item.
     */
    private void useCustomDDERadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useCustomDDERadioButtonActionPerformed
        if(useCustomDDERadioButton.isSelected() && controller != customDDEController) {
            controller = customDDEController;
            configureComPorts();
        }
    }//GEN-LAST:event_useCustomDDERadioButtonActionPerformed
    
    /**
     * The dialog is modal, so setVisible returns only after it closes. Only OK_OPTION applies the
     * new service, topic and item; any other value leaves the connection unchanged.
     */
    private void customDDEConfigMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_customDDEConfigMenuItemActionPerformed
        customDDEDialog.setVisible(true);
        if(customDDEDialog.getUserSelection() == CustomDDEDialog.OK_OPTION) {
            customDDEController.setService(customDDEDialog.getService());
            customDDEController.setTopic(customDDEDialog.getTopic());
            customDDEController.setItem(customDDEDialog.getItem());
        }
    }//GEN-LAST:event_customDDEConfigMenuItemActionPerformed
    
    /**
     * Uses the same dialog class as the WSJT settings, with a different title, the reader's
     * current file and body, and both port strings.
     */
    private void moonskedConfigMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moonskedConfigMenuItemActionPerformed
        WSJTConfigDialog cd = new WSJTConfigDialog(this, "MoonSked Configuration", moonskedFileReader.getFile(),
                moonskedFileReader.getTrackingBody(), azPortString, elPortString);
        cd.setLocationRelativeTo(this); //center on this window
        cd.setVisible(true);
        
        // OK_OPTION means the dialog was accepted; any other value discards its edits.
        int returnVal = cd.getReturnVal();
        if(returnVal == WSJTConfigDialog.OK_OPTION) {
            moonskedFileReader.setFile(cd.getFile());
            moonskedFileReader.setTrackingBody(cd.getBody());
            // The body label is updated only when this reader is the selected source, so the label
            // never shows another source's body.
            if(useMoonskedRadioButton.isSelected()) {
                trackingBody = moonskedFileReader.getTrackingBody();
                bodyLabel.setText(moonskedFileReader.getTrackingBody());
            }
        }
    }//GEN-LAST:event_moonskedConfigMenuItemActionPerformed
    
    /**
     * Same guarded switch as the other source handlers: configureComPorts runs only when the
     * controller actually changes.
     */
    private void useMoonskedRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useMoonskedRadioButtonActionPerformed
        if(useMoonskedRadioButton.isSelected() && controller != moonskedFileReader) {
            controller = moonskedFileReader;
            configureComPorts();
        }
    }//GEN-LAST:event_useMoonskedRadioButtonActionPerformed
    
    /**
     * There is no selection or identity guard here, so choosing this source again closes and
     * reopens both rotor ports.
     */
    private void useOrbitronRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useOrbitronRadioButtonActionPerformed
        controller = orbitronDDEController;
        configureComPorts();
    }//GEN-LAST:event_useOrbitronRadioButtonActionPerformed
    
    /**
     * Like the handler above, this one has no guard and reconfigures the ports on every selection.
     */
    private void useSatscapeRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useSatscapeRadioButtonActionPerformed
        controller = satscapeDDEController;
        configureComPorts();
    }//GEN-LAST:event_useSatscapeRadioButtonActionPerformed
    
    private void useF1EHNRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useF1EHNRadioButtonActionPerformed
        if(useF1EHNRadioButton.isSelected() && controller != f1ehnDDEController) {
            controller = f1ehnDDEController;
            configureComPorts();
        }
    }//GEN-LAST:event_useF1EHNRadioButtonActionPerformed
    
    private void useWiSPRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useWiSPRadioButtonActionPerformed
        if(useWiSPRadioButton.isSelected() && controller != wispDDEController) {
            controller = wispDDEController;
            configureComPorts();
        }
    }//GEN-LAST:event_useWiSPRadioButtonActionPerformed
    
    /**
     * Restores visibility and switches the title back to the body name without the position.
     */
    private void formWindowDeiconified(WindowEvent evt) {//GEN-FIRST:event_formWindowDeiconified
        iconified = false;
        this.setVisible(true);
        if(trackingBody == null) {
            setTitle("GH Tracker");
        } else {
            setTitle("GH Tracker: " + trackingBody);
        }
    }//GEN-LAST:event_formWindowDeiconified
    
    /**
     * Hides the frame and moves the live position into the title, for example "Moon Az:123.4
     * El:56.0"; rotorEventOccurred keeps that title up to date while iconified is true.
     */
    private void formWindowIconified(WindowEvent evt) {//GEN-FIRST:event_formWindowIconified
        iconified = true;
        this.setVisible(false);
        if(trackingBody == null) {
            setTitle("GH Tracker");
        } else {
            setTitle(trackingBody + " Az:" + azimuth + " El:" + elevation);
        }
    }//GEN-LAST:event_formWindowIconified
    
    private void useSatPC32RadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useSatPC32RadioButtonActionPerformed
        if(useSatPC32RadioButton.isSelected() && controller != satPC32Controller) {
            controller = satPC32Controller;
            configureComPorts();
        }
    }//GEN-LAST:event_useSatPC32RadioButtonActionPerformed
    
    private void useNovaRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useNovaRadioButtonActionPerformed
        if(useNovaRadioButton.isSelected() && controller != novaDDEController) {
            controller = novaDDEController;
            configureComPorts();
        }
    }//GEN-LAST:event_useNovaRadioButtonActionPerformed
    
    private void useWSJTRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useWSJTRadioButtonActionPerformed
        if(useWSJTRadioButton.isSelected() && controller != wsjtFileReader) {
            controller = wsjtFileReader;
            configureComPorts();
        }
    }//GEN-LAST:event_useWSJTRadioButtonActionPerformed
    
    /**
     * Shows the icon loaded in the constructor in a plain modal message.
     */
    private void aboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        JOptionPane.showMessageDialog(this, "<HTML><H1>GH Tracker 1.24</H1><BR><BR><H2>Acme Radio Labs</H2><BR><H3>http://www.acme-radio.example<BR>", "About",
                JOptionPane.PLAIN_MESSAGE, icon);
    }//GEN-LAST:event_aboutMenuItemActionPerformed
    
    /**
     * File > Exit and closing the window both lead to cleanup, which never returns because it ends
     * in System.exit.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        cleanup();
    }//GEN-LAST:event_exitMenuItemActionPerformed
    
    private void restoreDefaultsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_restoreDefaultsMenuItemActionPerformed
        restoreDefaults();
    }//GEN-LAST:event_restoreDefaultsMenuItemActionPerformed
    
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing
    
    /**
     * The dialog is seeded with every current rotor setting; forcePark is not passed to it and
     * keeps its loaded value.
     */
    private void configRotorsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_configRotorsMenuItemActionPerformed
        RotorConfigDialog rd = new RotorConfigDialog(this, azPortString, elPortString, azTolerance, elTolerance,
                degreesBelowHorizon, degreesAboveHorizon, parkBelowMin, parkAz, parkEl, seconds);
        
        rd.setLocationRelativeTo(this); //center on this window
        rd.setVisible(true);
        // Only OK_OPTION applies the dialog's values; any other result leaves all rotor settings
        // and ports untouched.
        if(rd.getReturnVal() == RotorConfigDialog.OK_OPTION) {
            // From here on, only the accepted values are applied: the fields are updated first,
            // then pushed into the current controller.
            azPortString = rd.getAzSerialPort();
            elPortString = rd.getElSerialPort();
            azTolerance = rd.getAzTolerance();
            elTolerance = rd.getElTolerance();
            seconds = rd.getUpdateInterval(); //seconds
            degreesBelowHorizon = rd.getDegreesBelowHorizon();
            degreesAboveHorizon = rd.getDegreesAboveHorizon();
            parkBelowMin = rd.isParkBelowMinElevation();
            //set park params
            parkAz = rd.getParkAz();
            parkEl = rd.getParkEl();
            controller.setAzTolerance(azTolerance);
            controller.setElTolerance(elTolerance);
            controller.setDegreesBelowHorizon(degreesBelowHorizon);
            controller.setDegreesAboveHorizon(degreesAboveHorizon);
            controller.setParkAz(parkAz);
            controller.setParkEl(parkEl);
            controller.setParkBelowMin(parkBelowMin);
            controller.setForcePark(forcePark);
            
            // Reopens both ports even when the port names did not change, so the new ports and
            // tolerances take effect immediately.
            configureComPorts();
        }
    }//GEN-LAST:event_configRotorsMenuItemActionPerformed
    
    
    
    
    /**
     * Tears down the existing rotors and then opens one rotor per configured port, linking each to
     * the GUI and to the current controller. An exception while setting up the azimuth rotor skips
     * the whole elevation block, and only the dialog for the first failure is shown.
     */
    private void configureComPorts() {
        try {
            //try to close old ports
            if(azRotor != null && azRotor.isPortOpen()) {
                azRotor.closeConnection();
                azRotor.removeRotorEventListener(this); //gui
                azRotor.removeRotorEventListener(rotorController); //tracker
                rotorController.removeRotorQueryListener(azRotor); //tracker
            }
            if(elRotor != null && elRotor.isPortOpen()) {
                elRotor.closeConnection();
                elRotor.removeRotorEventListener(this); //gui
                elRotor.removeRotorEventListener(rotorController); //tracker
                rotorController.removeRotorQueryListener(elRotor); //tracker
            }
        } catch(IOException ioe) {
            JOptionPane.showMessageDialog(this, "IOException. Stack trace follows:\n\n" + ioe.toString());
            ioe.printStackTrace();
        }
        
        // Dropping the references and resetting the text to "N/R" keeps stale headings off screen
        // until the new rotors report.
        azRotor = null;
        elRotor = null;
        elTextField.setText("N/R");
        azTextField.setText("N/R");
        
        try {
            // Recorded before opening, so the next call knows which controller to unlink from
            // these rotors.
            rotorController = controller;
            //open ports
            if(!azPortString.equals("NONE")) {
                // TESTMODE swaps in a TestRotor, leaving the rest of the wiring identical.
                if(TESTMODE) {
                    azRotor = new TestRotor();
                } else {
                    azRotor = new DefaultSerialRotor();
                }
                azRotor.setName("az");
                // The port is opened before any listener is added, so a failing open leaves the
                // GUI and the controller unlinked from this rotor.
                azRotor.openConnection(azPortString);
                azRotor.addRotorEventListener(this); //gui
                controller.setAzRotor(azRotor); //tracker
                azRotor.addRotorEventListener(controller); //tracker
                controller.addRotorQueryListener(azRotor); //tracker
                // Polling starts only after the GUI and the controller are both registered, so the
                // first reports reach both.
                azRotor.enablePolling(true);
                // Asks for a position as soon as this axis is linked, so the display fills without
                // waiting for tracking to start.
                controller.queryPosition();
                azTextField.setEnabled(true);
                azTextField.setToolTipText("rotor on " + azPortString);
            } else {
                azTextField.setEnabled(false);
                azTextField.setToolTipText("rotor disabled");
            }
            
            // Elevation follows the same sequence as azimuth, with its own port string and name.
            if(!elPortString.equals("NONE")) {
                if(TESTMODE) {
                    elRotor = new TestRotor();
                } else {
                    elRotor = new DefaultSerialRotor();
                }
                elRotor.setName("el");
                elRotor.openConnection(elPortString);
                elRotor.addRotorEventListener(this); //gui
                controller.setElRotor(elRotor);
                elRotor.addRotorEventListener(controller); //tracker
                controller.addRotorQueryListener(elRotor); //tracker
                elRotor.enablePolling(true);
                // Queries again once the elevation rotor is linked; with both ports set,
                // queryPosition runs twice in one call.
                controller.queryPosition();
                elTextField.setEnabled(true);
                elTextField.setToolTipText("rotor on " + elPortString);
            } else {
                elTextField.setEnabled(false);
                elTextField.setToolTipText("rotor disabled");
            }
            
        } catch(UnsupportedCommOperationException ex) {
            JOptionPane.showMessageDialog(this, "COM operation exception. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } catch(NoSuchPortException ex) {
            JOptionPane.showMessageDialog(this, "Illegal COM port.  Choose from available ports in setup.\nStack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } catch(PortInUseException ex) {
            JOptionPane.showMessageDialog(this, "Port is in use. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } catch(TooManyListenersException ex) {
            JOptionPane.showMessageDialog(this, "Too many listeners. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } catch(IOException ex) {
            JOptionPane.showMessageDialog(this, "IOException. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Runs after the toggle has already changed state, so isSelected() reports the new state:
     * selected means start, unselected means stop. All links between controller and the rotors are
     * removed first, so adding them again cannot register anything twice.
     */
    private void trackButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_trackButtonActionPerformed
        try {
            //remove all listeners
            controller.removeRotorCommandListener(azRotor);
            controller.removeRotorCommandListener(elRotor);
            controller.removeRotorQueryListener(azRotor);
            controller.removeRotorQueryListener(elRotor);
            controller.removeActionListener(this);
            
            if(trackButton.isSelected()) { //start tracking
                controller.setUpdateInterval(seconds);
                
                //get source
                if(useWSJTRadioButton.isSelected()) {
                    // The source is chosen again from the radio buttons; the group allows only one
                    // selection, so the order of the checks does not change the result.
                    controller = wsjtFileReader;
                } else if(useMoonskedRadioButton.isSelected()) {
                    controller = moonskedFileReader;
                } else if(useNovaRadioButton.isSelected()) {
                    controller = novaDDEController;
                } else if(useSatPC32RadioButton.isSelected()) {
                    controller = satPC32Controller;
                } else if(useWiSPRadioButton.isSelected()) {
                    controller = wispDDEController;
                } else if(useF1EHNRadioButton.isSelected()) {
                    controller = f1ehnDDEController;
                } else if(useOrbitronRadioButton.isSelected()) {
                    controller = orbitronDDEController;
                } else if(useSatscapeRadioButton.isSelected()) {
                    controller = satscapeDDEController;
                } else if(useCustomDDERadioButton.isSelected()) {
                    controller = customDDEController;
                } else if(usePredictRadioButton.isSelected()) {
                    controller = predictController;
                } else if(useMacDopplerRadioButton.isSelected()) {
                    controller = macDopplerController;
                }
                
                //add new listeners
                if(azRotor != null) {
                    controller.addRotorCommandListener(azRotor);
                    controller.addRotorQueryListener(azRotor);
                    controller.addActionListener(this);
                    azRotor.addRotorEventListener(controller);
                }
                if(elRotor != null) {
                    controller.addRotorCommandListener(elRotor);
                    controller.addRotorQueryListener(elRotor);
                    controller.addActionListener(this);
                    elRotor.addRotorEventListener(controller);
                }
                
                // The button text is set before start, so the failure paths below must put it back
                // to the idle text.
                trackButton.setText("Tracking");
                trackButton.setToolTipText("Click to stop tracking");
                try {
                    //this throws IOException if can't find file/dde
                    controller.start();
                    
                    // Settings are pushed only after start returns without an exception.
                    controller.setAzTolerance(azTolerance);
                    controller.setElTolerance(elTolerance);
                    controller.setDegreesBelowHorizon(degreesBelowHorizon);
                    controller.setDegreesAboveHorizon(degreesAboveHorizon);
                    controller.setParkAz(parkAz);
                    controller.setParkEl(parkEl);
                    controller.setParkBelowMin(parkBelowMin);
                    controller.setForcePark(forcePark);
                    
                    // Setup and Source stay disabled while tracking, so ports and source cannot
                    // change under a running controller.
                    setupMenu.setEnabled(false);
                    sourceMenu.setEnabled(false);
                    setTrayIcon();
                    
                } catch(IOException ioe) {
                    // Only the two file readers get a message here; any other source that throws
                    // IOException is reset without a dialog.
                    if(controller instanceof WSJTFileReader) {
                        //error connecting
                        JOptionPane.showMessageDialog(this, "Error reading WSJT File.  Make sure file exists, and that it is in proper format.", "WSJT File Error", JOptionPane.ERROR_MESSAGE);
                    } else if(controller instanceof MoonskedFileReader) {
                        JOptionPane.showMessageDialog(this, "Error reading Moonsked File.  Make sure file exists, and that it is in proper format.", "WSJT File Error", JOptionPane.ERROR_MESSAGE);
                    }
                    
                    try {
                        // stop comes first inside this try, so if it throws, the button, menus,
                        // title and tray are left as they are and only the trace is printed.
                        controller.stop();
                        trackButton.setSelected(false);
                        trackButton.setText("Press to start tracking");
                        setupMenu.setEnabled(true);
                        sourceMenu.setEnabled(true);
                        setTitle("GH Tracker");
                        azLED.setToolTipText("");
                        elLED.setToolTipText("");
                        setTrayIcon();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    ioe.printStackTrace();
                }
                
            } else {  //stop tracking
                // Stop path: the button returns to its idle text, the menus are re-enabled, and
                // the LEDs are cleared.
                trackButton.setText("Press to start tracking");
                trackButton.setToolTipText("Click to start tracking");
                controller.stop();
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                // Resetting the off colours to gray clears any red warning left by a horizon or
                // threshold command.
                azLED.setOffColor(Color.GRAY);
                elLED.setOffColor(Color.GRAY);
                elLED.setOff();
                azLED.setOff();
                readLED.setOff();
                setTrayIcon();
                
            }
            
            //catch multiple exceptions
        } catch(DDEException ex) {
            // The menus need no re-enabling here, because they are disabled only after start
            // succeeds, and a DDEException skips that step.
            if(controller == novaDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from Nova. Make sure Nova is \nrunning and that DDE rotor tracking is enabled.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == satPC32Controller) {
                JOptionPane.showMessageDialog(this, "Error reading from SatPC32. \nMake sure program is running and DDE server is active.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == wispDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from WiSP. \nMake sure program is running and DDE server is active.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == f1ehnDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from F1EHN. \nMake sure program is running and DDE server is active.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == satscapeDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from Satscape. \nMake sure program is running and DDE server is active.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == orbitronDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from Orbitron. \nMake sure program is running and DDE server is active.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == customDDEController) {
                JOptionPane.showMessageDialog(this, "Error reading from DDE. Make sure you \nhave the correct DDE Service, Topic, and Item to monitor.", "DDE Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } else if(controller == predictController) {
                JOptionPane.showMessageDialog(this, "Error reading from Predict server. Check \nyour Predict setttings", "Predict Error", JOptionPane.ERROR_MESSAGE);
                trackButton.setSelected(false);
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            }
            // These resets run for every DDEException, whichever source branch ran above.
            setTitle("GH Tracker");
            azLED.setToolTipText("");
            elLED.setToolTipText("");
            ex.printStackTrace();
            setTrayIcon();
        } catch(Exception ex) {
            // Any other exception gets a generic dialog and a title reset; the button text and
            // selection are not changed here.
            JOptionPane.showMessageDialog(this, "Exception occured:\n\n" + ex.toString());
            setTitle("GH Tracker");
            ex.printStackTrace();
        }
    }//GEN-LAST:event_trackButtonActionPerformed
    
    /**
     * Same pattern as the MoonSked dialog: only OK_OPTION writes the file and body back into the
     * reader.
     */
    private void wsjtConfigMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_wsjtConfigMenuItemActionPerformed
        WSJTConfigDialog cd = new WSJTConfigDialog(this, "WSJT Configuration",
                wsjtFileReader.getFile(), wsjtFileReader.getTrackingBody(), azPortString, elPortString);
        cd.setLocationRelativeTo(this); //center on this window
        cd.setVisible(true);
        
        int returnVal = cd.getReturnVal();
        if(returnVal == WSJTConfigDialog.OK_OPTION) {
            wsjtFileReader.setFile(cd.getFile());
            wsjtFileReader.setTrackingBody(cd.getBody());
            // The label and trackingBody change only when this reader is the selected source.
            if(useWSJTRadioButton.isSelected()) {
                trackingBody = wsjtFileReader.getTrackingBody();
                bodyLabel.setText(wsjtFileReader.getTrackingBody());
            }
        }
        
        
    }//GEN-LAST:event_wsjtConfigMenuItemActionPerformed
    
    /**
     * Same guarded switch as the other source handlers.
     */
    private void useMacDopplerRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useMacDopplerRadioButtonActionPerformed
        if(useMacDopplerRadioButton.isSelected() && controller != macDopplerController) {
            controller = macDopplerController;
            configureComPorts();
        }
    }//GEN-LAST:event_useMacDopplerRadioButtonActionPerformed
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // Uses the platform look and feel; on failure each catch prints and returns, but the
            // finally block still runs, so the window opens anyway with the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
            return;
        } catch(ClassNotFoundException ex) {
            ex.printStackTrace();
            return;
        } catch(IllegalAccessException ex) {
            ex.printStackTrace();
            return;
        } catch(InstantiationException ex) {
            ex.printStackTrace();
            return;
        } finally {
            
            // The frame is built on the event dispatch thread, as Swing requires.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    new AzElGUI().setVisible(true);
                }
            });
        }
    }
    
    
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup controllerButtonGroup;
    private JMenuItem aboutMenuItem;
    private LED azLED;
    private JLabel azLabel;
    private JTextField azTextField;
    private JLabel bodyLabel;
    private JMenuItem configRotorsMenuItem;
    private JMenuItem customDDEConfigMenuItem;
    private JRadioButtonMenuItem decimalRadioButton;
    private JMenu displayMenu;
    private LED elLED;
    private JLabel elLabel;
    private JTextField elTextField;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private ButtonGroup formatButtonGroup;
    private JMenu helpMenu;
    private JRadioButtonMenuItem integerRadioButton;
    private JMenuBar jMenuBar1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JMenuItem moonskedConfigMenuItem;
    /**
     * AWT popup attached to the tray icon; its items start, stop or show tracking through the
     * listener in initSystemTray.
     */
    private PopupMenu popup;
    private JMenuItem predictConfigMenuItem;
    private MenuItem quitMI;
    private LED readLED;
    private JMenuItem restoreDefaultsMenuItem;
    private JMenu setupMenu;
    private MenuItem showMI;
    private JMenu sourceMenu;
    private MenuItem startMI;
    private MenuItem stopMI;
    /**
     * The selection of this toggle is the single record of whether tracking is running.
     */
    private JToggleButton trackButton;
    private JRadioButtonMenuItem useCustomDDERadioButton;
    private JRadioButtonMenuItem useF1EHNRadioButton;
    private JRadioButtonMenuItem useMacDopplerRadioButton;
    private JRadioButtonMenuItem useMoonskedRadioButton;
    private JRadioButtonMenuItem useNovaRadioButton;
    private JRadioButtonMenuItem useOrbitronRadioButton;
    private JRadioButtonMenuItem usePredictRadioButton;
    private JRadioButtonMenuItem useSatPC32RadioButton;
    private JRadioButtonMenuItem useSatscapeRadioButton;
    private JRadioButtonMenuItem useWSJTRadioButton;
    private JRadioButtonMenuItem useWiSPRadioButton;
    private JMenuItem wsjtConfigMenuItem;
    // End of variables declaration//GEN-END:variables
    
    public void rotorEventOccurred(RotorEvent evt) {
        // Every rotor event also refreshes the body name from the controller, so the label follows
        // whatever the controller is tracking.
        trackingBody = controller.getTrackingBody();
        bodyLabel.setText(controller.getTrackingBody());
        // With the tenths format, a heading of 123.46 is shown as "123.5"; with the integer format
        // it is shown as "123".
        String headingString = format.format(evt.getHeading());
        double heading = evt.getHeading();
        
        // Events from anything other than the two current rotors update neither field, but the
        // title below is still rewritten.
        if(evt.getSource() == azRotor) {
            azTextField.setText(headingString);
            azimuth = heading;
        } else if(evt.getSource() == elRotor) {
            elTextField.setText(headingString);
            elevation = heading;
        }
        
        //title bar text
        if(iconified) {
            if(trackingBody == null) {
                setTitle("GH Tracker");
            } else {
                setTitle(trackingBody + " Az:" + azimuth + " El:" + elevation);
            }
        } else {
            if(trackingBody == null) {
                setTitle("GH Tracker");
            } else {
                setTitle("GH Tracker: " + trackingBody);
            }
        }
    }
    
    /**
     * Each key here must match the one read in loadSettings; every source button stores its own
     * boolean, and the group makes exactly one true.
     */
    public void saveSettings() {
        // Preferences rejects null values, so the port strings must be non-null when this runs;
        // loadSettings guarantees that at startup.
        node.put("azPortString", azPortString);
        node.put("elPortString", elPortString);
        
        // save the user settings
        node.putDouble("azTolerance", azTolerance);
        node.putDouble("elTolerance", elTolerance);
        node.putBoolean("useWSJT", useWSJTRadioButton.isSelected());
        node.putBoolean("useMoonsked", useMoonskedRadioButton.isSelected());
        node.putBoolean("useNova", useNovaRadioButton.isSelected());
        node.putBoolean("useSatPC32", useSatPC32RadioButton.isSelected());
        node.putBoolean("useWiSP", useWiSPRadioButton.isSelected());
        node.putBoolean("useF1EHN", useF1EHNRadioButton.isSelected());
        node.putBoolean("useSatscape", useSatscapeRadioButton.isSelected());
        node.putBoolean("useOrbitron", useOrbitronRadioButton.isSelected());
        node.putBoolean("useCustomDDE", useCustomDDERadioButton.isSelected());
        node.putBoolean("usePredict", usePredictRadioButton.isSelected());
        node.putBoolean("useMacDoppler", useMacDopplerRadioButton.isSelected());
        node.putDouble("degreesBelowHorizon", degreesBelowHorizon);
        node.putDouble("degreesAboveHorizon", degreesAboveHorizon);
        node.putInt("parkAz", parkAz);
        node.putInt("parkEl", parkEl);
        node.putBoolean("parkBelowMin", parkBelowMin);
        node.putBoolean("forcePark", forcePark);
        node.putInt("seconds", seconds);
        node.putBoolean("integerDisplay", integerRadioButton.isSelected());
        node.putBoolean("decimalDisplay", decimalRadioButton.isSelected());
        
    }
    
    /**
     * First-run defaults: no ports, 2.0 tolerances, the first source, a 0 to 90 degree elevation
     * window, park at 0/0, a 10-second interval and decimal display.
     */
    private void loadSettings() {
        //load user settings
        //rotor settings
        azPortString = node.get("azPortString", "NONE");
        elPortString = node.get("elPortString", "NONE");
        azTolerance = node.getDouble("azTolerance", 2.0);
        elTolerance = node.getDouble("elTolerance", 2.0);
        
        // Buttons are restored in order; a true value selects that button and replaces the earlier
        // selection in the group, while a false value has no effect.
        useWSJTRadioButton.setSelected(node.getBoolean("useWSJT", true));
        useMoonskedRadioButton.setSelected(node.getBoolean("useMoonsked", false));
        useNovaRadioButton.setSelected(node.getBoolean("useNova", false));
        useSatPC32RadioButton.setSelected(node.getBoolean("useSatPC32", false));
        useWiSPRadioButton.setSelected(node.getBoolean("useWiSP", false));
        useF1EHNRadioButton.setSelected(node.getBoolean("useF1EHN", false));
        useSatscapeRadioButton.setSelected(node.getBoolean("useSatscape", false));
        useOrbitronRadioButton.setSelected(node.getBoolean("useOrbitron", false));
        useCustomDDERadioButton.setSelected(node.getBoolean("useCustomDDE", false));
        usePredictRadioButton.setSelected(node.getBoolean("usePredict", false));
        useMacDopplerRadioButton.setSelected(node.getBoolean("useMacDoppler", false));
        degreesBelowHorizon = node.getDouble("degreesBelowHorizon", 0.0);
        degreesAboveHorizon = node.getDouble("degreesAboveHorizon", 90.0);
        parkAz = node.getInt("parkAz", 0);
        parkEl = node.getInt("parkEl", 0);
        parkBelowMin = node.getBoolean("parkBelowMin", false);
        forcePark = node.getBoolean("forcePark", false);
        seconds = node.getInt("seconds", 10);
        //display settings
        
        integerRadioButton.setSelected(node.getBoolean("integerDisplay", false));
        decimalRadioButton.setSelected(node.getBoolean("decimalDisplay", true));
        
    }
    
    private void restoreDefaults() {
        // Any answer other than YES, including closing the dialog, returns without changing
        // anything.
        int i = JOptionPane.showConfirmDialog(this, "Resetting to defaults will erase\ncurrent settings and will close\nthe program.  Are you sure you\nwish to do this?", "Reset to defaults?", JOptionPane.YES_NO_OPTION);
        if(i == JOptionPane.YES_OPTION) {
            //move on
        } else {
            return;
        }
        
        try {
            // Removes the node with all its keys and then flushes the removal to the backing
            // store.
            node.removeNode();
            node.flush();
        } catch(BackingStoreException ex) {
            JOptionPane.showMessageDialog(this, "Error clearing settings. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } finally {
            // Exits directly instead of calling cleanup, so saveSettings never writes the values
            // back into the store that was just cleared; the exit happens even after a
            // BackingStoreException.
            System.exit(0);
        }
    }
    
    
    /**
     * Closes the ports, then saves each file reader's settings and this window's settings. The
     * first exception skips every later step; for example, a failing azimuth close means nothing
     * is saved. System.exit runs in every case.
     */
    private void cleanup() {
        
        try {
            if(azRotor != null) {
                azRotor.closeConnection();
            }
            if(elRotor != null) {
                elRotor.closeConnection();
            }
            wsjtFileReader.saveSettings();
            moonskedFileReader.saveSettings();
            //save the user settings
            saveSettings();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, "Error saving settings. Stack trace follows:\n\n" + ex.toString());
            ex.printStackTrace();
        } finally {
            System.exit(0);
        }
        
    }

    /**
     * Receives status commands from the controller, registered when tracking starts; every
     * command, even one that matches no branch, refreshes the body label first.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        bodyLabel.setText(controller.getTrackingBody());
        
        if(command.equals("read")) {
            // "read" flashes the read LED; the rotor commands flash their LED only when that axis
            // has a rotor.
            readLED.flash();
        } else if(command.equals("azRotor")) {
            if(azRotor != null) {
                azLED.flash();
            }
        } else if(command.equals("elRotor")) {
            if(elRotor != null) {
                elLED.flash();
            }
        } else if(command.equals("above horizon")) {
        } else if(command.equals("below horizon")) {
            // A red elevation LED is cleared by "above threshold" or by stopping; "above horizon"
            // leaves it as it is.
            elLED.setOffColor(Color.RED);
            elLED.setToolTipText("Body below horizon");
            elLED.repaint();
        } else if(command.equals("above threshold")) {
            // Resets both LEDs to gray, undoing the red from the below-horizon, out-of-range and
            // below-threshold commands.
            azLED.setOffColor(Color.GRAY);
            azLED.setToolTipText("");
            azLED.repaint();
            
            elLED.setOffColor(Color.GRAY);
            elLED.setToolTipText("");
            elLED.repaint();
        } else if(command.equals("out of elevation range")) {
            elLED.setOffColor(Color.RED);
            elLED.setToolTipText("Body out of elevation range");
            elLED.repaint();
        } else if(command.equals("below threshold")) {
            // Only the azimuth LED turns red for this command; elevation keeps its current colour.
            azLED.setOffColor(Color.RED);
            azLED.setToolTipText("Body below tracking threshold");
            azLED.repaint();
        } else if(command.equals("WSJT read error")) {
            // Each read-error command shows its own message and then does the same idle reset as a
            // failed start. stop is first in the try, so if it throws, the reset is skipped and
            // the window stays in its tracking state.
            JOptionPane.showMessageDialog(this, "Error reading WSJT File.  Make sure file exists, and that it is in proper format.", "WSJT File Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("MoonSked read error")) {
            JOptionPane.showMessageDialog(this, "Error reading MoonSked File.  Make sure file exists, and that it is in proper format.", "MoonSked File Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("WiSP read error")) {
            // Same idle reset as the file-reader errors, with a source-specific message.
            JOptionPane.showMessageDialog(this, "Error reading from WiSP", "WiSP Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("Orbitron read error")) {
            JOptionPane.showMessageDialog(this, "Error reading from Orbitron", "Orbitron Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("Satscape read error")) {
            JOptionPane.showMessageDialog(this, "Error reading from Satscape", "Satscape Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("DDE read error")) {
            // Covers the generic DDE read error with the same stop-and-reset sequence.
            JOptionPane.showMessageDialog(this, "Error reading from DDE", "DDE Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(command.equals("Predict read error")) {
            // The Predict error message points the user to the server settings; the reset steps
            // match the other error branches.
            JOptionPane.showMessageDialog(this, "Error reading from Predict.  Verify server settings.", "Predict Error", JOptionPane.ERROR_MESSAGE);
            try {
                controller.stop();
                trackButton.setSelected(false);
                setupMenu.setEnabled(true);
                sourceMenu.setEnabled(true);
                setTitle("GH Tracker");
                azLED.setToolTipText("");
                elLED.setToolTipText("");
                trackButton.setText("Press to start tracking");
                setTrayIcon();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
        }
        
        
    }
    
    /**
     * Does nothing when the platform has no system tray, leaving trayIcon null. Otherwise it
     * builds a click listener for status balloons and one action listener shared by the four popup
     * items and the icon.
     */
    private void initSystemTray() {
        if(SystemTray.isSupported()) {
            tray = SystemTray.getSystemTray();
            MouseListener mouseListener = new MouseListener() {
                public void mousePressed(MouseEvent e) {
                }
                
                public void mouseReleased(MouseEvent e) {
                }
                
                public void mouseClicked(MouseEvent e) {
                    // Only a left click shows a balloon; it reports the tracking state and the
                    // current field text, which may be "N/R".
                    if(e.getButton() == MouseEvent.BUTTON1) {
                        // When trackingBody is null, the balloon leaves out the body name but
                        // still shows both headings.
                        if(trackingBody == null) {
                            if(trackButton.isSelected()) {
                                trayIcon.displayMessage("GH Tracker:", "Tracking\nAZ: " + azTextField.getText() + "\nEL: " + elTextField.getText(), TrayIcon.MessageType.INFO);
                            } else {
                                trayIcon.displayMessage("GH Tracker:", "Not tracking\nAZ: " + azTextField.getText() + "\nEL: " + elTextField.getText(), TrayIcon.MessageType.INFO);
                            }
                        } else {
                            if(trackButton.isSelected()) {
                                trayIcon.displayMessage("GH Tracker:", "Tracking: " + trackingBody + "\nAZ: " + azTextField.getText() + "\nEL: " + elTextField.getText(), TrayIcon.MessageType.INFO);
                            } else {
                                trayIcon.displayMessage("GH Tracker:", "Not tracking\nAZ: " + azTextField.getText() + "\nEL: " + elTextField.getText(), TrayIcon.MessageType.INFO);
                            }
                        }
                        
                    }
                    
                }
                
                public void mouseEntered(MouseEvent e) {
                }
                
                public void mouseExited(MouseEvent e) {
                }
                
            };
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Dispatches on the event source by identity. The tray icon itself also uses
                    // this listener, but its events have trayIcon as the source, which matches no
                    // branch, so they do nothing.
                    Object obj = evt.getSource();
                    if(obj == quitMI) {
                        // A null parent makes the confirm dialog independent of the frame, which
                        // may be hidden while minimized.
                        int option = JOptionPane.showConfirmDialog(null, "Are you sure you wish to close GH Tracker?");
                        if(option == JOptionPane.YES_OPTION) {
                            // Closes the ports and saves every setting, as File > Exit does.
                            cleanup();
                        }
                    } else if(obj == showMI) {
                        // Clearing the extended state undoes the minimize, which runs the
                        // deiconified handler and resets the iconified flag.
                        setExtendedState(JFrame.NORMAL);
                        setVisible(true);
                    } else if(obj == startMI) {
                        // doClick goes through the same toggle and handler as a mouse click; the
                        // checks stop Start from turning tracking off and Stop from turning it on.
                        if(!trackButton.isSelected()) {
                            trackButton.doClick();
                        }
                    } else if(obj == stopMI) {
                        if(trackButton.isSelected()) {
                            trackButton.doClick();
                        }
                    }
                    
                }
            };
            
            quitMI.addActionListener(actionListener);
            startMI.addActionListener(actionListener);
            showMI.addActionListener(actionListener);
            stopMI.addActionListener(actionListener);
            // The enabled image is loaded relative to this class; setTrayIcon below replaces it
            // with the disabled image while not tracking.
            Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("gh_tracker_icon.PNG"));
            
            trayIcon = new TrayIcon(image, "GH Tracker", popup);
            // Picks the image to match the current tracking state before the icon is added to the
            // tray.
            setTrayIcon();
            trayIcon.setImageAutoSize(true);
            
            trayIcon.addActionListener(actionListener);
            trayIcon.addMouseListener(mouseListener);
            try {
                // If adding fails, trayIcon is still non-null, so later setTrayIcon calls change
                // an icon that is not shown.
                tray.add(trayIcon);
            } catch(AWTException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Shows the enabled image while tracking and the disabled one otherwise; the track handlers
     * call it after each state change. It relies on initSystemTray having created trayIcon
     * whenever the tray is supported.
     */
    public void setTrayIcon() {
        if(SystemTray.isSupported()) {
            if(trackButton.isSelected()) {
                trayIcon.setImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("gh_tracker_icon.PNG")));
            } else {
                trayIcon.setImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("gh_tracker_disabled_icon.PNG")));
            }
        }
    }
}
