/*
 * Bottom-aligned, untitled dialog that shows a list of items on a wheel picker and reports the
 * chosen index and item when OK is tapped, while Cancel only dismisses. The wheel's selection
 * listener keeps position and selection current as the user scrolls, and the constructor seeds
 * both from defaultIndex. With a null or empty list the picker gets no data, so OK reports
 * position 0 and a null item.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.almefen.pipiyuewan.R;

import java.util.List;

public class CommonPickerDialog<T> extends Dialog {

    @BindView(R.id.num_picker)
    WheelPicker numberPicker ;

    private PickerCallback pickerCallback ;

    private T selection ;
    private int position = 0 ;

    public CommonPickerDialog(@NonNull Context context, List<T> duration, PickerCallback pickerCallback) {
        this(context,duration,0,pickerCallback);
    }

    public CommonPickerDialog(@NonNull Context context, List<T> duration, int defaultIndex, PickerCallback pickerCallback) {
        super(context);
        // Must come before setContentView, because Android rejects window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duration_picker);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);

        if(duration != null && duration.size() > 0){

            numberPicker.setData(duration);
            numberPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    CommonPickerDialog.this.position = position ;
                    selection = (T) data ;
                }
            });

            // defaultIndex must be inside the list, or duration.get throws. Seeding the fields
            // directly makes OK without any scrolling report the default: for a list [a, b, c]
            // with defaultIndex 1, OK reports (1, b).
            numberPicker.setSelectedItemPosition(defaultIndex);
            selection = duration.get(defaultIndex);
            position = defaultIndex ;
        }

        this.pickerCallback = pickerCallback ;
    }

    @OnClick(R.id.cancel_btn)
    void cancelClick(){
        dismiss();
    }

    @OnClick(R.id.ok_btn)
    void ok(){
        // With no callback, OK behaves just like Cancel.
        if(pickerCallback != null){
            pickerCallback.onConfirm(position,selection);
        }
        dismiss();
    }

    public interface PickerCallback{
        /**
         * The item arrives as Object, so the receiver casts it back to the list's element type.
         */
        void onConfirm(int position, Object duration) ;
    }
}
