/*
 * Lets the user pick a province or a city from a list fetched from the server, then returns the
 * pick to the calling activity. onCreate reads the mode, province name and province id from the
 * launching intent. initView then binds one RecyclerView to the adapter for that mode, and
 * initData fetches the list and feeds it to that adapter. Tapping a row puts the chosen bean into
 * a result intent under a mode-specific key and result code, then finishes. initView must run
 * before initData, because the success callbacks push data into the adapter that initView creates.
 */
package com.almefen.pipiyuewan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.CityListAdapter
import com.almefen.pipiyuewan.adapter.ProvinceListAdapter
import com.almefen.pipiyuewan.bean.CityInfo
import com.almefen.pipiyuewan.bean.ProvinceInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.SystemService
import com.almefen.pipiyuewan.util.CommonToast
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.IOException

class ChooseProvinceCityActivity : UmengBaseActivity() {

    /**
     * Picks province or city mode. initView and initData test only for TYPE_CITY, so any other
     * value behaves as province mode.
     */
    private var type: Int = TYPE_PROVINCE

    private var provinceName: String = ""
    /**
     * Passed to getCityList in city mode. It falls back to 0 when the extra is absent.
     */
    private var provincePid = 0

    /**
     * Only the adapter for the current mode is ever created. The other one stays null, which the
     * safe calls below tolerate.
     */
    private var provinceListAdapter: ProvinceListAdapter? = null
    private var cityListAdapter: CityListAdapter? = null

    private val onProvinceClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(
            view: View?,
            holder: RecyclerView.ViewHolder?,
            position: Int,
        ) {
            // position indexes the adapter's current data. The adapter starts empty, so rows exist
            // only after initData's success path has supplied a list.
            val provinceInfo: ProvinceInfo = provinceListAdapter!!.datas[position]!!
            val resultData = Intent()
            resultData.putExtra(PROVINCE_INFO_KEY, provinceInfo)
            // The separate result codes, 201 here and 202 for cities, let the caller tell which
            // kind of pick came back and which extra key to read.
            setResult(CHOOSE_PROVINCE_RESULT_CODE, resultData)
            finish()
        }

        override fun onItemLongClick(
            view: View?,
            holder: RecyclerView.ViewHolder?,
            position: Int,
        ): Boolean {
            return false
        }

    }

    private val onCityClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(
            view: View?,
            holder: RecyclerView.ViewHolder?,
            position: Int,
        ) {
            val cityInfo: CityInfo = cityListAdapter!!.datas[position]
            val resultData = Intent()
            resultData.putExtra(CITY_INFO_KEY, cityInfo)
            setResult(CHOOSE_CITY_RESULT_CODE, resultData)
            finish()
        }

        override fun onItemLongClick(
            view: View?,
            holder: RecyclerView.ViewHolder?,
            position: Int,
        ): Boolean {
            return false
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis fallback covers a null intent. A missing extra also gives TYPE_PROVINCE
        // through getIntExtra's default.
        val typeExtra: Int = intent?.getIntExtra(KEY_TYPE, TYPE_PROVINCE) ?: TYPE_PROVINCE
        type = typeExtra
        provinceName = intent?.getStringExtra(KEY_PROVINCE_NAME) ?: ""
        provincePid = intent?.getIntExtra(KEY_PROVINCE_PID, 0) ?: 0

        setContentView(R.layout.activity_choose_province_city)
        initView()
        initData()
    }

    private fun initView() {
        if (type == TYPE_CITY) {
            // In city mode the title shows the province name supplied by the caller, or an empty
            // string if none was given.
            findViewById<TextView>(R.id.tv_choose_province_city_title)?.text = provinceName
            cityListAdapter = CityListAdapter(this, emptyList())
            cityListAdapter?.setOnItemClickListener(onCityClickListener)
            findViewById<RecyclerView>(R.id.province_city_list)?.adapter = cityListAdapter
            findViewById<RecyclerView>(R.id.province_city_list)?.layoutManager =
                LinearLayoutManager(this)
        } else {
            findViewById<TextView>(R.id.tv_choose_province_city_title)?.text = "選擇省份"
            provinceListAdapter = ProvinceListAdapter(this, emptyList())
            provinceListAdapter?.setOnItemClickListener(onProvinceClickListener)
            findViewById<RecyclerView>(R.id.province_city_list)?.adapter = provinceListAdapter
            findViewById<RecyclerView>(R.id.province_city_list)?.layoutManager =
                LinearLayoutManager(this)
        }
    }

    private fun initData() {
        if (type == TYPE_CITY) {
            // On failure only a toast is shown, and the list stays empty with no retry.
            SystemService.getCityList(provincePid, object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e(e, "getCityList error")
                    CommonToast.show("獲取城市列表失敗")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    // code is null when responseBody is null. Together with the null check, both a
                    // null body and a non-200 code fall through to the failure toast.
                    val code = responseBody?.getIntValue("code")
                    if (responseBody != null && code == 200) {
                        // Expects data.cities to be an array. Each element is converted to a
                        // CityInfo by fastjson, so a three-element array becomes a three-item list
                        // handed to the adapter.
                        val cities = responseBody.getJSONObject("data").getJSONArray("cities")
                        val list: MutableList<CityInfo> = ArrayList()

                        for (i in 0 until cities.size) {
                            list += cities.getObject(i, CityInfo::class.java)
                        }
                        cityListAdapter?.updateData(list)
                    } else {
                        CommonToast.show("獲取城市列表失敗")
                    }
                }

            })
        } else {
            SystemService.getProvinceList(object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e(e, "getProvinceList error")
                    CommonToast.show("獲取省份列表失敗")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    val code = responseBody?.getIntValue("code")
                    if (responseBody != null && code == 200) {
                        // Same response shape as the city branch, but reads data.provinces and
                        // builds ProvinceInfo items.
                        val provinces = responseBody.getJSONObject("data").getJSONArray("provinces")
                        val list: MutableList<ProvinceInfo> = ArrayList()

                        for (i in 0 until provinces.size) {
                            list += provinces.getObject(i, ProvinceInfo::class.java)
                        }
                        provinceListAdapter?.updateData(list)
                    } else {
                        CommonToast.show("獲取省份列表失敗")
                    }
                }

            })
        }
    }

    /**
     * Keys and codes shared with callers. The KEY_ values name the launch extras, and each
     * INFO_KEY and RESULT_CODE pair describes one kind of returned result.
     */
    companion object {
        const val KEY_TYPE = "choose_type"
        const val KEY_PROVINCE_NAME = "choose_province_name"
        const val KEY_PROVINCE_PID = "choose_province_pid"

        const val TYPE_PROVINCE = 1
        const val TYPE_CITY = 2

        const val PROVINCE_INFO_KEY = "province_info_key"
        const val CHOOSE_PROVINCE_RESULT_CODE = 201
        const val CITY_INFO_KEY = "city_info_key"
        const val CHOOSE_CITY_RESULT_CODE = 202
    }
}
