/*
 * Shows the signed-in user's incoming friend requests and lets them accept or reject each one, or
 * clear them all. onCreate builds the presenter first, then the toolbar, status bar and views, and
 * finally loads page 1. Every server call goes through the presenter using the URL templates PARAM
 * and PARAM_ACTION. Each successful accept, reject or clear, each pull-to-refresh and each
 * ApplayEvent reloads page 1. An empty first page clears the list and shows the empty view instead.
 */
package com.almefen.pipiyuewan.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AddApplayAdapter
import com.almefen.pipiyuewan.bean.room.FriendApplayData
import com.almefen.pipiyuewan.bean.room.FriendApplayItemBean
import com.almefen.pipiyuewan.core.room.event.ApplayEvent
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.fragment.room.BaseRequestPresenter
import kotlinx.android.synthetic.main.request_list_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * The relative URL templates that the friend-request screen fills with String.format.
 */
val PARAM = "friend/myFriendApplies?pageNo=%d"
val PARAM_ACTION = "friend/updateApplyStatus?id=%s&accept=%s"

class RequestAddFriendActivity:UmengBaseActivity() {

    /**
     * Assigned in iniPresenter, which must run before any call to request or the lateinit access
     * throws.
     */
    lateinit var presenter: BaseRequestPresenter<FriendApplayData>
    var uid = 0L
    /**
     * Created lazily by update on the first non-empty page, so it stays null if every response so
     * far was empty.
     */
    private var adapter: AddApplayAdapter? = null
    private val items = ArrayList<FriendApplayItemBean>()
    private lateinit var toolbar : ActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.request_list_layout)
        iniPresenter()
        toolbar = findViewById(R.id.toolbar)
        toolbar.updateTitle("新的朋友")
        // From M on, the light status bar flag gives dark status icons over the transparent bar;
        // Lollipop only draws the layout behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        initView()
        request(1)
    }

    /**
     * Any ApplayEvent discards what is shown and reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveApplay(event: ApplayEvent) {
        request(1)
    }

    /**
     * pageIndex fills PARAM, so 2 gives friend/myFriendApplies?pageNo=2. The callback stops the
     * refresh spinner, then either adds the page to the rows shown, or, for page 1 with no items,
     * shows the empty view.
     */
    fun request(pageIndex:Int){
        val url =  String.format(PARAM,pageIndex)
        presenter.requestFromServer(url,{
            swipe_layout.isRefreshing = false
            if(pageIndex==1) items.clear()
            if(it.list.size>0){
                items.addAll(it.list)
                update(items.toList())
            }else if(pageIndex==1){
                showEmptyView()
            }
        })
    }

    /**
     * accept is sent as the text true or false, so id 42 with true gives
     * friend/updateApplyStatus?id=42&accept=true. Only errorCode 200 counts as success and reloads
     * page 1; any other code, like the failure callback, shows the busy toast.
     */
    fun dealwithApplay(accept : Boolean,applayId : String){
        Log.i("RequestFriendActivity","dealwithApplay $accept  applayId=$applayId")
        val url =  String.format(PARAM_ACTION,applayId,accept.toString())
        presenter.request(url, {
            Log.i("RequestFriendActivity","dealwith Applay rsp ${it.toJSONString()}")
            if(it.getIntValue("errorCode")==200){
                request(1)
                Toast.makeText(this@RequestAddFriendActivity, "操作成功", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this@RequestAddFriendActivity, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
            }
        }, {
            Toast.makeText(this@RequestAddFriendActivity, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Each call replaces the adapter's whole list with data and redraws every row. The load-more
     * listener passes the page number it reports on to request.
     */
    private fun update(data:List<FriendApplayItemBean>){
        if(adapter==null){
            adapter = AddApplayAdapter(this,data)
            adapter?.setLoadMoreListener { current, layout -> request(current) }
            recycler_view?.adapter = adapter
        }
        adapter?.setData(data)
        adapter?.notifyDataSetChanged()
    }


    private fun showEmptyView() {
        // Safe calls make clearing a no-op when no adapter exists yet.
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        empty_layout?.visibility = View.VISIBLE
        empty_layout.show(R.drawable.icon_friend_empty)
    }

    private fun iniPresenter(){
        presenter = object: BaseRequestPresenter<FriendApplayData>(this){
            // Reads the response's data object into FriendApplayData.
            override fun onParse(responseBody: JSONObject): FriendApplayData {
                return responseBody.getJSONObject("data").toJavaObject(FriendApplayData::class.java)
            }

            override fun createEmptyData(): FriendApplayData {
                return FriendApplayData()
            }
        }
        presenter.onCreate()
    }

    private fun initView() {
        initToolbar()
        // Hidden until an empty response arrives.
        empty_layout?.visibility = View.GONE
        initRecycleView()
        initRefreshView()
    }

    private fun initRefreshView() {
        swipe_layout.isNestedScrollingEnabled = true
        // Pulling down reloads page 1 and keeps the spinner showing until the response callback
        // turns it off.
        swipe_layout.setOnRefreshListener {
            request(1)
            swipe_layout.isRefreshing = true
        }
        // The spinner scales in, starting 90px above the top and settling 100px down.
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
    }

    private fun initRecycleView() {
        recycler_view.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager

    }

    private fun initToolbar(){
        toolbar.setPressBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The right-hand text clears all requests through a fixed endpoint, using the same
        // errorCode 200 rule as dealwithApplay.
        toolbar.setRrightTvClick(object : View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.request("friend/cleanFreindApplies", {
                    Log.i("RequestFriendActivity","clear rsp ${it.toJSONString()}")
                    if(it.getIntValue("errorCode")==200){
                        request(1)
                        Toast.makeText(this@RequestAddFriendActivity, "清空完畢！", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this@RequestAddFriendActivity, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                    }
                }, {
                    Toast.makeText(this@RequestAddFriendActivity, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                })
            }
        })
        toolbar.showRrightTv("清空")
    }
}
