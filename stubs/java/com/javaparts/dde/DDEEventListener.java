/*
 * Stand-in for a Windows DDE client library; DDE does not exist here. A DDE server is stood in
 * for by a folder: <root>/<service>/<topic>/ holds one file per item, and the root is the system
 * property dde.root (default: <java.io.tmpdir>/dde).
 */
package com.javaparts.dde;

import java.util.EventListener;

public interface DDEEventListener extends EventListener {
    void onItemChanged(ItemChangedEvent event);

    void onDisconnect(DDEEvent event);

    void onAsyncCompleted(AsyncCompletedEvent event);
}
