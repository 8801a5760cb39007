// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMGroupManager. The app has no group chats.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
