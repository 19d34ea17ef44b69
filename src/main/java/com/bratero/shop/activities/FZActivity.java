package com.bratero.shop.activities;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.manager.FZActivityManager;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZButtonRectangle;

/**
 * FZActivity
 * 
 * Main Activity used by our SDK
 * It loads the resources based on the {@link com.bratero.shop.manager.FZResourceManager}
 * 
 */
public abstract class FZActivity extends Activity{

	public static final int REQUEST_CODE = 666;
	public static final int RESULT_FINISH = 666;
	
	protected FZResourceManager _resManager;
	
	protected FZResourceManager getResourceManager() {
		return _resManager;
	}

	/**
	 * Get a String from a resource ID name
	 * 
	 * @param name	the name of the string in the resource folder
	 */
	protected String getString(String name){
		return super.getString(this.getStringId(name));
	}
	
	/**
	 * Get a String Id from a resource name
	 * 
	 * @param resName	the name of the string in the resource folder
	 * 
	 * @return the id of the string in the available resources
	 */
	protected int getStringId(String resName){
		return FZTools.getStringId(resName);
	}
	
	/**
	 * Get an Id from a resource ID name
	 * 
	 * @param resName	the name of an id in the resource folder
	 * 
	 * @return the id of a ressource
	 */
	protected int getId(String resName){
		return FZTools.getId(resName);
	}
	
	/**
	 * Get an Layout from a resource ID name
	 * 
	 * @param resName	the name of a layout in the resource folder
	 * 
	 * @return the id of a layout
	 */
	protected int getLayout(String resName){
		return FZTools.getLayout(resName);
	}
	
	/**
	 * Get a drawable from its name
	 * 
	 * @param resName the name of a drawable to use
	 */
	protected int getDrawable(String resName){
		return FZTools.getDrawable(resName);
	}
	
	/**
	 * Get the view from the id
	 * 
	 * @param id	the id of the view
	 */
	protected View findViewById(String id){
		return super.findViewById(this.getId(id));
	}
	
	/**
	 * Initialize the Activity and start the ResourceManager of the SDK
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window title bar must be removed before any content view is set, so subclasses
		// should call super.onCreate before their own setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this._resManager = FZResourceManager.getInstance();
	}
	
	/**
	 * Load the layout based on a resource name
	 * @param layoutResID the name of the layout to load in the resource folder
	 */
	protected void setContentView(String layoutResID){
		// The layout is looked up by name in the host application's package.
		int res = FZTools.getResourceIdByName(BrateroShop.getAppPackageName(), "layout", layoutResID);
		super.setContentView(res);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FZTools.setLogo(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the resumed activity is registered; onPause clears it, so between activities the
		// current activity is null.
		FZActivityManager.setCurrentActivity(this);
	} 
	
	@Override
	protected void onPause() { 
		super.onPause();
		FZActivityManager.setCurrentActivity(null);
	} 
	
	/**
	 * Set the title of the actionBar
	 * @param title the title to apply to the acitonBar
	 */
	@Override
	public void setTitle(CharSequence title) {

		// The native title bar is removed, so the title is also written into the layout's own
		// fz_window_title view when present.
		this.setViewText(this.getId("fz_window_title"), title.toString());
		
		super.setTitle(title);
	}

	private void setViewText(int resId, String text) {
		View v = this.findViewById(resId);
		if(v != null && v instanceof TextView)
			((TextView)v).setText(text);
	}
	
	/**
	 * Show the next button or not
	 * 
	 * @param visibility true if we should show the button, false if not
	 */
	protected View showNextButton(boolean visibility){
		View v = this.findViewById(this.getId("fz_next_btn"));
		
		// INVISIBLE keeps the next button's layout space, unlike the cart button, which uses GONE.
		if(v != null)
			v.setVisibility((visibility ? View.VISIBLE : View.INVISIBLE));
		else
			v = null;
		
		return v;
	}
	
	/**
	 * Set the onClick callback of the next btn
	 * 
	 * @param listener
	 */
	protected void setNextButton(OnClickListener listener){
		// Setting a listener also makes the button visible.
		View v = this.showNextButton(true);
		
		if(v != null)
			v.setOnClickListener(listener);
	}
	
	/**
	 * Set the onClick callback of the cart btn
	 * 
	 * @param listener
	 */
	protected void setCartButton(OnClickListener listener){
		View v = this.showCartButton(true);
		
		if(v != null)
			v.setOnClickListener(listener);
	}

	/**
	 * Show the cart button or not
	 * 
	 * @param visibility true if we should show the button, false if not
	 */
	protected View showCartButton(boolean visibility){
		// The label is refreshed without animation before the visibility is applied.
		View v = this.findViewById(this.getId("fz_cart_btn"));

		// Update the cart button status
		this.updateCartButton(false);
		
		if(v != null){
			v.setVisibility((visibility ? View.VISIBLE : View.GONE));
			// Update the btn status
			if(FZCartManager.getInstance().getFZCart().isEmpty())
				v.setEnabled(false);
		}
		else
			v = null;
		
		return v;
	}
	
	/**
	 * Update the cart button based on the cart item count
	 */
	protected void updateCartButton(boolean showAnim){
		View btn = this.findViewById(this.getId("fz_cart_btn"));
		
		if(btn != null){
			if(FZCartManager.getInstance().getFZCart().isEmpty()){
				// The cart button is cast to FZButtonRectangle whenever it exists, so any layout
				// defining fz_cart_btn must use that class.
				btn.setEnabled(false);
				((FZButtonRectangle)btn).setText("0 " + getString(FZTools.getStringId("fz_navbar_btn_product")));
			}
			else{
				btn.setEnabled(true);
				
				// The plural label is used only for counts above one: one item shows "1" with the
				// singular label, and an empty cart shows "0" with the singular label.
				if(FZCartManager.getInstance().getFZCart().getItemCount() > 1)
					((FZButtonRectangle)btn).setText(FZCartManager.getInstance().getFZCart().getItemCount() + " " + getString(FZTools.getStringId("fz_navbar_btn_products")));
				else
					((FZButtonRectangle)btn).setText(FZCartManager.getInstance().getFZCart().getItemCount() + " " + getString(FZTools.getStringId("fz_navbar_btn_product")));
				
				// Add an animation on the button if possible
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && showAnim){
					// The anonymous listeners below can only capture a final variable.
					final View view = btn;
					
					AnimatorSet set = new AnimatorSet();
					// scale up
					final ValueAnimator scaleUp = ValueAnimator.ofFloat(0.8f, 1);
					scaleUp.setDuration(800);
					scaleUp.setInterpolator(new BounceInterpolator());
					scaleUp.addUpdateListener(new AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							Float newValue = (Float) valueAnimator.getAnimatedValue();
							view.setScaleY(newValue);
							view.setScaleX(newValue);
						}
					});
					// scale down

					ValueAnimator scaleDown = ValueAnimator.ofFloat(1, 0.8f);
					scaleDown.setDuration(800);
					scaleDown.setInterpolator(new BounceInterpolator());
					scaleDown.addUpdateListener(new AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							Float newValue = (Float) valueAnimator.getAnimatedValue();
							view.setScaleY(newValue);
							view.setScaleX(newValue);
						}
					});
					
					
					// The set shrinks the view from 1 to 0.8 and then grows it back, 800 ms each,
					// for 1600 ms in total. The view is left at full scale.
					set.play(scaleUp);
					set.play(scaleDown).before(scaleUp);
					set.start();
				}
			}
		}
	}
}
