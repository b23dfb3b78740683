/*
 * Inflates one comment row showing the commenter's name in bold, then the comment text, then the
 * posting time reformatted for display.
 */
package com.mellatra.android.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellatra.android.R;
import com.mellatra.android.data.models.Comments;
import com.mellatra.android.utils.Utils;

public class CommentComponent {

	private Context context;
	private Comments.CommentsData.Comment comment;

	public CommentComponent(Context context,Comments.CommentsData.Comment comment) {
		this.context = context;
		this.comment = comment;
	}
	

	public LinearLayout getView() {
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.comment_component, null);
		TextView name_comment = (TextView) layout.findViewById(R.id.comment_component_name_comment);
		TextView date = (TextView) layout.findViewById(R.id.comment_component_date);
		// Both name and text pass through Html.fromHtml, so any markup inside them is rendered
		// too.
		name_comment.setText(Html.fromHtml("<b>" + comment.user_name + ": </b>" + comment.comment));
		// formatDate gives an empty string for a null date and returns the raw text when it does
		// not fit the input pattern.
		String dateText = Utils.formatDate("yyyy-MM-dd H:mm:ss", "MMMM d - h:mm:ss a", comment.date_commented);
		date.setText(dateText);

		return layout;
	}

}
