// Stand-in for Architectury's BaseC2SMessage: a client-to-server message; sending hands it to the hook the FTB Quests stand-in sets.
package dev.architectury.networking.simple;

import java.util.function.Consumer;

public abstract class BaseC2SMessage {
    /** Set by the FTB Quests stand-in: delivers a message to the (integrated) server. */
    public static volatile Consumer<BaseC2SMessage> serverHandler;

    public void sendToServer() {
        Consumer<BaseC2SMessage> handler = serverHandler;
        if (handler == null) {
            throw new IllegalStateException("No server to send " + getClass().getSimpleName() + " to");
        }
        handler.accept(this);
    }
}
