package com.mellatra.android.adapters.models;

/**
 * One page of the walkthrough: an image with its title and detail text.
 */
public class TutorialPage {
	public int imageResource;
	public String title;
	public String detail;

	public TutorialPage(int imageResource, String title, String detail) {
		this.imageResource = imageResource;
		this.title = title;
		this.detail = detail;
	}
}
