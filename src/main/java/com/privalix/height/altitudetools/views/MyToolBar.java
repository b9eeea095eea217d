/*
 * Adds its own back button and centred title to a toolbar as child views. Screens set the title
 * and, by giving the button an icon, show it and attach a click action.
 */
package com.privalix.height.altitudetools.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.privalix.height.altitudetools.R;

/**
 * Toolbar with a centred title and a left button that stays hidden until it gets an icon.
 */
public class MyToolBar extends Toolbar {
    private TextView mTitleText;
    private Button mLeftButton;

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftButton = new Button(context);
        mLeftButton.setText(R.string.back);
        // Stays hidden until setLeftButtonIcon, so a toolbar given no icon shows no back button
        // and text searches over visible views skip it.
        mLeftButton.setVisibility(GONE);
        addView(mLeftButton, new LayoutParams(Gravity.START));
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setTextSize(20);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    public void setLeftButtonIcon(int icon) {
        // Puts the icon to the left of the button's text.
        mLeftButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        mLeftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }
}
