/*
 * Shows the users the current user has invited and lets them bind an invitation code. When the
 * view is created, it attaches an empty adapter to a vertical list, wires the bind button, and
 * asks AppShareCore for page 1 of invitations. The result arrives later as a
 * QueryMyInvitationsListEvent, handled on the main thread, which fills the adapter. Binding reads
 * the typed code, sends it through AppShareService and reports the outcome with toasts.
 */
package com.almefen.pipiyuewan.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.MyInviteUserListAdapter
import com.almefen.pipiyuewan.bean.MyInviteUserInfo
import com.almefen.pipiyuewan.core.AppShareCore
import com.almefen.pipiyuewan.core.event.QueryMyInvitationsListEvent
import com.almefen.pipiyuewan.remote.AppShareService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.widgt.CustomEditText

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.almefen.pipiyuewan.util.requireView

class AppShareFragment : UmengBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_share, container, false)
    }

     /**
      * Created in onViewCreated, so it is null until then; the event handler uses a safe call and
      * skips updating if it is still null.
      */
     private var myInviteUserListAdapter: MyInviteUserListAdapter?=null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts empty so the list is attached before any data arrives; context!! throws if the
        // fragment is not attached.
        myInviteUserListAdapter= MyInviteUserListAdapter(context!!,emptyList<MyInviteUserInfo>())
        requireView().findViewById<RecyclerView>(R.id.my_invite_user_list)?.adapter =myInviteUserListAdapter
        requireView().findViewById<RecyclerView>(R.id.my_invite_user_list)?.layoutManager= LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<TextView>(R.id.tv_bind_share_user)?.setOnClickListener {
            bindUser()
        }
        // Only page 1 is requested; the reply comes back through onQueryMyInvitationsListEvent,
        // not a callback.
        AppShareCore.getMyInvitations(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryMyInvitationsListEvent(event: QueryMyInvitationsListEvent) {
        // Only a 200 result with a non-empty list hides the empty hint and replaces the adapter
        // data. Failures and empty pages leave the previous state, so the hint stays visible until
        // real data arrives.
        if (event.result == 200 && !FP.empty(event.myInviteUserList)) {
            requireView().findViewById<TextView>(R.id.tv_my_inviter_user_empty)?.visibility = View.GONE
            myInviteUserListAdapter?.updateData(event.myInviteUserList!!)
        }
    }

    private fun bindUser() {
        val inviteUserId = requireView().findViewById<CustomEditText>(R.id.et_bind_user_id)?.editableText?.toString()
        // Null or empty input stops here with a prompt, and no request is sent.
        if (FP.empty(inviteUserId)) {
            CommonToast.show("請輸入邀請碼")
            return
        }
        AppShareService.setPrivilegeUse(inviteUserId, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
               // A network failure is logged and reported to the user with a toast.
               Logger.e("setPrivilegeUse onFailure",e)
               CommonToast.show("綁定失敗,請檢查網絡後重試")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())

                // A body code of 200 means the bind succeeded; any other code, or a null body,
                // shows the server's desc text instead.
                if (responseBody?.getIntValue("code") == 200) {
                   CommonToast.show("綁定成功!")
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

}
