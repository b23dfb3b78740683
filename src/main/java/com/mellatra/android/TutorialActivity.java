/*
 * Shows a five-page swipeable walkthrough with a dot indicator and a skip label. The label grows
 * and reads done on the last page, and shrinks back to skip when the user swipes back one page
 * from there. Tapping the label closes the screen: launched with the "settings" extra, it only
 * closes. Otherwise it records the tutorial as skipped and opens login or main, depending on the
 * stored profile flag. Analytics start and stop are reported in onStart and onStop.
 */
package com.mellatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mellatra.android.adapters.TutorialAdapter;
import com.mellatra.android.adapters.models.TutorialPage;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.ui.CircleIndicatorBuilder;

import java.util.ArrayList;

public class TutorialActivity extends Activity{
	private TutorialAdapter  tutorialAdapter;
	private ViewPager tutorialPager;
	private CircleIndicatorBuilder indicator;
    /**
     * True while the label is in its enlarged done state, so the shrink animation runs only when
     * leaving the last page, not on every visit to the second-last page.
     */
    private  boolean lastPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.tutorial_main);
        final TextView skip = (TextView)findViewById(R.id.tutorial_skip);
        skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The extra defaults to false, so a normal launch from onboarding takes the branch
				// that records the skip.
				if(getIntent().getBooleanExtra("settings",false))
                    finish();
                else {
                    PreferencesProvider.getInstance(TutorialActivity.this).putBoolean(PreferencesProvider.SKIPPED_TUTORIAL,true);
                    finish();
                    // Same default as on the splash screen: an unset profile flag leads to login.
                    boolean isProfileSkipped = PreferencesProvider.getInstance(TutorialActivity.this).getBoolean(PreferencesProvider.SKIPPED_PROFILE, true);
                    if(isProfileSkipped){
                        startActivity(new Intent(TutorialActivity.this,LoginActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }else{
                        startActivity(new Intent(TutorialActivity.this,MainActivity.class));

                    }
                }

			}
		});
        tutorialPager = (ViewPager)findViewById(R.id.tutorial_pager);
        tutorialPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 
			@Override
			public void onPageSelected(int position) {
				 // indicator is created in loadScreens, which runs after this listener is set but
				 // before any page can be selected.
				 indicator.setPage(position);
				 // With five pages, position 4 enlarges the label; position 3 shrinks it only when
				 // lastPage shows the label was enlarged.
				 if(tutorialAdapter.getCount()-1 == position){
				 lastPage = true;
					// Scales from 1.0 to 1.25 about the label's centre over 100 ms; setFillAfter
					// keeps it enlarged, and the text switches to done when the animation ends.
					Animation anim = new ScaleAnimation(1.0f,1.25f,1.0f,1.25f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					anim.setDuration(100);
					anim.setFillAfter(true);
					skip.startAnimation(anim);
					// The listener is attached right after startAnimation on the UI thread, before
					// the animation is first drawn, so onAnimationEnd is still delivered.
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							skip.setText(getString(R.string.turorial_done));
							
						}
					});
				 }else if(tutorialAdapter.getCount()-2 == position && lastPage){
                     lastPage = false;
					// Reverses the enlargement from 1.25 back to 1.0 and keeps that size,
					// restoring the skip text at the end.
					Animation anim = new ScaleAnimation(1.25f,1.0f,1.25f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					anim.setDuration(100);
					anim.setFillAfter(true);
					skip.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							skip.setText(getString(R.string.turorial_skip));
							
						}
					});
				 }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        loadScreens();
    }

    @Override
    protected void onStart() {
          super.onStart();
          ((Mellatra)getApplication()).getTracker();
          // Paired with reportActivityStop in onStop, so analytics sees a session for each time
          // the screen is visible.
          GoogleAnalytics.getInstance(this).reportActivityStart(this);
      }

     @Override
      protected void onStop() {
           super.onStop();
           ((Mellatra)getApplication()).getTracker();
           GoogleAnalytics.getInstance(this).reportActivityStop(this);
      }

    /**
     * Builds the page list, adapter and indicator, and attaches them to the pager and the dot
     * panel. It must run after the page listener is set, so swipes update the indicator.
     */
    public void loadScreens()
    {
    	ArrayList<TutorialPage> pages = new ArrayList<TutorialPage>();
		TutorialPage p1 = new TutorialPage(R.drawable.walkthrough_step1_image, getString(R.string.turorial_page1_title), getString(R.string.turorial_page1_detail));
		pages.add(p1);
		TutorialPage p2 = new TutorialPage(R.drawable.walkthrough_step2_image, getString(R.string.turorial_page2_title), getString(R.string.turorial_page2_detail));
		pages.add(p2);
		TutorialPage p3 = new TutorialPage(R.drawable.walkthrough_step3_image, getString(R.string.turorial_page3_title), getString(R.string.turorial_page3_detail));
		pages.add(p3);
		TutorialPage p4 = new TutorialPage(R.drawable.walkthrough_step4_image, getString(R.string.turorial_page4_title), getString(R.string.turorial_page4_detail));
		pages.add(p4);
		TutorialPage p5 = new TutorialPage(R.drawable.walkthrough_step5_image, getString(R.string.turorial_page5_title), getString(R.string.turorial_page5_detail));
		pages.add(p5);
		tutorialAdapter = new TutorialAdapter(this, pages);
		// The dot count comes from pages.size(), five here, so adding or removing a page keeps the
		// dots in step.
		indicator = new CircleIndicatorBuilder(this,pages.size(),R.drawable.tutorial_circle_indicator_selected, R.drawable.tutorial_circle_indicator_unselected);
		tutorialPager.setAdapter(tutorialAdapter);
        LinearLayout view = (LinearLayout)findViewById(R.id.tutorial_circlepanel);
        view.addView(indicator.getView());
        // The first page is marked by hand, because selecting the initial page through setAdapter
        // does not call onPageSelected.
        indicator.setPage(0);
       
    }


}
