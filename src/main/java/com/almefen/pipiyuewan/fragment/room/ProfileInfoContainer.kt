/*
 * Shows a user's profile inside a LinearLayout, lets the user edit it, and turns the edited fields
 * back into a request query string. onFinishInflate adds the child layout and wires the listeners,
 * so the other methods rely on it having run first. updateBaseInfo fills the views from a
 * UserDetail and keeps it in data, which the birthday picker later reads. switchMode turns editing
 * on or off for the registered EditTexts and the album grid. getUserInfoParam reads the current
 * view text back into param, and album clicks are passed on to AddAlbumClickListener.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.bean.room.UserDetail
import com.almefen.pipiyuewan.util.ImageUtil

import io.rong.imkit.widget.SingleChoiceDialog

import kotlinx.android.synthetic.main.base_info_profile.view.*

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class ProfileInfoContainer : LinearLayout {

    /**
     * Set only by updateBaseInfo; the birthday dialog uses its birthday as the picker's starting
     * date.
     */
    var data: UserDetail? = null

    var dialog: SingleChoiceDialog? = null

    var editMode: Boolean = false

    var mAddAlbumClickListener: AddAlbumClickListener? = null

    /**
     * EditTexts that switchMode enables and disables; they are filled in initView.
     */
    private val ableEditTextLi = arrayListOf<EditText>()

    var yourChoice = -1

    /**
     * Format order must match the argument order in getUserInfoParam: nick, sex, birthday, label,
     * city, intro, height, picIds. Nick, label, city and intro go in URL-encoded.
     */
    var param = "nick=%s&sex=%d&birthday=%s&label=%s&city=%s&intro=%s&height=%s&picIds=%s"

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The profile layout is added only after this view's own XML children have finished inflating,
     * and then initView attaches listeners to the new child views.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.base_info_profile, this)
        initView()
    }

    fun setAddAlbumClick(listener: AddAlbumClickListener) {
        this.mAddAlbumClickListener = listener
    }

    /**
     * In edit mode the fans row is hidden and the ID text turns dark; leaving edit mode reverses
     * both.
     */
    fun switchMode(editMode: Boolean) {
        ableEditTextLi.forEach {
            it.isEnabled = editMode
        }
        this.editMode = editMode
        edit_tip.visibility = if (editMode) View.VISIBLE else View.GONE
        profile_grid.enableEdit(editMode)
        fans_layout?.visibility = if (editMode) View.GONE else View.VISIBLE
        id_tv?.setTextColor(Color.parseColor(if (editMode) "#333333" else "#FFFFFF"))
    }

    fun addPicToLast(uri: Uri, url: String, picId: Int) {
        profile_grid.addGridItem(uri, url, picId)
    }

    fun removeItem(picId: Int) {
        profile_grid?.removeItem(picId)
    }

    /**
     * 相册图片ID
     */
    fun getAlbumPicIdLi(): List<Int> {
        // Walks the grid's direct children and collects each tag that is an Int, in child order;
        // any child whose tag is not an Int is skipped.
        val li = arrayListOf<Int>()
        profile_grid.run {
            val count = childCount
            for (i in 0 until count) {
                val v = profile_grid.getChildAt(i)
                val t = v.tag
                if (t is Int) {
                    li.add(t)
                }
            }
        }
        return li
    }

    /**
     * The label slot takes signatureTv and the intro slot takes favorite_tv. The birthday goes in
     * as the displayed yyyy-MM-dd text and the height as its raw text, neither encoded. Sex text
     * other than the two known values becomes -1.
     */
    fun getUserInfoParam(): String {
        val sex = txtToIntForSex(sex_tv?.text.toString())
        return String.format(
                param,
                encodeValue(nick_tv.text),
                sex,
                age_tv.text,
                encodeValue(signatureTv.text),
                encodeValue(location_tv.text),
                encodeValue(favorite_tv.text),
                height_tv.text,
                profile_grid.albumPicIds
        )
    }

    /**
     * A null value is encoded as an empty string. URLEncoder uses form encoding, so "a b&c"
     * becomes "a+b%26c".
     */
    private fun encodeValue(value: CharSequence?): String = URLEncoder.encode(value?.toString() ?: "", "UTF-8")

    fun updateBaseInfo(data: UserDetail) {
        // With no user the method returns before storing data, so the old data and views stay as
        // they were.
        data.user ?: return
        this.data = data
        nick_tv.setText(data.user?.nick)


        // Only the logged-in user's own profile gets the gold or white nick colour and the medal
        // icon.
        if(data.user?.uid==UserInfoManager.getInstance().loginUserId){
            nick_tv.setTextColor(Color.parseColor(if (UserInfoManager.getInstance().userChatGoldNameInfo != null) "#FFAF30" else "#ffffff"))

            if(UserInfoManager.getInstance().userChatMedalInfo != null){
                iv_user_nick_medal.visibility=View.VISIBLE
                ImageUtil.loadImage(context,UserInfoManager.getInstance().userChatMedalInfo!!.link,-1,iv_user_nick_medal)
            }
        }



        id_tv.text = data.user?.userNum.toString()
        sex_tv.text = intToTxtForSex(data.user.sex)
        fan_count.setText(data.fansCount.toString())
        // The birthday is read as epoch milliseconds and formatted as a date in the device's
        // default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        age_tv.text = sdf.format(Date(data.user.birthday))
        location_tv.setText(data.user?.city)
        favorite_tv.setText(data.user?.intro)
        signatureTv.setText(data.user?.label)

        profile_grid.setItems(data.album)

        height_tv.run {
            setText(data.user?.height.toString())
        }
    }

    /**
     * The "-" placeholder from intToTxtForSex maps back to -1 here, the same as any unknown text.
     */
    private fun txtToIntForSex(text: String): Int {
        //该成int类型
        var sex_int = -1
        if (text == "男") {
            sex_int = User.USER_SEX_MALE
        } else if (text == "女") {
            sex_int = User.USER_SEX_FEMALE
        }
        return sex_int
    }

    private fun initView() {

        ableEditTextLi.add(signatureTv)
        ableEditTextLi.add(nick_tv)
        age_tv?.setOnClickListener {
            // The picker opens only in edit mode. It starts at the stored birthday, or at today if
            // there is no user data.
            if (!editMode) return@setOnClickListener
            val dateLayout = LinearLayout.inflate(context, R.layout.dialog_date_picker, null)
            val datePicker = dateLayout.findViewById<View>(R.id.date_picker) as DatePicker
            val instance = Calendar.getInstance()

            if (data != null && data!!.user != null) {
                instance.setTime(Date(data!!.user!!.birthday))
            }

            datePicker.updateDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH))
            AlertDialog.Builder(context)
                    .setView(dateLayout)
                    .setTitle("編輯生日")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        val d = Date()
                        val gc = GregorianCalendar()
                        gc.time = d
                        val yearNow = gc.get(GregorianCalendar.YEAR)
                        val monthNow = gc.get(GregorianCalendar.MONTH)
                        val dayNow = gc.get(GregorianCalendar.DAY_OF_MONTH)
                        // DatePicker.month is zero-based like monthNow, so the two compare directly.
                        if (datePicker.year > yearNow ||
                                (datePicker.year == yearNow && datePicker.month > monthNow) ||
                                (datePicker.year == yearNow && datePicker.month == monthNow && datePicker.dayOfMonth > dayNow)
                        ) {
                            Toast.makeText(context, "請設置今天之前的日期", Toast.LENGTH_SHORT).show()
                        } else {


                            var year = datePicker.year
                            var month = datePicker.month
                            var day = datePicker.dayOfMonth
                            val diffYear = yearNow - year
                            val diffMon = monthNow - month
                            val diffDay = dayNow - day
                            Logger.i("onDateSet diffyear == %d, diffmon == %d, diffday == %d", diffYear, diffMon, diffDay)
                            // Moves a chosen birthday back so it is at least about 18 years before
                            // today. Each test uses the diffs taken before any change. Example:
                            // today is month 4, day 10, and the user picks month 7, day 20, ten
                            // years ago. diffYear is 10, so year moves back 8 to 18 years ago.
                            // diffMon is -3, so month becomes 4. The month now equals monthNow and
                            // diffDay is -10, so day becomes 10.
                            if (diffYear <= 18) {
                                if (diffYear < 18) {
                                    val diff = 18 - diffYear
                                    year -= diff
                                }
                                // When the chosen month is later than the current month and the
                                // chosen day is earlier than today's day, both are set to today's
                                // month and day.
                                if (diffMon < 0 && diffDay > 0) {
                                    month += diffMon
                                    day = dayNow
                                }
                                if (diffMon < 0 && diffDay <= 0) {
                                    month += diffMon
                                }
                                // Compares against the already adjusted month, so this also runs
                                // when the chosen month was the current month from the start.
                                if (monthNow - month == 0 && diffDay < 0) {
                                    day += diffDay
                                }
                            }
                            Logger.i("ProfileInfoContainer", "onDateSet year == %d, month == %d, day == %d", year, month, day)
                            // The calendar keeps the current time of day, but only the date part
                            // is formatted.
                            val c = Calendar.getInstance()
                            c.set(Calendar.YEAR, year)
                            c.set(Calendar.MONTH, month)
                            c.set(Calendar.DAY_OF_MONTH, day)
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            age_tv?.run {
                                text = sdf.format(c.time)
                            }
                        }
                    }
                    .show()
        }
        ableEditTextLi.add(location_tv)
        ableEditTextLi.add(height_tv)
        ableEditTextLi.add(favorite_tv)
        // A click on the add button first checks the limit, then reports how many items may still
        // be added. With 4 children, onAddClick receives 6.
        profile_grid.setOnDragItemClickListener { v, isAddButton ->
            if (isAddButton && mAddAlbumClickListener != null) {
                if (checkIsAllowAddAndToast()) {
                    mAddAlbumClickListener?.onAddClick(10 - profile_grid.childCount)
                }
            } else if (!isAddButton) {
                mAddAlbumClickListener?.onOtherClick(v)
            }
        }
        // This and the id_tv handler below both copy the ID text to the clipboard. Any exception
        // is ignored, and no message is shown.
        id_layout?.setOnClickListener {
            try {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("lable", id_tv.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "ID複製成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
        id_tv?.setOnClickListener {
            try {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("lable", id_tv.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "ID複製成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
        // Cuts the nick to its first 16 characters and moves the cursor to the end. The setText
        // call runs this watcher again, but the length is then 16, so it stops there.
        nick_tv?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 16) {
                    Toast.makeText(context, "昵稱不能超過16個字符哦~", Toast.LENGTH_LONG).show()
                    nick_tv?.setText(s.toString().substring(0, 16))
                    nick_tv?.setSelection(nick_tv.text?.length ?: 0)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Refuses, with a toast, once the grid has 10 or more children.
     */
    private fun checkIsAllowAddAndToast(): Boolean {
        val count = profile_grid?.childCount
        if (count!! > 9) {
            Toast.makeText(context, "相冊最多只能上傳9張哦~", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * onAddClick gets the remaining count computed in the grid click handler; onOtherClick gets
     * the grid child that was clicked.
     */
    interface AddAlbumClickListener {
        fun onAddClick(max: Int)
        fun onOtherClick(view: View)
    }

    /**
     * Any value other than the two known sex constants shows as "-".
     */
    private fun intToTxtForSex(sex: Int): String {
        //将int转换为String类型
        var sex_txt = "-"
        if (sex == User.USER_SEX_MALE) {
            sex_txt = "男"
        } else if (sex == User.USER_SEX_FEMALE) {
            sex_txt = "女"
        }
        return sex_txt
    }
}
