// Stand-in for the EaseUI kit's com.hyphenate.easeui.controller.EaseUI: holds the app's user profile provider,
// which EaseChatFragment asks for the names it shows.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private EaseUserProfileProvider userProvider;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }
}
