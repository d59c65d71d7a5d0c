// Stand-in for Cloud Functions for Firebase: calls are kept in a list, as the server would receive
// them; the functions themselves (push messages to other devices) are not rebuilt.
package com.google.firebase.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    /** Each call's function name and data, oldest first. */
    public final List<Map.Entry<String, Object>> calls = new ArrayList<>();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }
}
