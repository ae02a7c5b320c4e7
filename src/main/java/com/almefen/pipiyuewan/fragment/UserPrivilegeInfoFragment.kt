/*
 * Shows one user's privilege details: honor level, mounts and medals. The uid arrives through the
 * arguments that instance sets, and onCreate compares it with the logged-in user to decide isMe.
 * onViewCreated fills two four-column grids with empty adapters, then requests the data. A success
 * response with code 200 has its data object parsed into UserPrivilegeInfo and rendered by
 * updateUserPrivilegeInfo. The result is cached in UserInfoManager only for the logged-in user's
 * own page.
 */
package com.almefen.pipiyuewan.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.UserMedalListAdapter
import com.almefen.pipiyuewan.adapter.UserMountListAdapter
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.UserPrivilegeInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.json.JsonParser

import java.io.IOException

import kotlin.jvm.JvmStatic

/**
 * Function : 获取用户特权信息Fragment
 */
class UserPrivilegeInfoFragment : UmengBaseFragment() {

    /**
     * Uid whose privileges are shown; stays 0 when no argument was supplied.
     */
    private var mUid : Long = 0

    /**
     * Set in onCreate, before any view work, so initView and the network callback both see the
     * final value.
     */
    private var isMe : Boolean = false

    companion object {
        @JvmStatic
        fun instance(uid: Long) : UserPrivilegeInfoFragment {
            val fragment = UserPrivilegeInfoFragment().apply {
                this.arguments = Bundle().apply {
                    putLong("key_uid", uid)
                }
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUid = arguments?.getLong("key_uid") ?: 0L
        val userInfo = UserInfoManager.getInstance()
        // The login id is converted with toLong so it can be compared with the Long uid.
        isMe = userInfo.loginUserId.toLong() == mUid
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_privilege_info, container, false)
    }


    /**
     * Both adapters stay null until initView runs; updateUserPrivilegeInfo reaches them through ?.
     * so a missing adapter is skipped.
     */
    private var mUserMountListAdapter : UserMountListAdapter? = null
    private var mUserMedalListAdapter : UserMedalListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initData so the adapters exist when the response is rendered.
        initView()
        initData()
    }

    private fun initView() {
        mUserMountListAdapter = UserMountListAdapter(context, emptyList())
        mUserMountListAdapter?.setIsMe(isMe)
        // The view!! calls rely on onViewCreated having already produced the root view.
        view!!.findViewById<RecyclerView>(R.id.user_mounts_list)?.adapter = mUserMountListAdapter
        view!!.findViewById<RecyclerView>(R.id.user_mounts_list)?.layoutManager = GridLayoutManager(context, 4)

        mUserMedalListAdapter = UserMedalListAdapter(context, emptyList())
        view!!.findViewById<RecyclerView>(R.id.user_medal_list)?.adapter = mUserMedalListAdapter
        view!!.findViewById<RecyclerView>(R.id.user_medal_list)?.layoutManager = GridLayoutManager(context, 4)
    }

    private fun initData() {
        UserService.queryUserPagePrivilegeInfo(mUid, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e("queryUserPagePrivilegeInfo onFailure", e)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                responseBody?.let {
                    // Responses with any other code are only logged by Logger.json above and leave
                    // the page in its initial state.
                    if (it.getIntValue("code") == 200) {
                        try {
                            // Reading the data object, parsing it and rendering it all sit inside
                            // the try, so an exception at any of these steps is logged and the
                            // rest is skipped.
                            val data = JsonParser.parseJsonObject(
                                it.getJSONObject("data").toJSONString(),
                                UserPrivilegeInfo::class.java
                            )
                            // Rendering runs before caching, so if rendering throws, the cached
                            // info is not replaced.
                            updateUserPrivilegeInfo(data)
                            // Only the logged-in user's own info goes into the shared cache.
                            if (isMe) UserInfoManager.getInstance().userPrivilegeInfo = data
                        } catch (e : Exception) {
                            Logger.e("parse privilege info error", e)
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateUserPrivilegeInfo(privilegeInfo : UserPrivilegeInfo) {
        // A null userLevel takes the run branch below and hides the whole honor block.
        privilegeInfo.userLevel?.let { // 荣誉等级
            view!!.findViewById<ConstraintLayout>(R.id.cl_user_honer_level)?.visibility = View.VISIBLE
            ImageUtil.loadImage(context, it.icon, -1, view!!.findViewById<ImageView>(R.id.iv_honer_img))

            // The owner sees the labelled level, the percentile and the distance to the next
            // level; other viewers see only the bare level name.
            view!!.findViewById<TextView>(R.id.tv_current_honer_level_2)?.visibility = if (isMe) View.GONE else View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_current_honer_level)?.visibility = if (isMe) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_beyond_percent)?.visibility = if (isMe) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_next_level_distance)?.visibility = if (isMe) View.VISIBLE else View.GONE

            view!!.findViewById<TextView>(R.id.tv_current_honer_level)?.text = "等級：${it.name}"
            view!!.findViewById<TextView>(R.id.tv_current_honer_level_2)?.text = it.name

            val beyondDesc = "打敗了 ${it.beyondPercent}% 的用戶"
            val beyondDescSpan = SpannableStringBuilder(beyondDesc)
            val lastPercentIndex = beyondDesc.lastIndexOf("%")
            // Index 4 is the first character after "打敗了 ". With beyondPercent 35 the text is "打敗了
            // 35% 的用戶", the last % sits at 6, and the span covers 4 to 7, which is "35%".
            beyondDescSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#C700FE")),
                4, lastPercentIndex + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            view!!.findViewById<TextView>(R.id.tv_beyond_percent)?.text = beyondDescSpan

            // With distanceScore 120 the text starts "+120 即可成為", so idx is 5 and the span colours
            // "+120 " from 0 to 5.
            val nextLevelDesc = "+${privilegeInfo.distanceScore} 即可成為${privilegeInfo.nextUserLevelEnum?.name}"
            val nextLevelDescSpan = SpannableStringBuilder(nextLevelDesc)
            val idx = nextLevelDesc.indexOf("即可成為")
            nextLevelDescSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#C700FE")),
                0, idx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            view!!.findViewById<TextView>(R.id.tv_next_level_distance)?.text = nextLevelDescSpan
        } ?: run {
            view!!.findViewById<ConstraintLayout>(R.id.cl_user_honer_level)?.visibility = View.GONE
        }

        // 坐骑
        view!!.findViewById<ConstraintLayout>(R.id.cl_user_mounts)?.visibility = if (!FP.empty(privilegeInfo.mounts)) View.VISIBLE else View.GONE
        // The mounts section and its divider appear only when FP.empty reports the list non-empty.
        view!!.findViewById<View>(R.id.v_vertical_divider_1)?.visibility = if (!FP.empty(privilegeInfo.mounts)) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_user_mounts_count)?.text = "座騎${privilegeInfo.mounts?.size}"
        // The adapter receives the list even when the section is hidden.
        mUserMountListAdapter?.updateData(privilegeInfo.mounts)

        // 勋章
        view!!.findViewById<ConstraintLayout>(R.id.cl_user_medal)?.visibility = if (!FP.empty(privilegeInfo.medal)) View.VISIBLE else View.GONE
        // Medals follow the same visibility rule as mounts but have no count label.
        view!!.findViewById<View>(R.id.v_vertical_divider_2)?.visibility = if (!FP.empty(privilegeInfo.medal)) View.VISIBLE else View.GONE
        mUserMedalListAdapter?.updateData(privilegeInfo.medal)
    }
}
