/*
 * Holds broadcasts keyed by their action until a caller-supplied condition becomes true, then
 * sends each from a background worker thread. cacheMessage stores or replaces the entry for an
 * action and queues the key only for a new entry. It starts a worker if none is running. The
 * worker takes keys in queue order, polls each condition once a second, and removes the entry
 * before sending it.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public final class MessageCache {
    
    /**
     * isSatisfied is called on the worker thread, once a second, until it returns true.
     */
    public interface Condition {
        boolean isSatisfied();
    }

    /**
     * callback for when the message be sended.
     */
    public interface Callback {
    }

    private static final class CachedMessage {
        private String action; // 消息动作, 即要发送消息的内容
        /**
         * Held weakly, so once the context is collected send does nothing.
         */
        private WeakReference<Context> contextRef; // 发送消息的上下文
        private Condition condition; // 消息发送条件

        private Callback callback;

        private CachedMessage(String action, Condition condition, Context context) {
            this.action = action;
            this.condition = condition;
            this.contextRef = new WeakReference<Context>(context);
            this.callback = null;
        }

        /**
         * 发送消息.
         */
        public void send() {
            if (contextRef.get() != null) {
                final Intent intent = new Intent(action);
                contextRef.get().sendBroadcast(intent);
                if (callback != null) {
                    Callback pending = callback;
                }
            }
        }
    }
    
    private static final class InstanceHolder {
        private static final MessageCache INSTANCE = new MessageCache();
    }
    
    private static final class CacheWorker extends Thread {
        
        private BlockingQueue<String> pendingKeys; // 待发送消息的Key集合
        private final Hashtable<String, CachedMessage> messages; // 缓存的消息
        /**
         * Written under the lock of the key queue, the same object cacheMessage locks. A caller
         * therefore either sees the worker still active or sees it finished and starts a new one.
         */
        private boolean finished; // guarded by pendingKeys
        
        public CacheWorker(BlockingQueue<String> pendingKeys, Hashtable<String, CachedMessage> cachedMessages) {
            this.pendingKeys = pendingKeys;
            this.messages = cachedMessages;
        }
        
        @Override
        public void run() {
            
            while (hasPendingKey()) {
                String key = pendingKeys.remove();
                CachedMessage message = messages.get(key);
                if (message != null) {
                    
                    // Waits on whatever entry is currently stored under key, not the one first
                    // read. If cacheMessage replaces it meanwhile, removeIfCurrent fails and the
                    // loop rechecks the new entry's condition. If removeMessage drops it, message
                    // becomes null and nothing is sent.
                    while (message != null) {
                        if (message.condition.isSatisfied()) {
                            if (removeIfCurrent(key, message)) {
                                break;
                            }
                        } else {
                            try {
                                Logger.info("MessageCache", "Condition is not satisfied ，sleep 1 second");
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        message = messages.get(key);
                    }
                    
                    // send
                    if (message != null) {
                        message.send();
                    } else {
                        Logger.info("MessageCache", "Condition satisfied ，but the CachedMessage has been removed");
                    }
                }
            }
            
            Logger.info("MessageCache", "KeyQueue is Empty now");
        }

        private boolean hasPendingKey() {
            synchronized (pendingKeys) {
                finished = pendingKeys.isEmpty();
                return !finished;
            }
        }

        /**
         * Hashtable's own methods lock the table itself, so holding that lock makes the compare
         * and remove one step with respect to concurrent put and remove.
         */
        private boolean removeIfCurrent(String key, CachedMessage message) {
            synchronized (messages) {
                if (messages.get(key) != message) {
                    return false;
                }
                messages.remove(key);
                return true;
            }
        }
    }

    private BlockingQueue<String> keyQueue; // 待发送消息的Key集合
    private Hashtable<String, CachedMessage> messageMap; // 缓存的消息
    private Thread cacheWorker;

    private MessageCache() {
        this.keyQueue = new LinkedBlockingDeque<String>();
        this.messageMap = new Hashtable<String, CachedMessage>();
    }

    /**
     * 缓存消息.
     * 
     * @param context - 发送广播的上下文.
     * @param action - 广播要发送的动作类型.(即要发送消息的内容)
     * @param condition - 消息发送条件.
     */
    public void cacheMessage(Context context, String action, Condition condition) {
        
        synchronized (keyQueue) {
            // put returns the previous entry, and the key is queued only when there was none. A
            // replaced pending message therefore keeps its queue place, and only the newest entry
            // is sent.
            if (messageMap.put(action, new CachedMessage(action, condition, context)) == null) {
                keyQueue.add(action);
            }
            
            // A fresh worker is started whenever the current one has found the queue empty.
            if (cacheWorker == null || ((CacheWorker) cacheWorker).finished) {
                cacheWorker = new CacheWorker(keyQueue, messageMap);
                cacheWorker.start();
            }
        }
    }
    
    /**
     * remove message from cache.
     * 
     * @param action - the action of message.
     */
    public void removeMessage(String action) {
        // The key stays queued; the worker later finds no entry for it and skips it.
        messageMap.remove(action);
    }
    
    public static MessageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

}
