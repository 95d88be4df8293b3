/*
 * RxJava consumer that ignores the emitted value. It reloads the checked products from
 * ActivityCallNotesNew2.queryCheckedProducts and replaces the list in the activity's product
 * adapter with them.
 */
package com.dravedex.sfa1.CallNotes;

import io.reactivex.functions.Consumer;

final class CallNotesSaveConsumer implements Consumer<Object>
{
    final ActivityCallNotesNew2 activity;

    CallNotesSaveConsumer(ActivityCallNotesNew2 activitycallnotesnew)
    {
        this.activity = activitycallnotesnew;
    }

    @Override
    public final void accept(Object observable)
    {
        this.activity.getProductAdapter().setProducts(this.activity.queryCheckedProducts());
    }
}
