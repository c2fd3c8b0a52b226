// Stand-in for Firebase Instance ID's FirebaseInstanceId (firebase-iid), which is not in the build.
// Written from THFirebaseInstanceIdService: getInstance().getToken(senderId, scope). The token is
// made on this machine, once per sender and scope, and kept for the life of the process.
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final Map<String, String> mTokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Unlike the real call, this never blocks on the network and never throws IOException.
     */
    public synchronized String getToken(String senderId, String scope) {
        String key = senderId + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mTokens.put(key, token);
        }
        return token;
    }
}
