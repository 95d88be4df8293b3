/*
 * Feeds the five-day stock-take rows to a RecyclerView. It keeps the full product list in
 * allProducts and a separate displayed list that the view actually reads. filter rebuilds
 * displayed from allProducts by case-insensitive substring match. setProducts swaps in a new full
 * list and shows all of it. Both call notifyDataSetChanged so the whole list is redrawn.
 */
package com.dravedex.sfa1.Report

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravedex.sales.R

class StockTakeAdapter constructor(private val context: Context, products: List<StockTakeProduct>): RecyclerView.Adapter<StockTakeAdapter.ProductViewHolder>() {
    private var allProducts: List<StockTakeProduct> = products
    /**
     * A separate copy, so clearing and refilling displayed never changes allProducts.
     */
    private val displayed: MutableList<StockTakeProduct> = ArrayList(products)

    class ProductViewHolder(private val rootView: View): RecyclerView.ViewHolder(rootView) {
        val productName = itemView.findViewById<View>(R.id.txtProductName) as TextView
        val productCode = itemView.findViewById<View>(R.id.txtProductCode) as TextView
        val productUOM = itemView.findViewById<View>(R.id.txtUOM) as TextView
        val day1 = itemView.findViewById<View>(R.id.txtDay1) as TextView
        val day2 = itemView.findViewById<View>(R.id.txtDay2) as TextView
        val day3 = itemView.findViewById<View>(R.id.txtDay3) as TextView
        val day4 = itemView.findViewById<View>(R.id.txtDay4) as TextView
        val day5 = itemView.findViewById<View>(R.id.txtDay5) as TextView
    }

    override fun getItemCount(): Int {
        return displayed.size
    }

    /**
     * Every product needs at least five stockQty entries or indexing throws; an empty quantity
     * string is shown as "0".
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.productName.text = displayed[position].productName
        holder.productCode.text = displayed[position].productCode
        holder.productUOM.text = displayed[position].uom
        holder.day1.text = if(displayed[position].stockQty[0].isNotEmpty()) displayed[position].stockQty[0] else "0"
        holder.day2.text = if(displayed[position].stockQty[1].isNotEmpty()) displayed[position].stockQty[1] else "0"
        holder.day3.text = if(displayed[position].stockQty[2].isNotEmpty()) displayed[position].stockQty[2] else "0"
        holder.day4.text = if(displayed[position].stockQty[3].isNotEmpty()) displayed[position].stockQty[3] else "0"
        holder.day5.text = if(displayed[position].stockQty[4].isNotEmpty()) displayed[position].stockQty[4] else "0"
    }

    /**
     * An empty query restores every product. Otherwise a product stays if its name or code
     * contains the query ignoring case; for example "ab" keeps a name "Cabbage" or a code "AB12".
     */
    fun filter(query: String) {
        displayed.clear()

        when {
            query.isEmpty() -> displayed.addAll(allProducts)
            else -> {
                for(item in allProducts) {
                    if (item.productName.lowercase().contains(query.lowercase()) || item.productCode.lowercase().contains(query.lowercase())) {
                        displayed.add(item)
                    }
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * The new list is shown in full, so any active search text is not reapplied until the next
     * filter call.
     */
    fun setProducts(product: List<StockTakeProduct>) {
        allProducts = product
        displayed.clear()
        displayed.addAll(allProducts)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_stock_take_report, parent, false)
        return ProductViewHolder(view)
    }
}
