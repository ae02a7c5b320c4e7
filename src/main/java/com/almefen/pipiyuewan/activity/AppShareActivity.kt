/*
 * Hosts a share page and a store page as fragments in two containers in one layout, with two text
 * tabs that switch between them. Both fragments are added once at start and never replaced. A tab
 * only flips the containers' visibility and the tabs' selected state, so each fragment keeps its
 * state while hidden.
 */
package com.almefen.pipiyuewan.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.fragment.AppShareFragment
import com.almefen.pipiyuewan.fragment.AppStoreFragment

class AppShareActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_share)

        initView()
    }

    private fun initView() {
        // commitNowAllowingStateLoss runs the transaction synchronously, so both fragments are
        // attached before the listeners below are set, and it does not throw if state was already
        // saved.
        if (supportFragmentManager.findFragmentById(R.id.fl_share_fragment_container) == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_share_fragment_container, AppShareFragment())
                add(R.id.fl_store_fragment_container, AppStoreFragment())
            }.run {
                commitNowAllowingStateLoss()
            }
        }

        findViewById<ImageView>(R.id.iv_button_back)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
        // The share tab starts selected; which container shows at start comes from the layout, as
        // no code here sets visibility before a tab is tapped.
        findViewById<TextView>(R.id.tv_page_select_share)?.apply {
            this.isSelected = true
        }
        findViewById<TextView>(R.id.tv_page_select_share)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@AppShareActivity.findViewById<FrameLayout>(R.id.fl_share_fragment_container)?.apply {
                        visibility = View.VISIBLE
                    }
                    this@AppShareActivity.findViewById<FrameLayout>(R.id.fl_store_fragment_container)?.apply {
                        visibility = View.GONE
                    }

                    // Each listener sets both tabs' selected state by hand, so the two handlers
                    // must stay mirror images or both tabs could look selected at once.
                    this@AppShareActivity.findViewById<TextView>(R.id.tv_page_select_share)?.apply {
                        this.isSelected = true
                    }
                    this@AppShareActivity.findViewById<TextView>(R.id.tv_page_select_store)?.apply {
                        this.isSelected = false
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_page_select_store)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@AppShareActivity.findViewById<TextView>(R.id.tv_page_select_share)?.apply {
                        this.isSelected = false
                    }
                    this@AppShareActivity.findViewById<TextView>(R.id.tv_page_select_store)?.apply {
                        this.isSelected = true
                    }

                    this@AppShareActivity.findViewById<FrameLayout>(R.id.fl_share_fragment_container)?.apply {
                        visibility = View.GONE
                    }
                    this@AppShareActivity.findViewById<FrameLayout>(R.id.fl_store_fragment_container)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            })
        }
    }

}
