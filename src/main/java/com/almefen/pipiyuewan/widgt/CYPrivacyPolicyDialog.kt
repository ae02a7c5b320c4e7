/*
 * Shows a privacy-policy consent popup sized to a fraction of the screen, whose body text carries
 * two tappable links and one highlighted passage. The companion show passes an empty Bundle to
 * ViewUtils.showPopupComponent, casts the returned fragment to this class and only then attaches
 * the OkCancelListener, so the listener lives in a plain field rather than in the arguments. In
 * onViewCreated the agree button calls onOk, stores KEY_PRIVACY_POLICY_AGREE as true in CommonPref
 * and dismisses, while the disagree button calls onCancel and dismisses. The spans are placed by
 * searching the string resource for exact marker substrings.
 */
package com.almefen.pipiyuewan.widgt

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.AppURLProvider
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonPref
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils

class CYPrivacyPolicyDialog : DialogFragment() {

    /**
     * This is nullable because it is attached after the fragment is created, and every call goes
     * through ?. so a missing listener is skipped.
     */
    private var okCancelListener: OkCancelListener? = null

    interface OkCancelListener {

        fun onOk()

        fun onCancel()
    }

    fun setOkCancelListener(listener: OkCancelListener) {
        this.okCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dismissing by an outside tap or the back button calls neither listener method, so only
        // the two buttons report a choice.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // The size is 84% of the screen width and 70% of its height, truncated to int, so a 1080
        // px wide screen gives 907 px from 907.2.
        dialog.window?.setLayout((ResolutionUtils.getScreenWidth(activity).toDouble() * 0.84).toInt(), (ResolutionUtils.getScreenHeight(activity).toDouble() * 0.7).toInt())
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_cy_privacy_policy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val buttonDisagreePrivacyPolicy = this.view!!.findViewById<TextView>(R.id.tv_button_disagree_privacy_policy)
        buttonDisagreePrivacyPolicy?.setOnClickListener {
            okCancelListener?.onCancel()
            dismissAllowingStateLoss()
        }
        val buttonAgreePrivacyPolicy = this.view!!.findViewById<TextView>(R.id.tv_button_agree_privacy_policy)
        buttonAgreePrivacyPolicy?.setOnClickListener {
            // The listener hears of the agreement before the flag is written to CommonPref.
            okCancelListener?.onOk()
            CommonPref.instance(context).putBoolean(KEY_PRIVACY_POLICY_AGREE, true)
            dismissAllowingStateLoss()
        }
        // Each span range below comes from indexOf on this text, so the resource must contain
        // every marker exactly as written, because a missing marker gives -1 and setSpan rejects
        // that range.
        val privacyPolicyString = activity!!.getString(R.string.cy_privacy_policy_content)
        val privacyPolicySpannable = SpannableString(privacyPolicyString)
        val userPrivacyLicenseClickableSpan: ClickableSpan = ClickableTextSpan(
            Color.parseColor("#66ADFF"),
            object : ClickableTextSpan.OnTextClickListener {
                override fun onClick(v: View) {
                    ActivityUtil.gotoWebViewActivity(activity, AppURLProvider.userPrivacyLicenseUrl)
                }
            }
        )
        // The end offset adds 9, the length of the bracketed title including both brackets, and
        // only the first occurrence is linked.
        privacyPolicySpannable.setSpan(
            userPrivacyLicenseClickableSpan,
            privacyPolicyString.indexOf("《皮皮狗隐私政策》"),
            privacyPolicyString.indexOf("《皮皮狗隐私政策》") + 9,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val userLicenseClickableSpan: ClickableSpan = ClickableTextSpan(
            Color.parseColor("#66ADFF"),
            object : ClickableTextSpan.OnTextClickListener {
                override fun onClick(v: View) {
                    ActivityUtil.gotoWebViewActivity(activity, AppURLProvider.userLicenseUrl)
                }
            }
        )
        // The same rule applies here: the span covers 9 characters from the first occurrence of
        // this bracketed title.
        privacyPolicySpannable.setSpan(
            userLicenseClickableSpan,
            privacyPolicyString.indexOf("《皮皮狗用户协议》"),
            privacyPolicyString.indexOf("《皮皮狗用户协议》") + 9,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val otherCommonClickableSpan: ClickableSpan = ClickableTextSpan(
            Color.parseColor("#EA0000"),
            object : ClickableTextSpan.OnTextClickListener {
                override fun onClick(v: View) {
                    // Only highlights the text; clicking does nothing
                }
            }
        )
        // Unlike the links, this range ends at the passage's own length, and the span uses a
        // different color so the passage stands out.
        privacyPolicySpannable.setSpan(
            otherCommonClickableSpan,
            privacyPolicyString.indexOf("为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。您同意并接受全部条款后再开始使用我们的服务。"),
            privacyPolicyString.indexOf("为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。您同意并接受全部条款后再开始使用我们的服务。") + "为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。您同意并接受全部条款后再开始使用我们的服务。".length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val tvPrivacyContent = this.view!!.findViewById<TextView>(R.id.tv_privacy_content)
        // LinkMovementMethod routes touches to the ClickableSpans, and without it the links would
        // render but not respond.
        tvPrivacyContent?.text = privacyPolicySpannable
        tvPrivacyContent?.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {

        const val KEY_PRIVACY_POLICY_AGREE = "key_privacy_policy_agree"
        const val TAG = "CYPrivacyPolicyDialog"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, okCancelListener: OkCancelListener) {
            val args = Bundle()
            val instance =
                ViewUtils.showPopupComponent(
                    activity,
                    manager,
                    args,
                    CYPrivacyPolicyDialog::class.java,
                    TAG
                ) as CYPrivacyPolicyDialog
            instance.setOkCancelListener(okCancelListener)
        }
    }
}
