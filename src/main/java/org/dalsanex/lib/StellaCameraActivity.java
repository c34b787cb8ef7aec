/*
 * Shows a StellaCameraView as its entire content; finishActivity gives code holding the instance a
 * public way to close it.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class StellaCameraActivity extends Activity {
	
	private View window;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(new StellaCameraView(this));
       
	}
	
	public void finishActivity() 
	{
		finish();
	}
	

}
