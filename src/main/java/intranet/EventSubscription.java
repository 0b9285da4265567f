/*
 * Pairs a target object with a reflected Method, so the method can later be invoked on that
 * object, as LiveNode does when it expires.
 */
package intranet;

import java.lang.reflect.Method;

public class EventSubscription {
    private Object subscriber;
    private Method callback;

    public EventSubscription(Object subscriber, Method callback)
    {
        this.subscriber = subscriber;
        this.callback = callback;
    }

    public void setCallback(Method callback) {
        this.callback = callback;
    }

    public void setSubscriber(Object subscriber) {
        this.subscriber = subscriber;
    }

    public Method getCallback() {
        return callback;
    }

    public Object getSubscriber() {
        return subscriber;
    }
}
