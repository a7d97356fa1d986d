/*
 * Shows a full-screen dialog that pages between two help fragments in a ViewPager2 and swaps two
 * indicator images to mark the current page. Either fragment's click callback dismisses the
 * dialog. The Context passed in must be a FragmentActivity, because the pager's
 * FragmentStateAdapter is built from it and onCreate casts it.
 */
package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.elmemex.measure.R
import com.elmemex.ui.fragment.RangingHelpFragment1
import com.elmemex.ui.fragment.RangingHelpFragment2

class RangingHelpDialog(private val mContext: Context) : Dialog(mContext, com.elmemex.measure.R.style.b) {

    /**
     * Created on first use in onCreate; createFragment returns these same two instances for the
     * dialog's whole life.
     */
    private val fragment1 by lazy {
        RangingHelpFragment1()
    }
    private val fragment2 by lazy {
        RangingHelpFragment2()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.H)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Both pages share one exit path, so a click in either fragment closes the whole dialog.
        fragment1.setClickCallback {
            dismiss()
        }
        fragment2.setClickCallback {
            dismiss()
        }

        // The list's order decides the page order, and its size is both the adapter's item count
        // and the preload limit.
        val listFragment:List<Fragment> = listOf(fragment1, fragment2)

        // 设置Viewpager滑动切换卦项
        // 设置Adapter
        findViewById<ViewPager2>(R.id.C2).adapter =
            object : FragmentStateAdapter(mContext as FragmentActivity) {
                override fun createFragment(position: Int): Fragment {
                    return listFragment[position]
                }

                override fun getItemCount(): Int {
                    return listFragment.size
                }
            }
        // 设置页面切换
        findViewById<ViewPager2>(R.id.C2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val drawSelected: Int
                val drawUnselected: Int

                // On page 0, E0 gets drawable n and F0 gets drawable m; any other page swaps them.
                // With two pages, each image therefore shows exactly one of the two drawables at a
                // time.
                if (position == 0) {
                    drawSelected = R.drawable.n
                    drawUnselected = R.drawable.m
                    findViewById<ImageView>(R.id.E0)!!.setImageResource(drawSelected)
                    findViewById<ImageView>(R.id.F0)!!.setImageResource(drawUnselected)
                } else {
                    drawSelected = R.drawable.m
                    drawUnselected = R.drawable.n
                    findViewById<ImageView>(R.id.E0)!!.setImageResource(drawSelected)
                    findViewById<ImageView>(R.id.F0)!!.setImageResource(drawUnselected)
                }
            }
        })


        // 设置预加载条数
        findViewById<ViewPager2>(R.id.C2).offscreenPageLimit = listFragment.size
    }
}
