// Stand-in for the Firebase Realtime Database SDK (not served here): the server timestamp placeholder.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Replaced by the clock (System.currentTimeMillis()) wherever it is written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
