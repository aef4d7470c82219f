/*
 * Posts runnables to an Android Handler through wrapper tasks that reach the runnable and its
 * bookkeeping node only by weak reference, while a lock-guarded doubly linked list hanging off
 * head holds the strong references. post wraps the runnable in a node, links it after head and
 * posts the node's task. When the task runs, it first unlinks its node and then runs the runnable
 * if that is still reachable. Nodes are unlinked only when their task runs.
 */
package com.media.laifeng.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PostHandler {
    /**
     * One lock per PostHandler, shared by every node, so all list edits are serialized.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with a null runnable; every posted node is linked after it, which keeps the node
     * strongly reachable from this object while its task is queued.
     */
    final PostHandler.RunnableNode head;
    private final Handler.Callback callback;
    private final PostHandler.WeakCallbackHandler handler;

    public PostHandler() {
        this.head = new PostHandler.RunnableNode(this.lock, null);
        this.callback = null;
        this.handler = new PostHandler.WeakCallbackHandler();
    }

    public PostHandler(Looper looper) {
        this.head = new PostHandler.RunnableNode(this.lock, null);
        this.callback = null;
        this.handler = new PostHandler.WeakCallbackHandler(looper);
    }

    public final boolean post(Runnable runnable) {
        return this.handler.post(this.createTask(runnable));
    }

    private PostHandler.WeakRunnable createTask(Runnable runnable) {
        // Null is rejected before any node is linked into the list.
        if(runnable == null) {
            throw new NullPointerException("Runnable can\'t be null");
        } else {
            PostHandler.RunnableNode node = new PostHandler.RunnableNode(this.lock, runnable);
            this.head.insert(node);
            return node.task;
        }
    }

    // Keeps posted runnables strongly reachable while the handler only holds weak references.
    static class RunnableNode {
        final Runnable runnable;
        final PostHandler.WeakRunnable task;
        Lock lock;
        PostHandler.RunnableNode prev;
        PostHandler.RunnableNode next;

        public RunnableNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.task = new PostHandler.WeakRunnable(new WeakReference(runnable), new WeakReference(this));
        }

        /**
         * Splices this node out by joining its neighbours; with prev and next cleared, a second
         * call changes nothing and still returns the task.
         */
        public PostHandler.WeakRunnable remove() {
            this.lock.lock();
            try {
                if(this.prev != null) {
                    this.prev.next = this.next;
                }

                if(this.next != null) {
                    this.next.prev = this.prev;
                }

                this.prev = this.next = null;
            } finally {
                this.lock.unlock();
            }

            return this.task;
        }

        /**
         * Inserts directly after this node, so the newest post sits first: a list of head then A
         * becomes head, B, A after inserting B.
         */
        public void insert(PostHandler.RunnableNode node) {
            this.lock.lock();
            try {
                if(this.next != null) {
                    this.next.prev = node;
                }
                node.next = this.next;
                this.next = node;
                node.prev = this;
            } finally {
                this.lock.unlock();
            }

        }
    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<PostHandler.RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<PostHandler.RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        public void run() {
            Runnable runnable = this.runnableRef.get();
            PostHandler.RunnableNode node = this.nodeRef.get();
            // The node is unlinked before the runnable runs, so it leaves the list even if run
            // throws.
            if(node != null) {
                node.remove();
            }

            // Null here means the runnable was collected, and the task then does nothing.
            if(runnable != null) {
                runnable.run();
            }

        }
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        WeakCallbackHandler() {
            this.callbackRef = null;
        }

        WeakCallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        public void handleMessage(Message msg) {
            // Both constructors leave callbackRef null, so messages take the default Handler path.
            if(this.callbackRef == null) {
                super.handleMessage(msg);
            } else {
                Handler.Callback callback = this.callbackRef.get();
                if(callback == null) {
                    super.handleMessage(msg);
                } else {
                    callback.handleMessage(msg);
                }

            }
        }
    }
}
