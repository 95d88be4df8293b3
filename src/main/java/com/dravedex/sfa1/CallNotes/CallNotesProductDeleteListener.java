/*
 * On a tap, publishes the id of the product at this position on ProductEventBus as a decimal
 * string, instead of changing the adapter's list itself.
 */
package com.dravedex.sfa1.CallNotes;

import android.view.View;

import com.dravedex.sfa1.events.ProductEventBus;

final class CallNotesProductDeleteListener implements View.OnClickListener 
{
    final CallNotesProductAdapter adapter;
    final int position;

    CallNotesProductDeleteListener(CallNotesProductAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        ProductEventBus.instance.publish(String.valueOf(((CallNoteProduct)this.adapter.getProducts().get(this.position)).getProductId()));
    }
}
