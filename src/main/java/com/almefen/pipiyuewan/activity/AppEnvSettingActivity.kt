/*
 * Lets the user switch the app between a test and a production environment. The saved flag from
 * Env picks which radio button starts checked, and saving stores whether the test button is
 * checked; the toast says the change only applies after a restart.
 */
package com.almefen.pipiyuewan.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.Env
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.util.CommonToast

class AppEnvSettingActivity : UmengBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_env_setting)

        val bar = findViewById<ActionBar>(R.id.action_bar)
        bar.hideRightNav()
        bar.setPressBackListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        bar.updateTitle("環境設置")

        // true means test, so exactly one of the two buttons starts checked.
        var isTestEnv = Env.getEnvSetting(this);
        val env_test = findViewById<RadioButton>(R.id.env_test)
        env_test?.let {
            env_test.isChecked = isTestEnv
        }
        val env_product = findViewById<RadioButton>(R.id.env_product)
        env_product.isChecked = !isTestEnv

        val save_env_setting = findViewById<Button>(R.id.save_env_setting)
        save_env_setting?.let {
            save_env_setting.setOnClickListener(object : View.OnClickListener{

                override fun onClick(v: View?) {
                    Env.saveEnvSetting(env_test.isChecked, this@AppEnvSettingActivity);
                    CommonToast.show("保存成功，重啟app生效")
                }
            })
        }
    }
}
