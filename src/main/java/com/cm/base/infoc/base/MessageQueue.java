/*
 * Passes elements, in FIFO order, to one callback on a background consumer thread. enqueue adds
 * under the queue's monitor and starts a consumer if none is running; the consumer polls under the
 * same monitor, exits after an idle wait, and clears its reference so the next enqueue starts a
 * new thread.
 */
package com.cm.base.infoc.base;

import com.cm.base.infoc.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

public final class MessageQueue<E> {
    final Callback<E> callback;
    /**
     * Idle wait in milliseconds; a consumer ends about 17 seconds after the queue last empties.
     */
    int waitTimeout = 17000;
    /**
     * Only the first consumer ever started takes the 3-second delay.
     */
    boolean firstRun = true;
    Thread consumer = null;
    final Queue<E> queue = new LinkedList<>();

    /**
     * 消息队列回调接口
     * @param <E> 队列元素类型
     */
    public interface Callback<E> {
        /**
         * 消息队列处理逻辑
         * @param e 当前消息
         */
        void accept(E e);
    }

    /**
     * 持有消息监听
     * @param <E> 队列元素类型
     */
    static final class ListenerHolder<E> {
        Callback<E> listener = null;
    }

    MessageQueue(ListenerHolder<E> holder) {
        callback = holder.listener;
    }
    /**
     * 数据入队，没有消费线程时创建并启动
     */
    public final void enqueue(E data) {
        if (data == null) {
            return;
        }
        synchronized (queue) {
            queue.offer(data);
            if (consumer == null) {
                consumer = new Thread() {
                    @Override
                    public final void run() {
                        Logger.info("创建消费队列线程");
                        if (firstRun) {
                            firstRun = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        while (true) {
                            E element;
                            synchronized (queue) {
                                if (queue.isEmpty()) {
                                    try {
                                        queue.wait(waitTimeout);
                                        // A single timed wait: if the queue is still empty
                                        // afterwards, the thread clears consumer and ends.
                                        if (queue.isEmpty()) {
                                            consumer = null;
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        consumer = null;
                                        break;
                                    }
                                }
                                element = queue.poll();
                            }
                            // Runs outside the lock so enqueue isn't blocked meanwhile; with no
                            // callback, polled elements are dropped.
                            if (callback != null) {
                                callback.accept(element);
                            }
                        }
                    }
                };
                consumer.start();
            }
            // Wakes a consumer blocked in its timed wait.
            queue.notify();
        }
    }
}
