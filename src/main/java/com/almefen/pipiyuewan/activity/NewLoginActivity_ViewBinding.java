/*
 * Connects NewLoginActivity's fields and click handlers to its layout. The constructor finds each
 * view by id, stores it on the activity, and puts debouncing click listeners on the code and login
 * buttons that call doGetCode and doLogin. unbind undoes all of this and may run only once.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class NewLoginActivity_ViewBinding implements Unbinder {
    private NewLoginActivity target;

    /**
     * These keep the two views that carry click listeners, so unbind can remove them.
     */
    private View view2131296543;
    private View view2131296852;

    @UiThread
    public NewLoginActivity_ViewBinding(NewLoginActivity target) {
        // Uses the window's decor view as the search root, so any id in the activity's content can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the
        // view has another type.
        target.accountText = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountText'", EditText.class);
        target.codeText = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'codeText'", EditText.class);
        // get_code is both a field and a click target, so it is looked up once, cast for the
        // field, and the same View gets the listener.
        view = Utils.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'doGetCode'");
        target.getCode = Utils.castView(view, R.id.get_code, "field 'getCode'", TextView.class);
        view2131296543 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doGetCode();
            }
        });
        target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
        view = Utils.findRequiredView(source, R.id.login_btn, "method 'doLogin'");
        view2131296852 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewLoginActivity target = this.target;
        // A second call throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.accountText = null;
        target.codeText = null;
        target.getCode = null;
        target.privacy = null;

        // Removing the listeners drops their hold on target, so these views no longer call into
        // the activity.
        view2131296543.setOnClickListener(null);
        view2131296543 = null;
        view2131296852.setOnClickListener(null);
        view2131296852 = null;
    }
}
