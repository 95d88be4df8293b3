/*
 * Lists product groups with checkboxes and narrows them by a search text. The full products list
 * stays fixed, and filter rebuilds filteredProducts from it. Each bound row shows a product from
 * the filtered list and wires its checkbox state to that product.
 */
package com.dravedex.sfa1.CallNotes

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.dravedex.sales.R

class CallNotesProductAdapter2(
    private val context: Context?,
    val products: List<CallNoteProduct>
) : RecyclerView.Adapter<CallNotesProductAdapter2.ProductViewHolder>() {

    /**
     * Only this list is shown, and it stays empty until filter is first called.
     */
    val filteredProducts = mutableListOf<CallNoteProduct>()

    override fun getItemCount() = filteredProducts.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.productName.text = filteredProducts[position].productName
        holder.rootView.setOnClickListener(CallNotesCheckBoxClickListener(holder))
        // The listener is removed first so that setting the checked state from data does not fire
        // a listener left from an earlier binding of this recycled holder.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = filteredProducts[position].isSelected
        // The position indexes filteredProducts, not products.
        holder.checkBox.setOnCheckedChangeListener(CallNotesProductCheckedListener(this, position))
    }

    fun filter(query: String) {
        filteredProducts.clear()
        // An empty query shows every product. Otherwise the match is a case-insensitive substring
        // test, so the query "Ab" matches "Cabbage", because "ab" is found in "cabbage".
        if (query.isEmpty())
            filteredProducts.addAll(products)
        else {
           for (p in products) {
                if (p.productName.lowercase().contains(query.lowercase()))
                    filteredProducts.add(p)
            }
        }
        // The whole list is rebound, because the filtered contents can change anywhere.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cardview_callnotes_product, parent, false)
        return ProductViewHolder(view)
    }

    class ProductViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val productName = view.findViewById<TextView>(R.id.tvProductName)!!
        val checkBox = view.findViewById<CheckBox>(R.id.chkSelectCallNotesProduct)!!
        val rootView = view.findViewById<LinearLayout>(R.id.rootview)!!
    }
}
