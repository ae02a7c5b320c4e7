/*
 * Feedback menu screen: it sets up a white-titled support toolbar with an up arrow, and each of
 * two rows starts its own activity, one for bug reports and one for feature suggestions. No data
 * is passed in either intent.
 */
package com.almefen.pipiyuewan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout

import com.almefen.pipiyuewan.R

class UserFeedbackListActivity : UmengBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init Toolbar
        setContentView(R.layout.activity_user_feedback_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar on the line above having installed
        // the toolbar.
        supportActionBar!!.title = getString(R.string.app_user_feedback)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The nullable lookup means a layout without this row just skips the listener instead of
        // throwing.
        findViewById<LinearLayout?>(R.id.ll_app_bug_feedback)?.apply {
            this.setOnClickListener {
                val intent = Intent(this@UserFeedbackListActivity, AppBugFeedbackActivity::class.java)
                startActivity(intent)
            }
        }
        findViewById<LinearLayout?>(R.id.ll_app_func_suggestion_feedback)?.apply {
            this.setOnClickListener {
                val intent = Intent(this@UserFeedbackListActivity, AppFuncSuggestionActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
