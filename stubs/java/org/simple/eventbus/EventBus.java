// Stand-in for AndroidEventBus (org.simple.eventbus), not served by any registry. Delivers a posted event to
// every registered @Subscriber method whose tag equals the post's tag and whose parameter type fits the
// event's class; MAIN subscribers run on the main thread (at once when posted there, else through a
// main-looper Handler), POST on the posting thread, ASYNC on a worker thread. Subscribers are held weakly.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        for (Class<?> c = subscriber.getClass(); c != null && !isSystem(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1 || contains(subscriber, m)) {
                    continue;
                }
                m.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, m, box(m.getParameterTypes()[0]), s.tag(), s.mode()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            Object target = s.target.get();
            if (target == null || target == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        for (final Subscription s : subscriptions) {
            if (!s.tag.equals(tag) || !s.type.isInstance(event)) {
                continue;
            }
            final Object e = event;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (subscriptions.contains(s)) s.invoke(e);
                }
            };
            if (s.mode == ThreadMode.ASYNC) {
                async.execute(r);
            } else if (s.mode == ThreadMode.POST || Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mainHandler().post(r);
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private boolean contains(Object subscriber, Method m) {
        for (Subscription s : subscriptions) {
            if (s.target.get() == subscriber && s.method.equals(m)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystem(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }

    private static class Subscription {
        final WeakReference<Object> target;
        final Method method;
        final Class<?> type;
        final String tag;
        final ThreadMode mode;

        Subscription(Object target, Method method, Class<?> type, String tag, ThreadMode mode) {
            this.target = new WeakReference<>(target);
            this.method = method;
            this.type = type;
            this.tag = tag;
            this.mode = mode;
        }

        void invoke(Object event) {
            Object t = target.get();
            if (t == null) return;
            try {
                method.invoke(t, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
