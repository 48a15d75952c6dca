/*
 * An ImageView that sizes its own layout params to each bitmap it is given. It scales the bitmap
 * down to fit the screen width minus R.dimen.dimen_10dp on each side, and it swallows exceptions
 * thrown while drawing.
 */
package com.galsara.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsara.R;
import com.galsara.util.CommonTools;

public class MyImageView extends ImageView {
	//边距
	int marging = 0;
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		marging = context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
	}

	public MyImageView(Context context) {
		super(context);
		marging = context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
	}  

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Needs existing layout params, so the view must already have them from its parent or from
		// inflation.
		ViewGroup.LayoutParams para = getLayoutParams();
		// The context must be an Activity, or the cast throws ClassCastException.
		DisplayMetrics displaymetrics = CommonTools.getScreenInfo((Activity) getContext());
		float screenWidth = displaymetrics.widthPixels-(marging*2);//减去边距
		float btWidth = bm.getWidth();
		float btHeight = bm.getHeight();
		float zoomRate = 1;//缩放比例
		// Only shrinks, never enlarges. With a 1080 px screen and a 30 px margin, the limit is
		// 1020, so a 2040x1000 bitmap gets a rate of 0.5 and becomes 1020x500.
		if(btWidth>screenWidth){
			zoomRate = screenWidth/btWidth;
		}
		// The int cast truncates fractional pixels.
		para.width = (int)(btWidth * zoomRate);
		para.height = (int)(btHeight * zoomRate);
		Log.i("MyImageView", "para.width="+para.width+",para.height="+para.height);
		setLayoutParams(para);
		super.setImageBitmap(bm);
	}
}
