/*
 * Stand-in for OkHttpFinal's cn.finalteam.okhttpfinal.HttpRequest, which no registry reachable
 * here serves. Written from the app's callers: only cancel(key).
 */
package cn.finalteam.okhttpfinal;

public class HttpRequest {

    /** Cancels the calls filed under the key. */
    public static void cancel(String key) {
        HttpTaskHandler.getInstance().removeTask(key);
    }
}
