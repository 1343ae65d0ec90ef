// Stand-in for PickerView's OptionsPickerView (com.bigkoo.pickerview): a bottom dialog of linked option wheels that calls back the selected indexes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

/**
 * A title bar (cancel, title, confirm) over one wheel per option level. The second wheel shows
 * the second-level list of the row chosen on the first. Confirm calls
 * {@link OnOptionsSelectListener#onOptionsSelect} with the chosen indexes (0 for a level that
 * has no wheel) and closes the dialog; cancel only closes it.
 */
public class OptionsPickerView {

    /** Receives the chosen index of each level and the confirm view. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /** Collects the title, colours and sizes of the picker. */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int cancelColor = 0xFF969696;
        private int submitColor = 0xFF2D2D2D;
        private int titleColor = 0xFF3C3C3C;
        private int buttonSize = 15;
        private int titleSize = 16;
        private int contentSize = 15;
        private int titleBackgroundRes;
        private WheelView.DividerType dividerType;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Title text. */
        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** Cancel button text colour. */
        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** Confirm button text colour. */
        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        /** Title text colour. */
        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        /** Cancel and confirm text size, sp. */
        public Builder setSubCalSize(int sp) {
            buttonSize = sp;
            return this;
        }

        /** Option text size, sp. */
        public Builder setContentTextSize(int sp) {
            contentSize = sp;
            return this;
        }

        /** Title text size, sp. */
        public Builder setTitleSize(int sp) {
            titleSize = sp;
            return this;
        }

        /** Title bar background, a colour resource. */
        public Builder setTitleBgColor(int colorRes) {
            titleBackgroundRes = colorRes;
            return this;
        }

        public Builder setDividerType(WheelView.DividerType type) {
            dividerType = type;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Dialog dialog;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<List<String>> options2;

    private OptionsPickerView(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.titleBackgroundRes != 0) {
            bar.setBackgroundColor(ContextCompat.getColor(context, builder.titleBackgroundRes));
        }
        TextView cancel = text(context, "取消", builder.cancelColor, builder.buttonSize);
        TextView title = text(context, builder.title, builder.titleColor, builder.titleSize);
        final TextView submit = text(context, "确定", builder.submitColor, builder.buttonSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        wheel1 = wheel(context, builder);
        wheel2 = wheel(context, builder);
        wheel2.setVisibility(View.GONE);
        wheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (options2 != null) {
                    wheel2.setItems(options2.get(index));
                }
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    // The third index is always 0 in this stub because it builds no third wheel,
                    // whereas the PickerView library can show a third linked level and reports
                    // that wheel's selected index in this argument.
                    builder.listener.onOptionsSelect(wheel1.getCurrentItem(),
                            options2 == null ? 0 : wheel2.getCurrentItem(), 0, submit);
                }
            }
        });
    }

    private static TextView text(Context context, String text, int color, int sp) {
        TextView view = new TextView(context);
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private static WheelView wheel(Context context, Builder builder) {
        WheelView wheel = new WheelView(context, null);
        wheel.setTextSize(builder.contentSize);
        wheel.setDividerType(builder.dividerType);
        return wheel;
    }

    /** One level of options. */
    public void setPicker(List<String> options1) {
        setPicker(options1, null);
    }

    /** Two levels: options2.get(i) holds the second-level options of options1.get(i). */
    public void setPicker(List<String> options1, List<List<String>> options2) {
        this.options2 = options2;
        wheel1.setItems(options1);
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        if (options2 != null && !options2.isEmpty()) {
            wheel2.setItems(options2.get(0));
        }
    }

    /** Shows the picker. */
    public void show() {
        dialog.show();
    }
}
