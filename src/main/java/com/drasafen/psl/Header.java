/*
 * Inflates the header layout into itself, listens to the home and category buttons, and on click
 * starts the matching screen from the activity given to setActivity. setActivity must run before
 * any click, since onClick uses that activity; check 0 hides the category button and realigns
 * home.
 */
package com.drasafen.psl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Header extends LinearLayout implements
View.OnClickListener {
	Activity activity;
	ImageButton btnHome, btnCat;
	int check;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.homeBtn:
			Intent i = new Intent(Intent.ACTION_VIEW, null, activity,
					HomeActivity.class);
			activity.startActivity(i);
			break;
		case R.id.cattBtn:
			Intent it = new Intent(Intent.ACTION_VIEW, null, activity,
					SelectCategoryActivity.class);
			activity.startActivity(it);
			break;
		default:
			break;
		}
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Attaching to this (true) makes the header layout this view's own children, so initUI can
		// find both buttons with findViewById.
		inflater.inflate(R.layout.header, this, true);
		initUI();
	}

	private void initUI() {
		btnHome = (ImageButton) findViewById(R.id.homeBtn);
		btnCat = (ImageButton) findViewById(R.id.cattBtn);
		btnHome.setOnClickListener(this);
		btnCat.setOnClickListener(this);
	}

	public void setActivity(Activity activity, int check) {
		this.activity = activity;
		this.check = check;
		if (this.check == 0) {
			this.btnCat.setVisibility(GONE);
			// The cast succeeds only when the home button sits in a RelativeLayout; setting the
			// params back applies the new margins.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.btnHome
					.getLayoutParams();
			rl.alignWithParent = true;
			rl.setMargins(0, 5, 2, 10);
			this.btnHome.setLayoutParams(rl);
		}
	}
}
