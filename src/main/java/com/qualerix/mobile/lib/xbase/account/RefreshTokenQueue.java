/*
 * Serializes access-token refreshes so only one runs at a time while later requests wait in a
 * bounded queue. enqueueRefresh stores a request and, if none is in flight, makes the queue head
 * the current node and posts it on EventBus. onStartToRefresh then calls the account center on a
 * background thread and posts a success or failure event. On success the waiting requests are
 * answered as succeeded; on failure the next waiting request becomes current and is refreshed with
 * its own token. The static queue and currentNode are shared state, guarded by the lock where a
 * handler picks what runs next.
 */
package com.qualerix.mobile.lib.xbase.account;

import android.os.Handler;
import android.os.Looper;

import com.qualerix.mobile.lib.base.util.Logger;
import com.qualerix.mobile.lib.xbase.account.callback.IRefreshTokenCallback;
import com.qualerix.mobile.lib.xbase.account.event.EventRefreshNode;
import com.qualerix.mobile.lib.xbase.account.event.RefreshFailedEvent;
import com.qualerix.mobile.lib.xbase.account.event.RefreshSucceedEvent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Refresh Queue
 */

public class RefreshTokenQueue {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RefreshTokenQueue instance;

    /**
     * Holds at most 100 waiting requests; the in-flight node has already been polled out and does
     * not count toward that limit.
     */
    private final static LinkedBlockingQueue<EventRefreshNode> refreshQueue = new LinkedBlockingQueue<>(100);

    /**
     * The node whose refresh is in flight; while it is non-null, new requests only wait in the
     * queue.
     */
    private final static AtomicReference<EventRefreshNode> currentNode = new AtomicReference<>();

    /**
     * Makes the check of currentNode and the poll of the queue one step, so enqueueRefresh and the
     * result handlers cannot both start a refresh.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private Handler handler;

    private RefreshTokenQueue() {
        // Success callbacks for waiting nodes are posted through this handler so they run on the
        // main thread.
        handler = new Handler(Looper.getMainLooper());
        // Registration lets the subscriber methods receive posted refresh nodes and result events;
        // as a singleton this runs once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static RefreshTokenQueue getInstance() {
        if (instance == null) {
            synchronized (RefreshTokenQueue.class) {
                if (instance == null) {
                    instance = new RefreshTokenQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Add the refresh queue
     *
     * @param refreshToken
     * @param callback
     */
    void enqueueRefresh(String refreshToken, final IRefreshTokenCallback callback) {
        // offer does not block, so a full queue fails the caller at once with code "-1" instead of
        // waiting.
        if (!refreshQueue.offer(new EventRefreshNode(refreshToken, callback))) {
            Logger.w("The refresh queue is full, so can't add it.");
            callback.onRefreshTokenFailed("-1", "REFRESH_FAILED");
            return;
        }
        Logger.d("The CurrentRefreshNode: " + currentNode.get());
        lock.lock();
        try {
            if (currentNode.get() != null) {
                Logger.d("Now is the refresh token, so to wait.");
                return;
            }
            Logger.d("The Current refreshNode is empty ,Send the refresh message.");
            // The head of the queue is taken, which may be an earlier waiting request rather than
            // the one just added.
            EventRefreshNode node = refreshQueue.poll();
            if (node != null) {
                currentNode.getAndSet(node);
                // The post hands the node to onStartToRefresh on a background thread, so this
                // method returns without waiting for the refresh.
                EventBus.getDefault().post(node);
            }
            Logger.d("The RefreshQueue size: " + refreshQueue.size());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refresh token
     *
     * @param refreshNode
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onStartToRefresh(EventRefreshNode refreshNode) {
        if (refreshNode == null) {
            Logger.w("The event refresh is empty ,so poll the node from the queue and refresh.");
            return;
        }
        // A node reaching here without being current is not refreshed; the failure event lets
        // onRefreshFailed move to the next waiting node.
        if (currentNode.get() == null) {
            Logger.w("The Current RefreshNode is empty ,Send the refresh failed event.");
            EventBus.getDefault().post(new RefreshFailedEvent());
            return;
        }
        Logger.d("Start to refreshToken.");
        // The current node's own callback is called first, then the result event is posted so the
        // queue handlers decide what runs next.
        RKAccountCenter.getInstance().refreshToken(refreshNode.getRefreshToken(), new IRefreshTokenCallback() {
            @Override
            public void onRefreshTokenSucceed() {
                Logger.d("The refresh succeed. so send succeed messages.");
                if (currentNode.get() != null) {
                    Logger.d("Call the is success callback.");
                    currentNode.get().getCallback().onRefreshTokenSucceed();
                }
                Logger.d("Send the refresh succeed event.");
                EventBus.getDefault().post(new RefreshSucceedEvent());
            }

            @Override
            public void onRefreshTokenFailed(String errorCode, String errorMessage) {
                Logger.w("The refresh failed.");
                if (currentNode.get() != null) {
                    Logger.w("Call the is fail callback.");
                    currentNode.get().getCallback().onRefreshTokenFailed(errorCode, errorMessage);
                }
                Logger.w("Send the refresh failed event.");
                EventBus.getDefault().post(new RefreshFailedEvent());
            }
        });
    }

    /**
     * Para refresh succeed
     *
     * @param succeedEvent
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRefreshSucceed(RefreshSucceedEvent succeedEvent) {
        if (succeedEvent == null) {
            Logger.w("The event message is empty, so do nothing.");
            return;
        }
        lock.lock();
        try {
            // With nobody waiting, clearing currentNode lets the next enqueueRefresh start a new
            // refresh.
            if (refreshQueue.size() < 1) {
                Logger.d("The refresh queue is empty. so do nothing.");
                currentNode.getAndSet(null);
                return;
            }
            Logger.d("The refresh succeed message is received.");
            if (currentNode.get() == null) {
                Logger.d("The current refresh node is empty. so get refresh for the queue.");
                currentNode.getAndSet(refreshQueue.poll());
            }
            EventRefreshNode node;
            while ((node = refreshQueue.poll()) != null) {
                // Each waiting node is taken here and a posted runnable reports success to it on
                // the main thread, so one successful refresh answers the queued requests.
                final EventRefreshNode waitingNode = node;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Call the is success callback.");
                        waitingNode.getCallback().onRefreshTokenSucceed();
                    }
                });
            }
            // Cleared after the queue is drained, so a request added later starts its own refresh
            // instead of waiting.
            currentNode.getAndSet(null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refresh failure
     *
     * @param failedEvent
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRefreshFailed(RefreshFailedEvent failedEvent) {
        if (failedEvent == null) {
            Logger.w("The event message is empty, so do nothing.");
            return;
        }
        lock.lock();
        try {
            if (refreshQueue.size() < 1) {
                Logger.d("The refresh queue is empty. so do nothing.");
                currentNode.getAndSet(null);
                return;
            }
            Logger.d("The refresh failure message is received.");
            // Waiting requests are not failed together: with A failed and B, C waiting, B becomes
            // current and is refreshed with B's token while C keeps waiting.
            currentNode.getAndSet(refreshQueue.poll());
        } finally {
            lock.unlock();
        }
        Logger.d("The CurrentLoginNode: " + currentNode.get());
        if (currentNode.get() != null) {
            Logger.d("The refresh failed and the RefreshQueue have some refreshNode, so send the refresh message.");
            // Posted after the lock is released, starting the refresh for the node just taken from
            // the queue.
            EventBus.getDefault().post(currentNode.get());
            Logger.d("The RefreshQueue size: " + refreshQueue.size());
        }
    }
}
