/*
 * Shows a dropdown list of strings under an anchor view, with each row holding a title and an
 * optional second text. The content layout is inflated lazily and the RecyclerView found inside
 * it. The constructor's init block forces that inflation and attaches the adapter. The PopupWindow
 * itself is built only when show() or dismiss() first touches it. Row clicks are passed to the
 * registered OnItemClickListener by position.
 */
package com.elmemex.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.measure.R

/**
 * data[0] holds the titles and data[1], if present, holds the second texts; both are indexed by
 * row position.
 */
class PopupWindowView(
    private val context: Context,
    private val data: Array<ArrayList<String>>,
    private val inViewDown: View,
    val bgColor: Int
) {

    /**
     * Looking this up forces contentView to inflate first.
     */
    private val recyclerView: RecyclerView by lazy { contentView.findViewById<RecyclerView>(R.id.m1) }
    val adapter: RecyclerViewAdapter by lazy { RecyclerViewAdapter() }
    private var textColor: Int ?= null
    val popupWindow: PopupWindow by lazy { PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        .apply {
            isFocusable = true
        } }
    private val contentView: ViewGroup by lazy {
        (LayoutInflater.from(context).inflate(R.layout.V, null) as ViewGroup).also {
            // A value of 0 keeps the background defined in the layout.
            if (bgColor != 0) {
                it.setBackgroundColor(bgColor)
            }
        }
    }

    private var listener: OnItemClickListener?= null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Touching recyclerView here inflates the layout during construction.
     */
    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun show() {
        popupWindow.showAsDropDown(inViewDown)
    }

    inner class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView by lazy {
            itemView.findViewById<TextView>(R.id.Q1)
        }
        val unitView by lazy {
            itemView.findViewById<TextView>(R.id.v2)
        }
    }
    fun dismiss() {
        popupWindow.dismiss()
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    inner class RecyclerViewAdapter : RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
            val inflater = LayoutInflater.from(context)
            // contentView is passed only so the row gets layout params from it; attachToRoot is
            // false, so RecyclerView adds the row itself.
            val view = inflater.inflate(R.layout.U, contentView, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
            viewHolder.titleView.text = data[0][position]
            if (data.size >= 2) {
                viewHolder.unitView.text = data[1][position]
            }

            // The color is read at bind time, so a later setTextColor call only affects rows bound
            // after it.
            if (textColor != null) {
                val color = textColor!!
                viewHolder.titleView.setTextColor(color)
                viewHolder.unitView.setTextColor(color)
            }

            // The position is captured when the row is bound, but the listener is looked up at
            // click time, so a setListener call made after show() still takes effect.
            viewHolder.itemView.setOnClickListener {
                this@PopupWindowView.getListener()?.onItemClick(position)
            }
        }

        //获取数据的条数
        override fun getItemCount(): Int {
            // An empty array gives 0 rows; otherwise data[0] sets the count, so
            // [["a","b"],["m","cm"]] gives 2 rows.
            return if (data.isEmpty()) 0 else data[0].size
        }
    }

    fun getData(): Array<ArrayList<String>> {
        return data
    }

    fun getContext(): Context {
        return context
    }

    fun getTextColor(): Int? {
        return textColor
    }

    fun setTextColor(textColor: Int ?) {
        this.textColor = textColor
    }

    fun getListener(): OnItemClickListener? {
        return listener
    }
}
