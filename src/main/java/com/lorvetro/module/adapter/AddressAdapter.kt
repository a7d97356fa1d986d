/*
 * Binds saved-city rows, each showing the temperature, the city name and a weather icon, in a
 * draggable list adapter. A failed-location entry shows only its name. Every other row gets a
 * location marker or a delete action, plus a tap handler. Delete posts a CityEvent flagged
 * isDelete and removes the row. Tapping a row finishes the hosting AddressActivity and posts a
 * plain CityEvent for that city.
 */
package com.lorvetro.module.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elmemex.base.bean.locate.AddressBean
import com.lorvetro.module.R
import com.lorvetro.module.ui.activity.AddressActivity
import event.CityEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import listener.OnAddressClickListener
import org.greenrobot.eventbus.EventBus

class AddressAdapter(private val items: List<AddressBean>) : BaseItemDraggableAdapter<AddressBean, BaseViewHolder>(R.layout.wg, items) {
    private var listener: OnAddressClickListener? = null

    fun setOnAddressClickListener(listener: OnAddressClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: AddressBean) {
        // A recycled row may still show another city's icon: it is cleared before every bind.
        helper?.getView<ImageView>(R.id.k)?.let { Glide.with(mContext).clear(it) }
        // A failed location entry shows only its name, with no temperature, icon or actions.
        if (item.city?.name == "定位失败") {
            // Clears the temperature a recycled row might still show.
            helper?.setText(R.id.y, item.city?.name)?.setText(R.id.B, "")
            // Recycled views keep earlier click handlers, so they are cleared explicitly.
            helper?.getView<TextView>(R.id.h)?.setOnClickListener(null)
            helper?.getView<LinearLayout>(R.id.l)?.setOnClickListener(null)
        } else {
            // Show the temperature and the city name
            val temperatureFormat = "%d℃"
            // For example, a currTemp of 23 renders as "23℃".
            helper?.setText(R.id.B, String.format(temperatureFormat, item.header?.currTemp))
                    ?.setText(R.id.y, item.city?.name)

            // Load the weather icon
            val noIcon = item.header?.weather?.iconRes == 0

            // noIcon is false when header or weather is null, because null == 0 fails; the inner
            // null check then keeps Glide from being called.
            if (!noIcon && helper != null) {
                if (item.header?.weather?.iconRes != null) {
                    Glide
                            .with(mContext)
                            .load(item.header?.weather!!.iconRes)
                            .into(helper.getView(R.id.k) as ImageView)
                }
            }

            val nameText = helper?.getView(R.id.y) as TextView?

            if (item.city?.isLocate == true) {
                // BRVAH's setGone(id, false) hides the view, so the located city has no delete
                // action while saved cities do.
                helper?.setGone(R.id.h, false)
                // 设置定位图片
                Glide.with(mContext).load(R.mipmap.b).into(object : SimpleTarget<Drawable>() {
                    // The marker is placed after the name text at its intrinsic size.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        nameText?.setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null)
                    }
                })
            } else {
                helper?.setGone(R.id.h, true)
                // Removes a marker left on a recycled row by a located city.
                nameText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            (helper?.getView(R.id.h) as TextView?)?.setOnClickListener {
                // The isDelete flag tells subscribers to drop this city rather than select it.
                val event = CityEvent(item.city)

                event.isDelete = true

                EventBus.getDefault().post(event)
                // The index is looked up at click time because earlier removals shift the
                // positions of the rows bound before them.
                this@AddressAdapter.remove(items.indexOf(item))
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show()
            }

            (helper?.getView(R.id.l) as LinearLayout?)?.setOnClickListener {
                (mContext as AddressActivity).finish()
                // Without isDelete, the event selects this city; mContext must be an
                // AddressActivity or the cast above throws.
                val event = CityEvent(item.city)
                EventBus.getDefault().post(event)
            }
        }
    }
}
