// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMConnectionListener.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
