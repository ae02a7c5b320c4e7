/*
 * Bottom dialog offering four charge products; tapping one highlights it, shows its price and
 * records its 1-based position as productId. The pay button requests an order for that productId
 * through OrderService while a progress dialog shows. The dialog closes right after starting the
 * request, and the callback still dismisses the progress dialog and shows any error toast.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.remote.OrderService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;

import java.io.IOException;

public class ChargeDialog extends Dialog {
    /**
     * The order of these IDs sets each product's position: product_1 is productId 1. prices must
     * list its IDs in the same order, because selectProduct indexes prices by that position.
     */
    @BindViews({R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4})
    LinearLayout[] products;

    @BindViews({R.id.price_1, R.id.price_2, R.id.price_3, R.id.price_4})
    TextView[] prices;

    /**
     * Defaults to 1, so paying without a tap orders the first product.
     */
    private int productId=1;

    public ChargeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM );
    }

    @OnClick({R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4})
    void selectProduct(View view) {
        // id counts positions from 1; tapping product_3 sets productId to 3, shows prices[2] and
        // hides the other three prices.
        int id = 1;
        for (LinearLayout product : products) {
            if (view.getId() == product.getId()) {
                product.setBackgroundResource(R.drawable.select_red_border);
                productId=id;
                prices[id-1].setVisibility(View.VISIBLE);
            } else {
                product.setBackgroundResource(R.drawable.blue_diamon_border);
                prices[id-1].setVisibility(View.INVISIBLE);
            }
            id++;
        }
    }

    @OnClick(R.id.pay_btn)
    void doCharge() {
        // Needs an owner activity set on this dialog, because the tip string is read through
        // getOwnerActivity.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getOwnerActivity().getString(R.string.common_submit_data_tips), true);

        progressDialog.show();
        OrderService.genProductOrder(productId, "alipay", new RestRequestCallback() {
            @Override public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "生成支付訂單失敗，請稍後重試", Toast.LENGTH_LONG).show();
            }

            @Override public void onSuccess(JSONObject result) {
                // Only code 200 counts as success; any other code shows the server's desc text in
                // a toast.
                if (200 == result.getIntValue("code")) {
                    result.getJSONObject("data").getJSONObject("charge");
                } else {
                    Toast.makeText(getContext(), result.getString("desc"), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

        dismiss();

    }
}
