/*
 * A horizontal bar inflated from a layout, with a left and a right action slot and a center area.
 * Each slot is a clickable button paired with an image and a text view; the setters choose whether
 * the icon or the text shows and attach the click listener to the button. The center shows a
 * single title, an image, or one or both of two title parts, and each setter hides the views it
 * competes with. Views are found once when the bar is built, and the getters hand them out.
 */
package com.gardenix.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.R;

public class TitleBar extends LinearLayout {

	private ImageView app_titlebar_left_images;
	private TextView app_titlebar_left_text;
	private Button app_titlebar_left_button;
	
	private ImageView app_titlebar_right_images;
	private TextView app_titlebar_right_text;
	private Button app_titlebar_right_button;

	private TextView app_titlebar_title;
	private ImageView app_titlebar_images;
	private TextView app_titlebar_title2_1;
	private TextView app_titlebar_title2_2;

	/**
	 * Root of the inflated layout; every child view is looked up inside it.
	 */
	private View view;

	/**
	 * Code-built bar; delegates with no attributes.
	 */
	public TitleBar(Context context) {
		this(context, null);
	}

	/**
	 * Used when the bar is declared in XML; attrs go to LinearLayout, and init then builds the
	 * content.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With a null root, the layout root's XML layout attributes are dropped, and addView below
		// gives it this LinearLayout's default parameters instead.
		view = LayoutInflater.from(context).inflate(R.layout.title_bar, null);
		//left
		app_titlebar_left_images = (ImageView) view
				.findViewById(R.id.app_titlebar_left_images);
		app_titlebar_left_text = (TextView) view
				.findViewById(R.id.app_titlebar_left_text);
		app_titlebar_left_button = (Button) view
				.findViewById(R.id.app_titlebar_left_button);
		//right
		app_titlebar_right_images = (ImageView) view
				.findViewById(R.id.app_titlebar_right_images);
		app_titlebar_right_text = (TextView) view
				.findViewById(R.id.app_titlebar_right_text);
		app_titlebar_right_button = (Button) view
				.findViewById(R.id.app_titlebar_right_button);
		//other
		app_titlebar_title = (TextView) view
				.findViewById(R.id.app_titlebar_title);
		app_titlebar_images = (ImageView) view
				.findViewById(R.id.app_titlebar_images);
		app_titlebar_title2_1 = (TextView) view
				.findViewById(R.id.app_titlebar_title2_1);
		app_titlebar_title2_2 = (TextView) view
				.findViewById(R.id.app_titlebar_title2_2);
		// Adding the inflated root makes it the bar's only child.
		addView(view);
	}
	
	/**
	 * init already fills every field, so the lookup here runs again only when the first one found
	 * nothing, and then yields null once more; the other getters follow the same pattern.
	 */
	public ImageView getAppTitleBarLeftImages() {
		if (this.app_titlebar_left_images == null && view != null) {
			this.app_titlebar_left_images = (ImageView) view
					.findViewById(R.id.app_titlebar_left_images);
		}
		return app_titlebar_left_images;
	}
	
	public TextView getAppTitleBarLeftText() {
		if (this.app_titlebar_left_text == null && view != null) {
			this.app_titlebar_left_text = (TextView) view
					.findViewById(R.id.app_titlebar_left_text);
		}
		return app_titlebar_left_text;
	}
	
	public Button getAppTitleBarLeftButton() {
		if (this.app_titlebar_left_button == null && view != null) {
			this.app_titlebar_left_button = (Button) view
					.findViewById(R.id.app_titlebar_left_button);
		}
		return app_titlebar_left_button;
	}
	
	public ImageView getAppTitleBarRightImages() {
		if (this.app_titlebar_right_images == null && view != null) {
			this.app_titlebar_right_images = (ImageView) view
					.findViewById(R.id.app_titlebar_right_images);
		}
		return app_titlebar_right_images;
	}
	
	public TextView getAppTitleBarRightText() {
		if (this.app_titlebar_right_text == null && view != null) {
			this.app_titlebar_right_text = (TextView) view
					.findViewById(R.id.app_titlebar_right_text);
		}
		return app_titlebar_right_text;
	}
	
	public Button getAppTitleBarRightButton() {
		if (this.app_titlebar_right_button == null && view != null) {
			this.app_titlebar_right_button = (Button) view
					.findViewById(R.id.app_titlebar_right_button);
		}
		return app_titlebar_right_button;
	}
	
	public TextView getAppTitleBarTitle() {
		if (this.app_titlebar_title == null && view != null) {
			this.app_titlebar_title = (TextView) view
					.findViewById(R.id.app_titlebar_title);
		}
		return app_titlebar_title;
	}

	public ImageView getAppTitleBarImages() {
		if (this.app_titlebar_images == null && view != null) {
			this.app_titlebar_images = (ImageView) view
					.findViewById(R.id.app_titlebar_images);
		}
		return app_titlebar_images;
	}

	public TextView getAppTitleBarTitle2_1() {
		if (this.app_titlebar_title2_1 == null && view != null) {
			this.app_titlebar_title2_1 = (TextView) view
					.findViewById(R.id.app_titlebar_title2_1);
		}
		return app_titlebar_title2_1;
	}

	public TextView getAppTitleBarTitle2_2() {
		if (this.app_titlebar_title2_2 == null && view != null) {
			this.app_titlebar_title2_2 = (TextView) view
					.findViewById(R.id.app_titlebar_title2_2);
		}
		return app_titlebar_title2_2;
	}
	
