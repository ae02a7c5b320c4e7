/*
 * Hosts a RoomActBar inside a fragment and loads the URL given to newInstance once the fragment's
 * view exists.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.fragment.room.BaseFragment

class WebActBarFragment : BaseFragment() {

    /**
     * Set only through newInstance and read by loadUrl.
     */
    private var url: String? = null

    companion object {
        @JvmStatic
        fun newInstance(url: String): WebActBarFragment {
            val webActBarFragment = WebActBarFragment()
            webActBarFragment.url = url
            return webActBarFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater?.inflate(R.layout.webactbar_layout, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUrl()
    }

    fun loadUrl() {
        // Without a URL nothing is loaded; calling this before the view exists fails on view!!.
        if (null!=url) {
            view!!.findViewById<RoomActBar>(R.id.room_act_bar)?.loadUrl(url!!)
        }
    }


}
