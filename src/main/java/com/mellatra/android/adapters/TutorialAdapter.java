/*
 * Supplies a ViewPager with one inflated page per TutorialPage, filling its image, title and
 * detail from the list given at construction. The page view is itself the key the pager tracks:
 * instantiateItem adds it to the container and returns it, destroyItem removes that same view, and
 * isViewFromObject compares by identity.
 */
package com.mellatra.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.android.R;
import com.mellatra.android.adapters.models.TutorialPage;

import java.util.ArrayList;

/**
 * Pager of the walkthrough, one page per TutorialPage with its image, title and detail.
 */
public class TutorialAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<TutorialPage> pages;

	public TutorialAdapter(Context context, ArrayList<TutorialPage> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TutorialPage page = pages.get(position);

		// Inflated with no parent because instantiateItem attaches it to the container itself just
		// below.
		View v = View.inflate(context, R.layout.tutorial_page, null);
		((ImageView) v.findViewById(R.id.tutorial_page_image)).setImageResource(page.imageResource);
		((TextView) v.findViewById(R.id.tutorial_page_title)).setText(page.title);
		((TextView) v.findViewById(R.id.tutorial_page_detail)).setText(page.detail);

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem hands back the page view as its key.
		return view == object;
	}
}
