/*
 * Stand-in for a Windows DDE client library; DDE does not exist here. A DDE server is stood in
 * for by a folder: <root>/<service>/<topic>/ holds one file per item, and the root is the system
 * property dde.root (default: <java.io.tmpdir>/dde).
 */
package com.javaparts.dde;

/**
 * The new value of an advised item.
 */
public class ItemChangedEvent extends DDEEvent {
    private final byte[] itemValue;

    public ItemChangedEvent(Object source, byte[] itemValue) {
        super(source);
        this.itemValue = itemValue;
    }

    public byte[] getItemValue() {
        return itemValue;
    }
}
