/*
 * Creates the three balance pages in onCreate, keeping each in its own field and in the pager's
 * list, and then on every onResume calls UserService.myMoney and pushes the parsed amounts into
 * those fields. onCreate runs before the first onResume, so the fields are set before any response
 * can use them. Each page is an IBalanceView, so the adapter gets the fragment through asFragment
 * and the tab title through getTitle. A missing "data" object or a finishing screen stops the
 * update, and a failed request changes nothing, leaving the earlier values shown.
 */
package com.almefen.pipiyuewan.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.UserBalance;
import com.almefen.pipiyuewan.bean.UserFreeBalance;
import com.almefen.pipiyuewan.fragment.CharmValueFragment;
import com.almefen.pipiyuewan.fragment.DiamondsFragment;
import com.almefen.pipiyuewan.fragment.GoldCoinFragment;
import com.almefen.pipiyuewan.fragment.message.IBalanceView;
import com.almefen.pipiyuewan.fragment.room.ActionBar;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.UserService;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * "My account": tabs over the diamonds (recharge), gold-coin and charm-value (withdraw, exchange)
 * pages. Each time it comes to the front it asks user/myMoney and hands each page its balance; the
 * charm page also gets its commission lines. The web callback ("WEB_CALL_BACK") a caller passes
 * goes to the diamonds page, which reports the recharge result under it.
 */
public class MyBalanceActivity extends UmengBaseActivity {

    private DiamondsFragment diamondsFragment;
    private GoldCoinFragment goldCoinFragment;
    private CharmValueFragment charmValueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);

        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.updateTitle("我的賬戶");
        actionBar.setPressBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // newInstance is called on a freshly built instance, and the extra is null when the caller
        // passed no callback.
        diamondsFragment = new DiamondsFragment().newInstance(getIntent().getStringExtra("WEB_CALL_BACK"));
        goldCoinFragment = new GoldCoinFragment().newInstance();
        charmValueFragment = new CharmValueFragment().newInstance();
        // Insertion order sets the tab order: 0 diamonds, 1 gold coins, 2 charm value.
        final List<IBalanceView> pages = new ArrayList<>();
        pages.add(diamondsFragment);
        pages.add(goldCoinFragment);
        pages.add(charmValueFragment);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // All three pages stay alive, so each can take its balance whichever tab is showing.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position).asFragment();
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a recharge, withdraw or exchange the balances may have changed.
        requestBalance();
    }

    private void requestBalance() {
        UserService.myMoney(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Every amount comes from this "data" object, so none of the pages is touched when
                // it is absent.
                JSONObject data = jsonObject.getJSONObject("data");
                // The response can arrive after the user has left, so the pages of a closing
                // screen are not updated.
                if (data == null || isFinishing()) {
                    return;
                }
                UserBalance balance = data.getObject("balance", UserBalance.class);
                UserFreeBalance freeBalance = data.getObject("freeBalance", UserFreeBalance.class);
                BigDecimal commission = data.getBigDecimal("commissionBalance");
                // A missing balance object shows "0". Otherwise the value is converted with
                // String.valueOf, and the same holds for the free balance on the next line.
                diamondsFragment.updateValue(String.valueOf(balance != null ? balance.getValue() : 0));
                goldCoinFragment.updateValue(String.valueOf(freeBalance != null ? freeBalance.balance : 0));
                // toPlainString avoids exponent notation, so a commission of 1E+3 shows as "1000"
                // and not as "1E+3". An absent field shows "0".
                charmValueFragment.updateValue(commission != null ? commission.toPlainString() : "0");
                // getDoubleValue yields 0 for a missing key, so every one of the five commission
                // figures always gets a number, passed in this fixed order.
                charmValueFragment.updateSecValue(data.getDoubleValue("giftCommissionBalance"),
                        data.getDoubleValue("inviteCommissionBalance"),
                        data.getDoubleValue("roomCommissionBalance"),
                        data.getDoubleValue("roomGiftCommission"),
                        data.getDoubleValue("lastWeekCharmCount"));
            }

            // On failure the pages keep what they showed before, and the next onResume asks again.
            @Override
            public void onFailure(IOException e) {
            }
        });
    }
}