	/**
	 * Switches the center to the single title; the image and both title parts are hidden first.
	 */
	public void setAppTitleBarTitle(CharSequence title) {
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_1().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_2().setVisibility(View.GONE);
		this.getAppTitleBarTitle().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle().setText(title);
	}
	
	/**
	 * Same as the text version, but takes a string resource id.
	 */
	public void setAppTitleBarTitle(int resId) {
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_1().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_2().setVisibility(View.GONE);
		this.getAppTitleBarTitle().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle().setText(resId);
	}
	
	/**
	 * Shows an image in place of any center title.
	 */
	public void setAppTitleBarImages(int resId) {
		this.getAppTitleBarTitle2_1().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_2().setVisibility(View.GONE);
		this.getAppTitleBarTitle().setVisibility(View.GONE);
		this.getAppTitleBarImages().setVisibility(View.VISIBLE);
		this.getAppTitleBarImages().setImageResource(resId);
	}
	
	/**
	 * Hides the single title and the image but leaves title2_2 untouched, so the two parts can
	 * show side by side once both are set.
	 */
	public void setAppTitleBarTitle2_1(CharSequence title) {
		this.getAppTitleBarTitle().setVisibility(View.GONE);
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_1().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle2_1().setText(title);

	}

	public void setAppTitleBarTitle2_1(int resId) {
		this.getAppTitleBarTitle().setVisibility(View.GONE);
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_1().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle2_1().setText(resId);
	}
	
	/**
	 * Mirrors setAppTitleBarTitle2_1 for the second part, leaving title2_1 as it was.
	 */
	public void setAppTitleBarTitle2_2(CharSequence title) {
		this.getAppTitleBarTitle().setVisibility(View.GONE);
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_2().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle2_2().setText(title);
	}

	public void setAppTitleBarTitle2_2(int resId) {
		this.getAppTitleBarTitle().setVisibility(View.GONE);
		this.getAppTitleBarImages().setVisibility(View.GONE);
		this.getAppTitleBarTitle2_2().setVisibility(View.VISIBLE);
		this.getAppTitleBarTitle2_2().setText(resId);
	}
	
	/**
	 * Icon mode: the image shows and the text hides, while the button, which gets the listener,
	 * stays visible to take the taps.
	 */
	public void setAppTitleBarLeftButton(int resId, OnClickListener l) {
		this.getAppTitleBarLeftImages().setVisibility(View.VISIBLE);
		this.getAppTitleBarLeftText().setVisibility(View.GONE);
		this.getAppTitleBarLeftButton().setVisibility(View.VISIBLE);
		this.getAppTitleBarLeftImages().setImageResource(resId);
		this.getAppTitleBarLeftButton().setOnClickListener(l);
	}
	
	/**
	 * Passes an empty color so the text keeps the color it already has.
	 */
	public void setAppTitleBarLeftButton(String text, OnClickListener l) {
		this.setAppTitleBarLeftButton(text, "", l);
	}
	
	/**
	 * Text mode. The color is parsed with Color.parseColor, in a form such as "#33b1e1", and a
	 * string it cannot parse throws IllegalArgumentException; a null or empty color leaves the
	 * current color.
	 */
	public void setAppTitleBarLeftButton(String text, String color, OnClickListener l) {
		this.getAppTitleBarLeftImages().setVisibility(View.GONE);
		this.getAppTitleBarLeftText().setVisibility(View.VISIBLE);
		this.getAppTitleBarLeftButton().setVisibility(View.VISIBLE);
		this.getAppTitleBarLeftText().setText(text);
		if(!TextUtils.isEmpty(color)){
			this.getAppTitleBarLeftText().setTextColor(Color.parseColor(color));
		}
		this.getAppTitleBarLeftButton().setOnClickListener(l);
	}
	
	/**
	 * Right-side twin of the left icon button.
	 */
	public void setAppTitleBarRightButton(int resId, OnClickListener l) {
		this.getAppTitleBarRightImages().setVisibility(View.VISIBLE);
		this.getAppTitleBarRightText().setVisibility(View.GONE);
		this.getAppTitleBarRightButton().setVisibility(View.VISIBLE);
		this.getAppTitleBarRightImages().setImageResource(resId);
		this.getAppTitleBarRightButton().setOnClickListener(l);
	}
	
	/**
	 * Right-side twin; the empty color keeps the current text color.
	 */
	public void setAppTitleBarRightButton(String text, OnClickListener l) {
		this.setAppTitleBarRightButton(text, "", l);
	}
	
	/**
	 * Same rules as the left text variant, applied to the right slot.
	 */
	public void setAppTitleBarRightButton(String text, String color, OnClickListener l) {
		this.getAppTitleBarRightImages().setVisibility(View.GONE);
		this.getAppTitleBarRightText().setVisibility(View.VISIBLE);
		this.getAppTitleBarRightButton().setVisibility(View.VISIBLE);
		this.getAppTitleBarRightText().setText(text);
		if(!TextUtils.isEmpty(color)){
			this.getAppTitleBarRightText().setTextColor(Color.parseColor(color));
		}
		this.getAppTitleBarRightButton().setOnClickListener(l);
	}
	
	/**
	 * Expects a View visibility constant such as VISIBLE or GONE. Only the image and the button
	 * change, so a label set by a text variant keeps its own visibility.
	 */
	public void setAppTitleBarRightButtonVisible(int visible){
		this.getAppTitleBarRightImages().setVisibility(visible);
		this.getAppTitleBarRightButton().setVisibility(visible);
	}
}
