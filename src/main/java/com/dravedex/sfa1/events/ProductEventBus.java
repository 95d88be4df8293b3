package com.dravedex.sfa1.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Bus of "product removed" events: the call-note form's chosen-products list publishes the
 * product's _id, and the form unchecks it.
 */
public final class ProductEventBus {
    public static final ProductEventBus instance = new ProductEventBus();

    private final PublishSubject<Object> events = PublishSubject.create();

    public void publish(Object event) {
        events.onNext(event);
    }

    public static Observable<Object> toObservable() {
        return instance.events;
    }
}
