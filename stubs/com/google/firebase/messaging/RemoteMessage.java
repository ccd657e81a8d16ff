// Stand-in for Firebase Cloud Messaging's RemoteMessage (not rebuilt): a push built with
// new RemoteMessage(from, data); messageType and notification may be set on it.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public final String from;
    public final Map<String, String> data;
    public String messageType;
    public Notification notification;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        public String body;

        public String getBody() {
            return body;
        }
    }
}
