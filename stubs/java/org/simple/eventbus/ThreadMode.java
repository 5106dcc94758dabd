// Stand-in for AndroidEventBus (org.simple.eventbus), not served by any registry: the thread a subscriber runs on.
package org.simple.eventbus;

public enum ThreadMode {
    /** on the main thread */
    MAIN,
    /** on the posting thread */
    POST,
    /** on a worker thread */
    ASYNC
}
