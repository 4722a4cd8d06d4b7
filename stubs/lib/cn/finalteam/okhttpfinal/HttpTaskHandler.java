/*
 * Stand-in for OkHttpFinal's cn.finalteam.okhttpfinal.HttpTaskHandler, which no registry
 * reachable here serves. Written from the app's callers: a registry of okhttp3 calls by task key.
 */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** Keeps the running okhttp3 calls of each task key, and cancels them by key. */
public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    private final Map<String, List<Call>> tasks = new HashMap<String, List<Call>>();

    private HttpTaskHandler() {
    }

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    /** Files a call under a key. */
    public synchronized void addTask(String key, Call call) {
        List<Call> calls = tasks.get(key);
        if (calls == null) {
            calls = new ArrayList<Call>();
            tasks.put(key, calls);
        }
        calls.add(call);
    }

    /** Cancels every call filed under the key and forgets them. */
    public synchronized void removeTask(String key) {
        List<Call> calls = tasks.remove(key);
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            call.cancel();
        }
    }
}
