/*
 * Shows a dismissible card notice whose dismissal is remembered in shared preferences under a key
 * taken from its XML attributes. init reads the key, text, colours and sizes and sets visibility
 * from whether that key is already set. onFinishInflate then binds the child views and applies the
 * stored values, treating -1 as "not given". A dismiss tap writes a timestamp under the key and
 * calls the close listener.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.jewelry.R;
import com.tornerex.utils.SharedPreferencesUtil;

/**
 * A view to display one time notices that only appear once, if dismissed.
 */
public class OneTimeNotice extends CardView {

    public interface OnOneTimeNoticeCloseListener {

        void onClose();
    }

    /**
     * This is the preference key for the notice; init rejects a missing or empty value, so every
     * constructed instance has one.
     */
    private String key;

    private OnOneTimeNoticeCloseListener closeListener;

    private String text;
    private int textColor;
    private float textSize;

    @BindView(R.id.notice_text_view)
    TextView mNoticeTextView;

    private String dismissText;
    private int dismissTextColor;
    private float dismissTextSize;

    @BindView(R.id.dismiss_button)
    TextView mDismissButton;

    public OneTimeNotice(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OneTimeNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OneTimeNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.one_time_notice, this, true);

        // The values are copied into fields and the array is recycled before init returns, because
        // the bound view fields are not assigned until onFinishInflate.
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, com.tornerex.R.styleable.OneTimeNotice, defStyle, 0);

        key = typedArray.getString(3);
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must provide a key");
        }

        // Hide the notice if it has been dismissed before.
        if (!SharedPreferencesUtil.isKeyUnset(key)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        text = typedArray.getString(4);

        // isInEditMode is true in the layout editor preview, where black replaces the attribute;
        // elsewhere a missing colour reads as -1 and onFinishInflate leaves the colour alone.
        if (isInEditMode()) {
            textColor = Color.BLACK;
        } else {
            textColor = typedArray.getInteger(5, -1);
        }

        // A missing size reads as -1 and is skipped later; a given size is already in pixels, so
        // it is applied with COMPLEX_UNIT_PX to avoid scaling it again.
        textSize = typedArray.getDimensionPixelSize(6, -1);

        dismissText = typedArray.getString(0);

        if (isInEditMode()) {
            dismissTextColor = Color.BLACK;
        } else {
            dismissTextColor = typedArray.getInteger(1, -1);
        }

        dismissTextSize = typedArray.getDimensionPixelSize(2, -1);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mNoticeTextView.setText(text);

        if (textColor != -1) {
            mNoticeTextView.setTextColor(textColor);
        }

        if (textSize != -1) {
            mNoticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        mDismissButton.setText(dismissText);

        if (dismissTextColor != -1) {
            mDismissButton.setTextColor(dismissTextColor);
        }

        if (dismissTextSize != -1) {
            mDismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dismissTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to EXACTLY the size the parent offers, so an AT_MOST 1080 spec becomes
        // exactly 1080 and the card fills the available width; height keeps the parent's spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setListener(OnOneTimeNoticeCloseListener onCloseListener) {
        closeListener = onCloseListener;
    }

    public void setText(int stringResId) {
        mNoticeTextView.setText(stringResId);
    }

    public void setText(CharSequence stringText) {
        mNoticeTextView.setText(stringText);
    }

    public void setDismissText(int stringResId) {
        mDismissButton.setText(stringResId);
    }

    public void setDismissText(CharSequence stringText) {
        mDismissButton.setText(stringText);
    }

    /**
     * The binding class attaches this to the dismiss button. It records the dismissal but does not
     * change this view's visibility itself, and a listener must have been set through setListener
     * before the first tap.
     */
    @OnClick
    void onDismiss() {
        // Persist this notice has been dismissed in shared preferences.
        SharedPreferencesUtil.setKeyTimestampNow(key);
        closeListener.onClose();
    }
}
