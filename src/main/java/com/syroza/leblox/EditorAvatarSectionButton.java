/*
 * An ImageView that shows one of two drawables depending on whether it is enabled, and swaps them
 * each time setEnabled is called; it also carries an integer index that its owner sets and reads
 * back.
 */
package com.syroza.leblox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class EditorAvatarSectionButton extends ImageView {

	private int index;
	private Drawable imageEnabled;
	private Drawable imageDisabled;
	
	public EditorAvatarSectionButton(Context context) {
		super(context);

		// Both drawables are still null here, so callers must set them and then call setImage or
		// setEnabled to show one.
		setImage();
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	
	public void setImageEnabled(Drawable drawable) {
		imageEnabled = drawable;
	}
	
	public void setImageDisabled(Drawable drawable) {
		imageDisabled = drawable;
	}
	
	/**
	 * The two setters do not refresh the view, so this must be called after changing a drawable.
	 */
	public void setImage() {
		if(this.isEnabled()){
			this.setImageDrawable(imageEnabled);
		} else {
			this.setImageDrawable(imageDisabled);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		setImage();
	}
}
