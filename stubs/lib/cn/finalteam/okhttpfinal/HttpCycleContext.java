/*
 * Stand-in for OkHttpFinal's cn.finalteam.okhttpfinal.HttpCycleContext, which no registry
 * reachable here serves. Written from the app's callers (BaseActivity implements it).
 */
package cn.finalteam.okhttpfinal;

/** Something that owns HTTP calls under one key, so they can be cancelled together. */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
