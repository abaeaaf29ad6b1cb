/*
 * Stand-in for a Windows DDE client library; DDE does not exist here. A DDE server is stood in
 * for by a folder: <root>/<service>/<topic>/ holds one file per item, and the root is the system
 * property dde.root (default: <java.io.tmpdir>/dde).
 */
package com.javaparts.dde;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A conversation with one service and topic: the folder that holds its item files.
 */
public class Conversation {
    private final File folder;
    /**
     * The advised items and the last seen state of their files ("" while missing).
     */
    private final Map<String, String> advised = new ConcurrentHashMap<String, String>();

    Conversation(File folder) {
        this.folder = folder;
    }

    /**
     * From now on, every write of the item's file is sent to the client's listeners.
     */
    public void startAdvice(String item) throws DDEException {
        advised.put(item, state(item));
    }

    public byte[] request(String item) throws DDEException {
        try {
            return Files.readAllBytes(new File(folder, item).toPath());
        } catch (IOException ex) {
            throw new DDEException("Item " + item + " can't be read: " + ex);
        }
    }

    public void poke(String item, byte[] data) throws DDEException {
        try {
            Files.write(new File(folder, item).toPath(), data);
        } catch (IOException ex) {
            throw new DDEException("Item " + item + " can't be written: " + ex);
        }
    }

    private String state(String item) {
        File file = new File(folder, item);
        try {
            FileTime time = Files.getLastModifiedTime(file.toPath());
            return time + "/" + file.length();
        } catch (IOException ex) {
            return "";
        }
    }

    /**
     * The advised items whose files were written since the last call, with their values.
     */
    List<ItemChangedEvent> changedItems() {
        List<ItemChangedEvent> events = new ArrayList<ItemChangedEvent>();
        for (Map.Entry<String, String> entry : advised.entrySet()) {
            String now = state(entry.getKey());
            if (!now.equals(entry.getValue())) {
                entry.setValue(now);
                try {
                    events.add(new ItemChangedEvent(this, request(entry.getKey())));
                } catch (DDEException ex) {
                    // deleted between the check and the read: nothing to send
                }
            }
        }
        return events;
    }
}
