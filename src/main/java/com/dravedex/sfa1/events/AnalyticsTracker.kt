package com.dravedex.sfa1.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Bus of "products picked" events: the call-note product picker tracks one when its choice is
 * confirmed, and the call-note form then reloads the checked products.
 */
object AnalyticsTracker {
    private val events = PublishSubject.create<Any>()

    fun track(event: Any) = events.onNext(event)

    fun toObservable(): Observable<Any> = events
}
