/*
 * Shows one offer that arrives as a parcelable "offer" extra. It fills in images, end date,
 * distance and detail, and loads the offer's comments in the background. Users can post comments,
 * save, share and, for type 2 offers, redeem. Save, share and redeem each also send a stats call
 * whose response is ignored. onCreate must run initVariables before initView, because initView
 * reads offerWithBrand. initView must run before getComments, because the refresh icon has to
 * exist before its animation starts. The spinning, unclickable refresh icon marks a running
 * comment load or post.
 */
package com.mellatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mellatra.android.data.OffersDataProvider;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.Comments;
import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.ui.CommentComponent;
import com.mellatra.android.ui.dialogs.RedeemDialog;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DetailsActivity extends ActionBarActivity{

	private EditText userComment;
	
	private OfferWithBrand offerWithBrand;
	private LinearLayout comments_count_layout;
	private TextView comments_count;
	private ImageView refresh_comments;
	private LinearLayout commentsLayout;
	
	/**
	 * Read from preferences, and 0 when no UID is stored. It is sent as a string with every
	 * comment and stats request.
	 */
	private int uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.details_main);
		
		initVariables();
		initView();
		getComments();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    
	    ((Mellatra) getApplication()).getTracker();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	private void initVariables(){
		Intent detailIntent = getIntent();
		// The user id defaults to 0 when no UID has been saved.
		uid = PreferencesProvider.getInstance(this).getInt(PreferencesProvider.UID, 0);
		
		offerWithBrand = detailIntent.getParcelableExtra("offer");
	}
	
	private void initView(){
		ImageView brandImage = (ImageView) findViewById(R.id.details_brand_image);
		final ImageView offerImage = (ImageView) findViewById(R.id.details_offer_image);
		TextView date_end = (TextView) findViewById(R.id.details_date_end);
		TextView available_at = (TextView) findViewById(R.id.details_available_at);
		TextView detail = (TextView) findViewById(R.id.details_detail);
		Button save = (Button) findViewById(R.id.details_save);
		Button share = (Button) findViewById(R.id.details_share);
		Button redeem = (Button) findViewById(R.id.details_redeem);
		comments_count_layout = (LinearLayout) findViewById(R.id.details_comment_layout);
		comments_count = (TextView) findViewById(R.id.details_comments_count);
		refresh_comments = (ImageView) findViewById(R.id.details_refresh_comments);
		
		refresh_comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getComments();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOffer();
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareOffer();
			}
		});
		
		// Redeem stays hidden unless type_id is 2, so redeemOffer is only reachable for those
		// offers.
		if(offerWithBrand.type_id == 2){
			redeem.setVisibility(View.VISIBLE);
			redeem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					redeemOffer();
				}
			});
		}
		
		commentsLayout = (LinearLayout) findViewById(R.id.details_comments);
		
		userComment = (EditText) findViewById(R.id.details_usercomment);
		
		final ImageLoader imageLoader = ImageLoader.getInstance();
		
		imageLoader.displayImage(offerWithBrand.image_logo_url, brandImage);
		
		// post runs the block after the view has been laid out, so EXACTLY_STRETCHED can scale to
		// the view's real size. RGB_565 stores 2 bytes per pixel instead of 4, which halves the
		// bitmap's memory.
		offerImage.post(new Runnable() {
			
			@Override
			public void run() {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.build();
				imageLoader.displayImage(offerWithBrand.image_url, offerImage, options);
			}
		});
		
		// Reparses date_end from the "yyyy-MM-dd H:mm" pattern and shows it as month name plus
		// day, without year or time.
		String dateText = "Ends: "+Utils.formatDate("yyyy-MM-dd H:mm", "MMMM d", offerWithBrand.date_end);
		date_end.setText(dateText);
		
		available_at.setText("Available at: "+offerWithBrand.available_at+" ("+Utils.getTextDistance(offerWithBrand.distance)+")");
		
		detail.setText(offerWithBrand.detail);
		
		// Returns true only when a non-blank comment is posted. In every other case the keyboard's
		// own Done handling goes ahead.
		userComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Blank input such as "   " is rejected by the trim check, but the untrimmed
					// text is what gets posted.
					if(userComment.getText().toString().trim().length() > 0){
						postComment(userComment.getText().toString());
						handled = true;
					}else{
						UiUtils.displayToast(DetailsActivity.this, getString(R.string.details_entercommentfirst), Toast.LENGTH_SHORT);
					}
				}
				return handled;
			}
		});
		
		Button post = (Button) findViewById(R.id.details_postcomment);
		
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userComment.getText().toString().trim().length() > 0){
					postComment(userComment.getText().toString());
				}else{
					UiUtils.displayToast(DetailsActivity.this, getString(R.string.details_entercommentfirst), Toast.LENGTH_SHORT);
				}
			}
		});
		
		getSupportActionBar().setTitle(offerWithBrand.name);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The request uses offer_id, while the stats calls use id. On a connectivity or data error the
	 * task returns null. Only a non-empty list replaces the shown comments, so a failed or empty
	 * result leaves the previous list and count in place. The animation is stopped in every case.
	 */
	private void getComments(){
		startRefreshAnimation();
		new AsyncTask<Void, Void, Comments>() {

			@Override
			protected Comments doInBackground(Void... params) {
				Comments comments = null;
				try {
					comments = OffersDataProvider.getOfferComments(DetailsActivity.this, String.valueOf(uid), String.valueOf(offerWithBrand.offer_id));
				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}
				return comments;
			}
			
			@Override
			protected void onPostExecute(Comments result) {
				if(result != null && result.data != null && result.data.comments != null && result.data.comments.size() > 0){
					displayComments(result.data.comments);
				}
				stopRefreshAnimation();
			}
		}.execute();
	}
	
	/**
	 * Clears the field and hides the keyboard before the request starts. If the result is null or
	 * has no comments, the original text is put back so the user can try again. A user who is not
	 * logged in only gets a toast.
	 */
	private void postComment(final String comment){
		if(isLoggedIn()){
			startRefreshAnimation();
			userComment.setText("");
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			new AsyncTask<Void, Void, Comments>() {
	
				@Override
				protected Comments doInBackground(Void... params) {
					Comments comments = null;
					try {
						comments = OffersDataProvider.commentOffer(DetailsActivity.this, String.valueOf(uid), String.valueOf(offerWithBrand.offer_id), comment);
					} catch (ConnectivityException e) {
						e.printStackTrace();
					} catch (DataException e) {
						e.printStackTrace();
					}
					return comments;
				}
				
				@Override
				protected void onPostExecute(Comments result) {
					// The server's reply carries the full comment list, so a successful post
					// redraws every comment rather than appending one.
					if(result != null && result.data != null && result.data.comments != null && result.data.comments.size() > 0){
						displayComments(result.data.comments);
					}else{
						userComment.setText(comment);
					}
					stopRefreshAnimation();
				}
			}.execute();
		}else{
			UiUtils.displayToast(this, getString(R.string.details_loginfirst), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Existing views are removed first, so repeated refreshes never duplicate entries. The count
	 * shows the list size: for 3 comments it reads "3".
	 */
	private void displayComments(ArrayList<Comments.CommentsData.Comment> comments){
		commentsLayout.removeAllViews();
		comments_count_layout.setVisibility(View.VISIBLE);
		comments_count.setText(comments.size() + "");
		for(Comments.CommentsData.Comment comment : comments){
			CommentComponent component = new CommentComponent(this, comment);
			commentsLayout.addView(component.getView());
		}
	}
	
	/**
	 * The local save and its toast happen before the stats call. isSaved blocks a second save, so
	 * one offer is reported at most once per local save state. Stats errors are swallowed and the
	 * response is discarded.
	 */
	private void saveOffer(){
		if(isLoggedIn()){
			if(!offerWithBrand.isSaved(this)){
				UiUtils.displayToast(this, getString(R.string.details_offersaved), Toast.LENGTH_SHORT);
				offerWithBrand.save(this);
				
				new AsyncTask<Void, Void, DefaultResponse>() {
	
					@Override
					protected DefaultResponse doInBackground(Void... params) {
						DefaultResponse response = null;
						try {
							response = OffersDataProvider.offerStats(DetailsActivity.this, 
									String.valueOf(uid), 
									String.valueOf(offerWithBrand.id), 
									OffersDataProvider.ACTION_SAVE);
						} catch (ConnectivityException | DataException e) { }
						return response;
					}
				}.execute();
			}else{
				UiUtils.displayToast(this, getString(R.string.details_offeralreadysaved), Toast.LENGTH_SHORT);
			}
		}else{
			UiUtils.displayToast(this, getString(R.string.details_loginfirst), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * No login check is made here, so the stats call can go out with uid 0. Its errors are
	 * swallowed as well.
	 */
	private void shareOffer(){
		String subject = getString(R.string.share_offer_subject, offerWithBrand.name);
		// The share body includes the offer title and the image URL as format arguments.
		String body = getString(R.string.share_offer_body, offerWithBrand.title, offerWithBrand.image_url);
		Utils.shareIntent(this, subject, body);
		
		new AsyncTask<Void, Void, DefaultResponse>() {

			@Override
			protected DefaultResponse doInBackground(Void... params) {
				DefaultResponse response = null;
				try {
					response = OffersDataProvider.offerStats(DetailsActivity.this, 
							String.valueOf(uid), 
							String.valueOf(offerWithBrand.id), 
							OffersDataProvider.ACTION_SHARE);
				} catch (ConnectivityException | DataException e) { }
				return response;
			}
		}.execute();
	}
	
	/**
	 * A null or empty barcode shows a toast instead of the dialog. The redeem stat is sent only
	 * after the dialog has been shown.
	 */
	private void redeemOffer(){
		if(isLoggedIn()){
			if(offerWithBrand.barcode != null && !offerWithBrand.barcode.equals("")){
				RedeemDialog dialog = new RedeemDialog(this, offerWithBrand.barcode);
				dialog.show();
				
				new AsyncTask<Void, Void, DefaultResponse>() {
					
					@Override
					protected DefaultResponse doInBackground(Void... params) {
						DefaultResponse response = null;
						try {
							response = OffersDataProvider.offerStats(DetailsActivity.this, 
									String.valueOf(uid), 
									String.valueOf(offerWithBrand.id), 
									OffersDataProvider.ACTION_REDEEM);
						} catch (ConnectivityException | DataException e) { }
						return response;
					}
				}.execute();
				
			}else{
				UiUtils.displayToast(this, getString(R.string.details_nobarcode), Toast.LENGTH_SHORT);
			}
		}else{
			UiUtils.displayToast(this, getString(R.string.details_loginfirst), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * SKIPPED_PROFILE defaults to true, so a missing preference counts as not logged in.
	 */
	private boolean isLoggedIn(){
		return !PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.SKIPPED_PROFILE, true);
	}
	
	private void startRefreshAnimation(){
		// One full turn about the view's centre every 1500 ms, repeated until clearAnimation.
		Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		refresh_comments.startAnimation(rotateAnimation);
		// Making the icon unclickable stops a second load from being started while this one is
		// running.
		refresh_comments.setClickable(false);
	}
	
	/**
	 * Restores the icon to a still, clickable state. Both comment tasks call this in onPostExecute
	 * on every path.
	 */
	private void stopRefreshAnimation(){
		refresh_comments.clearAnimation();
		refresh_comments.setClickable(true);
	}
}
