/*
 * Builds a horizontal row of dot images, one per page, and marks the current page by giving its
 * dot the selected drawable. getView creates the dots and selects page 0, and setPage reuses the
 * same array afterwards.
 */
package com.mellatra.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CircleIndicatorBuilder {

	Context context;
	int pageCount;
	/**
	 * Stays null until getView runs with more than one page, and while it is null setPage does
	 * nothing.
	 */
	ImageView circles[];
	int circle_indicator_selected_resourceId, circle_indicator_unselected_resourceId;
	public CircleIndicatorBuilder(Context context, int pageCount, int circle_indicator_selected_resourceId, int circle_indicator_unselected_resourceId) {
		this.context = context;
		this.pageCount = pageCount;
		this.circle_indicator_selected_resourceId = circle_indicator_selected_resourceId;
		this.circle_indicator_unselected_resourceId = circle_indicator_unselected_resourceId;
	}
	
	public View getView(){
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		
		// With zero or one page the row is returned empty and no dots are created.
		if(pageCount>1){
			circles = new ImageView[pageCount];
			for(int i=0;i<pageCount;i++){
				circles[i] = new ImageView(context);
				circles[i].setPadding(7, 7, 7, 7);
				circles[i].setImageResource(circle_indicator_unselected_resourceId);
				view.addView(circles[i]);
			}
		}
		setPage(0);
		return view;
	}

	public void setPage(int page){
		if(circles!=null){
			// Every dot is reset first so that exactly one stays selected, and page must lie in
			// 0..pageCount-1 or the array index throws.
			for(int i=0;i<pageCount;i++){
				circles[i].setImageResource(circle_indicator_unselected_resourceId);
			}
			circles[page].setImageResource(circle_indicator_selected_resourceId);
		}
	}

}
