// Stands in for Firebase's received message, read from the start intent's extras.
package messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PushMessage {
    public final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // Every string extra except the sender and the notification block.
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("notification.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    // Null when the message has no notification block.
    public PushNotification getNotification() {
        if (!bundle.containsKey("notification.title") && !bundle.containsKey("notification.body")) return null;
        return new PushNotification(bundle.getString("notification.title"), bundle.getString("notification.body"));
    }
}
