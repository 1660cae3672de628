/*
 * Passes the chosen figure through a static field rather than through the Intent, and closes the
 * launcher once MainActivity has been started.
 */
package com.cyvano.apps.dance.ganesha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: shows the three figures. Tapping one stores its index (the view's tag, 0, 1 or 2)
 * in mPagerIndex, which MainActivity reads as its selectedganesha, and opens MainActivity.
 */
public class FirstPage extends Activity {
	static int mPagerIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page);
	}

	public void figure_click(View v) {
		// A missing tag throws NullPointerException, and a tag that is not a number throws
		// NumberFormatException.
		mPagerIndex = Integer.parseInt(v.getTag().toString());
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}
}
