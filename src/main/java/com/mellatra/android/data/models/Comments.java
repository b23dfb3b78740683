/*
 * Plain data holder for a status code and message plus a nested list of comments, each with its
 * author's id and name, the text and the comment date.
 */
package com.mellatra.android.data.models;

import java.util.ArrayList;

public class Comments {
    public int status;
    public String message;
    public CommentsData data;

    public class CommentsData {
        public ArrayList<Comment> comments;

        public class Comment{
            public int userid;
            public String comment;
            public String date_commented;
            public String user_name;
        }
    }
}
