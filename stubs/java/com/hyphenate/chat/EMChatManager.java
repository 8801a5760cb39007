// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager. The chat service is not rebuilt:
// each conversation (the messages sent to one peer) is kept in this process only.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, List<EMMessage>> conversations = new HashMap<>();

    public synchronized void sendMessage(EMMessage message) {
        List<EMMessage> messages = conversations.get(message.getTo());
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(message.getTo(), messages);
        }
        messages.add(message);
    }

    /** A copy of the messages of the conversation with username, oldest first. */
    public synchronized List<EMMessage> getMessages(String username) {
        List<EMMessage> messages = conversations.get(username);
        return messages == null ? new ArrayList<EMMessage>() : new ArrayList<>(messages);
    }

    /** Conversations live in this process only, so the messages go with the conversation either way. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }

    /** Conversations are already held in memory: nothing to load. */
    public void loadAllConversations() {
    }
}
