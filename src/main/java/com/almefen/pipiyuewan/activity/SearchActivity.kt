/*
 * A search screen that looks up either a single user by number or, when the intent flag is set,
 * rooms and users by keyword, and shows the results in a list. onCreate builds the presenter,
 * reads the flag, styles the toolbar and status bar, then calls initView, which picks the URL
 * template and labels. The find button passes the typed text to request, which formats PARAM and
 * sends the response to update on code 200 or to showEmptyView otherwise. addFriend sends a friend
 * application through the same presenter and reports the outcome in a toast.
 */
package com.almefen.pipiyuewan.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.net.URLEncoder

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.FindFriendAdapter
import com.almefen.pipiyuewan.bean.SearchDataBean
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.bean.room.AbsBean
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.fragment.room.BaseRequestPresenter
import com.almefen.pipiyuewan.fragment.room.ErrorView
import com.almefen.pipiyuewan.widgt.CustomEditText

/**
 * Filled with the uid in addFriend: uid 42 gives "friend/addFriendApply?toUid=42".
 */
private const val ADD_FRIEND_ACTION = "friend/addFriendApply?toUid=%d"

class SearchActivity : UmengBaseActivity() {
    companion object {
        const val KEY_QUERY_IS_COMP = "comp_query_key"
    }

    private lateinit var presenter: BaseRequestPresenter<SearchDataBean>
    /**
     * Search URL template; initView swaps it for the room keyword template in comprehensive mode,
     * so searches only take effect after onCreate finishes. Example: input "123" gives
     * "user/searchByUserNum?userNum=123".
     */
    var PARAM = "user/searchByUserNum?userNum=%s"
    /**
     * Stays null until the first non-empty result, then the same instance is reused.
     */
    private var adapter: FindFriendAdapter? = null
    /**
     * Decides the URL template, the button and hint text, and which branch onParse takes.
     */
    private var comprehensiveQuery: Boolean = false
    private var hint = "輸入要查找的ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_friend_layout)
        iniPresenter()
        // Read after iniPresenter is safe to do because onParse checks this field only when a
        // response arrives.
        comprehensiveQuery = intent.getBooleanExtra(KEY_QUERY_IS_COMP, false)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setRightIconRes(R.drawable.icon_back_black)
        toolbar.setRootBackground(R.color.white)
        toolbar.setTitleTextColor(Color.parseColor("#333333"))
        toolbar.updateTitle("添加好友")
        toolbar.hideRightNav()
        // API 23+ also gets dark status bar icons for the white toolbar; API 21–22 gets only the
        // transparent, full-screen layout.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        initView()
    }


    private fun request(content: String) {
        presenter.requestFromServer(String.format(PARAM, URLEncoder.encode(content, "UTF-8"))) {
            if (it.errorCode == 200) {
                update(it)
            } else {
                showEmptyView(it.desc)
            }
        }
    }

    private fun update(data: SearchDataBean) {
        // Rooms go first, then users; a null or empty list adds nothing.
        val ret = ArrayList<AbsBean>()
        if (data.rooms?.isNotEmpty() == true) {
            ret.addAll(data.rooms!!)
        }
        if (data.users?.isNotEmpty() == true) {
            ret.addAll(data.users!!)
        }
        // A success response with no rooms and no users is shown the same way as an error.
        if (ret.isEmpty()) {
            showEmptyView(data.desc)
            return
        }
        findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.GONE
        // The adapter is attached to the RecyclerView only once; later searches just replace its
        // data.
        if (adapter == null) {
            adapter = FindFriendAdapter(this@SearchActivity, ret).apply { findViewById<RecyclerView>(R.id.recycler_view)?.adapter = this }
        }
        adapter?.setData(ret)
        adapter?.notifyDataSetChanged()
    }

    private fun showEmptyView(desc: String?) {
        findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.VISIBLE
        findViewById<ErrorView>(R.id.empty_layout).show(R.drawable.search_empty)
        // Clears the previous results so an error or empty search does not leave stale rows.
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show()
    }

    private fun iniPresenter() {
        presenter = object : BaseRequestPresenter<SearchDataBean>(this) {
            override fun onParse(responseBody: JSONObject): SearchDataBean {
                // Comprehensive mode maps the whole "data" object. Otherwise only "data.user" is
                // parsed and wrapped as the single entry in users. In both cases the top-level
                // errorCode and desc are copied in, because request and showEmptyView use them.
                if (comprehensiveQuery) {
                    return responseBody.getJSONObject("data").toJavaObject(SearchDataBean::class.java).apply {
                        errorCode = responseBody.getInteger("errorCode")
                        desc = responseBody.getString("desc")
                    }
                } else {
                    val user = responseBody.getJSONObject("data")?.getJSONObject("user")?.toJavaObject(User::class.java)
                    return SearchDataBean().apply {
                        errorCode = responseBody.getInteger("errorCode")
                        desc = responseBody.getString("desc")
                        if (user != null) {
                            users.add(user)
                        }
                    }
                }
            }

            override fun createEmptyData(): SearchDataBean {
                return SearchDataBean()
            }
        }
        presenter.onCreate()
    }

    /**
     * Assigned in onCreate before initView and initToolbar use it.
     */
    private lateinit var toolbar: ActionBar

    private fun initView() {
        initToolbar()
        // The empty view starts visible and is hidden only by update once results arrive.
        findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.VISIBLE
        initRecycleView()
        findViewById<TextView>(R.id.find_btn)?.setOnClickListener {
            request(findViewById<CustomEditText>(R.id.search_content)?.text.toString())
        }
        if (comprehensiveQuery) {
            hint = "搜索房間名/id/暱稱"
            PARAM = "room/search?keyword=%s"
            toolbar.updateTitle("")
            findViewById<TextView>(R.id.find_btn)?.text = "搜索"
        } else {
            hint = "輸入要查找的ID"
            toolbar.updateTitle("添加好友")
            findViewById<TextView>(R.id.find_btn)?.text = "查找"
        }
        findViewById<CustomEditText>(R.id.search_content)?.hint = hint
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
    }

    private fun initToolbar() {
        toolbar.setPressBackListener(View.OnClickListener { finish() })
    }

    fun addFriend(uid: Long) {
        Log.i("SearchActivity", "friend $uid")
        presenter.request(String.format(ADD_FRIEND_ACTION, uid), {
            Log.i("SearchActivity", "add friend rsp ${it.toJSONString()}")
            var ret: String? = "服務器繁忙，稍候再試！"
            val code = it.getIntValue("errorCode")
            // Both 200 and 10000 count as success. A missing or empty desc becomes the default success text,
            // and otherwise the server's desc is shown. Any other code keeps the busy message.
            if (code == 200 || 10000 == code) {
                val desc = it.getString("desc")
                ret = if (desc.isNullOrEmpty()) "申請成功" else desc
            }
            Toast.makeText(this, ret, Toast.LENGTH_SHORT).show()
        }, {
            Log.i("SearchActivity", "add friend rsp fail $it")
            Toast.makeText(this, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
        })
    }

}
