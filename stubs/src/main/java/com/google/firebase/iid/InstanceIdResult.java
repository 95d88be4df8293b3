// Stand-in for Firebase instance id's result (only AndroidX builds are served): the messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
