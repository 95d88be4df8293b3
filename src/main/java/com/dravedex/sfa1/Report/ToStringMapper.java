/*
 * Raw RxJava Function that turns each CharSequence it receives into a String via toString(),
 * shared through one static instance.
 */
package com.dravedex.sfa1.Report;

import io.reactivex.functions.Function;

final class ToStringMapper<T, R> implements Function {
    public static final ToStringMapper instance = new ToStringMapper();

    public final String apply(CharSequence it) {
        return it.toString();
    }

    @Override
    public Object apply(Object o) {
        // Input that is not a CharSequence throws ClassCastException.
        return apply((CharSequence) o);
    }
}
