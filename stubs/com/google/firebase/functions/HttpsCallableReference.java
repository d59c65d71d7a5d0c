// Stand-in for Cloud Functions' HttpsCallableReference: one callable function by name.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;

/**
 * call completes at once with a null result, unlike Firebase, which posts to the server and
 * returns an HttpsCallableResult.
 */
public class HttpsCallableReference {
    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<Void> call(Object data) {
        functions.calls.add(new AbstractMap.SimpleEntry<String, Object>(name, data));
        return Tasks.forResult(null);
    }
}
