// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMContactManager. The stand-in keeps no contact
// roster on a server; deleting a contact needs a logged-in user, as the SDK does.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
    public void deleteContact(String username) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException("not logged in");
        }
    }
}
