/*
 * Holds the young-mode tip texts as process-wide mutable strings in a companion object. Each text
 * starts from a built-in default. The companion init then replaces it with any value stored in
 * CommonPref under its key, so texts saved by an earlier config call last across restarts. config
 * takes new values and, through compareAndSave, updates and stores only those that are non-empty
 * and differ from the current field. The companion init needs VactorApplication's instance to be
 * ready when the companion is first used.
 */
package unnamed

import android.text.TextUtils

import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.util.CommonPref

import kotlin.jvm.JvmStatic

class YoungTipsConfig {

    companion object {
        var homeTips =
            "为呵护未成年人健康成长，皮皮狗特别推出青少年模式，该模式下部分功能无法正常使用。请监护人主动选择，并设置监护密码。"

        var homeOpenTips = "青少年模式已开启，若想关闭可以在“设置-青少年模式”菜单下进行关闭。"

        var timeOutTips =
            "今日您已累计使用皮皮狗40分钟。根据青少年模式规则，今日无法继续使用，或由监护人输入密码后继续使用。请合理安排使用时间。"

        var banTips = "为了保障充足的休息时间，您在每日22时至次日6时期间无法使用皮皮狗，或由监护人输入密码后继续使用。"

        /**
         * Private, unlike the other texts; Java callers read it through getYongModeContents.
         */
        private var yongModeContents =
            "简介：在青少年模式中，我们选择了一批适合青少年观看的内容，且无法进行充值、购买和评论互动等操作。禁用时间无法使用皮皮狗，且单日使用时长超过设置时间后，需要输入密码才能继续使用皮皮狗。\n" +
                    "\n" +
                    "时间锁：默认为40分钟，单日使用时长超过时，需要输入密码才能继续使用。\n" +
                    "\n" +
                    "禁用时间：22：00-06：00，该时间段内青少年模式的用户无法使用皮皮狗。"

        @JvmStatic
        fun getYongModeContents(): String = yongModeContents

        val YOUNG_DIALOG_SHOW_LAST_DATE = "young_dialog_show_last_date"

        /**
         * Each key belongs to one text field. init and config must use the same key for a field,
         * or the stored text will not be read back.
         */
        private const val SP_KEY_YOUNG_HOME_TIPS = "young_home_tips"
        private const val SP_KEY_YOUNG_HOME_OPEN_TIPS = "young_home_open_tips"
        private const val SP_KEY_YOUNG_TIMEOUT_TIPS = "young_timeout_tips"
        private const val SP_KEY_YOUNG_BAN_TIPS = "young_ban_tips"
        private const val SP_KEY_YOUNG_MODE_CONTENTS = "young_mode_contents"

        /**
         * Runs once, when the companion is first used. getString returns the stored text, or the
         * current default when nothing is stored under the key.
         */
        init {
            homeTips = CommonPref.instance(VactorApplication.getInstance().baseContext).getString(
                SP_KEY_YOUNG_HOME_TIPS,
                homeTips
            )
            homeOpenTips = CommonPref.instance(VactorApplication.getInstance().baseContext).getString(
                SP_KEY_YOUNG_HOME_OPEN_TIPS,
                homeOpenTips
            )
            timeOutTips = CommonPref.instance(VactorApplication.getInstance().baseContext).getString(
                SP_KEY_YOUNG_TIMEOUT_TIPS,
                timeOutTips
            )
            banTips = CommonPref.instance(VactorApplication.getInstance().baseContext).getString(
                SP_KEY_YOUNG_BAN_TIPS,
                banTips
            )
            yongModeContents = CommonPref.instance(VactorApplication.getInstance().baseContext)
                .getString(SP_KEY_YOUNG_MODE_CONTENTS, yongModeContents)
        }

        @JvmStatic
        fun config(
            homeTips: String?,
            homeOpenTips: String?,
            timeoutTips: String?,
            banTips: String?,
            youngModeContents: String?
        ) {
            // Each argument is handled on its own. For example, config(null, "x", null, null,
            // null) leaves homeTips unchanged and updates homeOpenTips only if "x" differs from
            // its current value.
            this.homeTips = compareAndSave(homeTips, this.homeTips, SP_KEY_YOUNG_HOME_TIPS)
            this.homeOpenTips = compareAndSave(homeOpenTips, this.homeOpenTips, SP_KEY_YOUNG_HOME_OPEN_TIPS)
            this.timeOutTips = compareAndSave(timeoutTips, this.timeOutTips, SP_KEY_YOUNG_TIMEOUT_TIPS)
            this.banTips = compareAndSave(banTips, this.banTips, SP_KEY_YOUNG_BAN_TIPS)
            this.yongModeContents = compareAndSave(youngModeContents, this.yongModeContents, SP_KEY_YOUNG_MODE_CONTENTS)
        }

        @JvmStatic
        private fun compareAndSave(configValue: String?, spValue: String, spKey: String): String {
            // Skips null or empty values so a blank config never overwrites stored text; equal
            // values are not rewritten. The comparison is with the in-memory field, not with what
            // is stored; the value kept (new or old) is returned for the field.
            if (!TextUtils.isEmpty(configValue) && spValue != configValue) {
                CommonPref.instance(VactorApplication.getInstance().baseContext)
                    .putString(spKey, configValue)
                return configValue!!
            }
            return spValue
        }

    }
}
