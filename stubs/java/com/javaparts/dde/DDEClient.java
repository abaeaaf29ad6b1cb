/*
 * Stand-in for a Windows DDE client library; DDE does not exist here. A DDE server is stood in
 * for by a folder: <root>/<service>/<topic>/ holds one file per item, and the root is the system
 * property dde.root (default: <java.io.tmpdir>/dde).
 */
package com.javaparts.dde;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one DDE client of the program. Advised items are checked every 100 ms, and a change of an
 * item file goes to every listener.
 */
public class DDEClient {
    private static final DDEClient instance = new DDEClient();

    private final List<DDEEventListener> listeners = new CopyOnWriteArrayList<DDEEventListener>();
    private final List<Conversation> conversations = new CopyOnWriteArrayList<Conversation>();
    private Timer adviceTimer;

    private DDEClient() {
    }

    public static DDEClient getInstance() {
        return instance;
    }

    static File root() {
        return new File(System.getProperty("dde.root", new File(System.getProperty("java.io.tmpdir"), "dde").getPath()));
    }

    /**
     * @throws DDEException when no folder <root>/<service>/<topic> stands for that server
     */
    public synchronized Conversation connect(String service, String topic) throws DDEException {
        File folder = new File(new File(root(), service), topic);
        if (!folder.isDirectory()) {
            throw new DDEException("No DDE server answers for service " + service + ", topic " + topic);
        }
        Conversation conversation = new Conversation(folder);
        conversations.add(conversation);
        if (adviceTimer == null) {
            adviceTimer = new Timer("DDE advice", true);
            adviceTimer.schedule(new TimerTask() {
                public void run() {
                    for (Conversation c : conversations) {
                        for (ItemChangedEvent event : c.changedItems()) {
                            for (DDEEventListener listener : listeners) {
                                listener.onItemChanged(event);
                            }
                        }
                    }
                }
            }, 100, 100);
        }
        return conversation;
    }

    public void addDDEEventListener(DDEEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ends every conversation and its advice, and forgets the listeners; a later connect starts
     * afresh.
     */
    public synchronized void close() {
        if (adviceTimer != null) {
            adviceTimer.cancel();
            adviceTimer = null;
        }
        conversations.clear();
        listeners.clear();
    }
}
