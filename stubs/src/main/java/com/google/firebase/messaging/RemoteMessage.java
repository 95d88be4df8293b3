// Stand-in for Firebase messaging's message (only AndroidX builds are served): the data map of a push, taken from the delivering Intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
