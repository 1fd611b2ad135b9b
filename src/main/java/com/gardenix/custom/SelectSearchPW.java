/*
 * A popup offering two choices, course and organization, that reports either tap to the caller's
 * click listener and closes when a release lands in its upper area.
 */
package com.gardenix.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.R;

public class SelectSearchPW extends PopupWindow {

	private View mainview;
	private TextView course_tv;
	private TextView organization_tv;
	
	public SelectSearchPW(Activity context,View.OnClickListener itemsOnClick){
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.search_dialog, null);

		course_tv = (TextView) mainview.findViewById(R.id.course_tv);
		organization_tv = (TextView) mainview.findViewById(R.id.organization_tv);

		// Both items share one listener, so the listener must tell them apart by view id.
		course_tv.setOnClickListener(itemsOnClick);
		organization_tv.setOnClickListener(itemsOnClick);

		setContentView(mainview);
	
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		// 点击弹出框上方区域时关闭
		mainview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// y is measured from the top of mainview. With search_layout 200 pixels high, a
				// release at y 150 closes the popup and one at 250 does not. Returning true
				// consumes every touch that reaches mainview.
				int height = mainview.findViewById(R.id.search_layout).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
