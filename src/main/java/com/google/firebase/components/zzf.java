/*
 * An event bus that queues published events until zza() is called, and from then on delivers each
 * event straight to its subscribers. Subscribers are kept per event type as a map from handler to
 * the executor that runs it. publish looks up the handlers for event.getType() and submits each
 * handler's handle call to that handler's executor. The subscribe overload without an executor
 * uses the one given to the constructor.
 */
package com.google.firebase.components;

import android.support.annotation.t;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzf implements Publisher, Subscriber {

    /**
     * 事件处理器
     * 处理器{@link EventHandler} 事件{@link Event}
     * 执行器{@link Executor}
     */
    @t(a = "this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap<>();

    /**
     * While non-null, publish only appends to this queue; zza() sets it to null and nothing
     * restores it, so buffering ends for good.
     */
    @t(a = "this")
    private Queue<Event<?>> zzb = new ArrayDeque<>();

    private final Executor zzc;

    zzf(Executor executor) {
        this.zzc = executor;
    }

    /**
     * Returns the live entry set of a concurrent map, so callers can iterate it after the lock is
     * released while subscribe or unsubscribe run; a type nobody subscribed to gives an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        Map map = zza.get(event.getType());

        if(map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        //在队列被清空之前，事件先放入队列
        synchronized (this) {
            if(this.zzb != null) {
                this.zzb.add(event);
                return ;
            }
        }

        // Dispatch runs outside the monitor, and each handler is submitted separately to its own
        // executor.
        for(final Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, handler, zzc);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, EventHandler<? super T> handler, Executor executor) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);

        // Handlers are map keys, so subscribing the same handler twice keeps one entry and
        // replaces its executor.
        if(!zza.containsKey(type)) {
            zza.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
        }

        zza.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);

        if(!zza.containsKey(type)) {
            return;
        }

        ConcurrentHashMap<EventHandler<Object>, Executor> children = zza.get(type);

        children.remove(handler);

        // Dropping the empty map lets zza(event) fall back to the empty set for this type.
        if(children.isEmpty()) {
            zza.remove(type);
        }
    }

    /**
     * 停止排队，并发布所有已排队的事件
     */
    final void zza() {
        // The swap happens under the lock so only one caller drains the queue; because zzb is
        // already null, each publish below dispatches in queue order instead of re-queuing.
        Queue<Event<?>> pending = null;
        synchronized (this) {
            if(this.zzb != null) {
                pending = this.zzb;
                this.zzb = null;
            }
        }

        if(pending != null) {
            for(Event<?> event : pending) {
                publish(event);
            }
        }
    }

}
