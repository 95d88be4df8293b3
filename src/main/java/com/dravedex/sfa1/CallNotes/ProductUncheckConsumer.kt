/*
 * Handles a ProductEventBus event by unchecking that product's row and reloading the activity's
 * product list from the table.
 */
package com.dravedex.sfa1.CallNotes

import io.reactivex.functions.Consumer

class ProductUncheckConsumer(private val activity: ActivityCallNotesNew2) : Consumer<Any?> {

    override fun accept(productId: Any?) {
        activity.uncheckProduct(productId as String)
        activity.productAdapter.setProducts(activity.queryCheckedProducts())
    }
}
