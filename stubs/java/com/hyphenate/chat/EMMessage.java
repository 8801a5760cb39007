// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMMessage: a text or image message sent by the
// logged-in user to one peer.
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final String text;
    private final String imagePath;

    private EMMessage(String to, String text, String imagePath) {
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
        this.text = text;
        this.imagePath = imagePath;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(to, content, null);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new EMMessage(to, null, imagePath);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The text of a text message, or null for an image message. */
    public String getText() {
        return text;
    }

    /** The local file of an image message, or null for a text message. */
    public String getImagePath() {
        return imagePath;
    }
}
