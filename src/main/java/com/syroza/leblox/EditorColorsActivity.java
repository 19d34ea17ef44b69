/*
 * Lets the user recolour a fixed set of colour slots. A row of ColorView drops is built from the
 * default colours. Tapping a drop selects it and scrolls a grid of palette colours to that drop's
 * colour, and tapping a grid cell writes the cell's colour into the selected slot. editedColors,
 * selectedColor and selectedColorIndex are shared by both click handlers. On Back, the edited list
 * goes back to the caller under "colors" with RESULT_OK.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class EditorColorsActivity extends Activity {
	protected TypedArray colors;
	/**
	 * One colour per drop, indexed like the drops; it starts as the default colours and is what
	 * onBackPressed returns.
	 */
	protected ArrayList<Integer> editedColors;
	protected GridView colorGridView;
	/**
	 * The drop being edited and its slot; both start on the first drop and change only when a drop
	 * whose colour is found in the palette is tapped.
	 */
	protected ColorView selectedColor;
	protected Utils.ColorGridViewAdapter colorGridViewAdapter;
	protected RelativeLayout colorSelector;
	protected int selectedColorIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_colors);

		TextView title = (TextView) findViewById(R.id.title); 
		title.setTypeface(Utils.getMisoLight(this));
		title.setText(title.getText().toString().toUpperCase());		   
		
		// Kept open for the activity's lifetime, and recycled in onDestroy, because both click
		// handlers keep reading palette colours from it.
		colors = getResources().obtainTypedArray(R.array.generic_colors);

		colorGridViewAdapter = new Utils.ColorGridViewAdapter(this, colors);
		colorGridView = (GridView) findViewById(R.id.gridview);
		colorGridView.setAdapter(colorGridViewAdapter);
		colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				
				int color = colors.getColor(position, 0);
				colorGridViewAdapter.setCurrentSelectedColorIndex(position);
				colorGridViewAdapter.notifyDataSetChanged();
				// position indexes the palette, while selectedColorIndex indexes the slots; e.g.
				// tapping palette cell 5 with slot 2 selected sets editedColors[2] to palette
				// colour 5.
				editedColors.set(selectedColorIndex, color);
				selectedColor.updateColor(color);
			}
		});
		
		colorSelector = (RelativeLayout) findViewById(R.id.color_selector);
		
		// Fills editedColors and selects the first drop, which the grid listener relies on for its
		// first tap.
		createColorDrops();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		colors.recycle();
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The launching intent is reused as the result, so any extras it came with go back along
		// with the colors list.
		intent.putIntegerArrayListExtra("colors", editedColors);
		setResult(RESULT_OK, intent);
		
		finish();
	}

	private void createColorDrops() {

		LinearLayout colorsContainer = (LinearLayout) findViewById(R.id.colors);

		TypedArray defaultsColors = getResources().obtainTypedArray(
				R.array.default_colors);

		editedColors = new ArrayList<Integer>();
		
		// One drop per slot, EditorFreestyleActivity.NUMB_COLORS in all, each starting with the
		// default colour at the same index; its position becomes the drop's index.
		for (int i = 0; i < EditorFreestyleActivity.NUMB_COLORS; i++) {
			
			ColorView color = new ColorView(this, defaultsColors.getColor(i, 0), i);
			editedColors.add(defaultsColors.getColor(i, 0));
			
			colorsContainer.addView(color);
			
			color.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					ColorView drop = (ColorView) v;
					// Aligns the selector with the drop's left edge inside its container, which is
					// only meaningful once the drops have been laid out, as they are by the time
					// of a tap.
					moveColorSelector(drop);
					
					// Scans the whole palette without breaking, so with duplicate colours the last
					// match wins. If the drop's colour is not in the palette, the selector still
					// moves, but selectedColor and selectedColorIndex stay on the previous drop,
					// so the next grid tap edits that earlier slot.
					int index = -1;
					for(int i = 0 ; i < colors.length() ; i++){
						if(colors.getColor(i, 0) == drop.getColor()){
							index = i;
							selectedColor = drop;
							selectedColorIndex = drop.getIndex();
						}
					}
					
					// Only a matched colour scrolls the grid to it and is passed to the adapter as
					// the current index.
					if(index > -1){
						colorGridView.setSelection(index);
						colorGridView.smoothScrollToPosition(index);
						
						colorGridViewAdapter.setCurrentSelectedColorIndex(index);
						colorGridViewAdapter.notifyDataSetChanged();
					}
				}
			});
			
			// The first drop is selected by default, although moveColorSelector is not called for
			// it.
			if(i == 0){
				selectedColor = color;
				selectedColorIndex = 0;
			}
		}

		// Unlike colors, the default colours are read only here, so they are recycled at once.
		defaultsColors.recycle();
	}
	
	private void moveColorSelector(ColorView v){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorSelector.getLayoutParams();
		layoutParams.leftMargin = v.getLeft();
		colorSelector.setLayoutParams(layoutParams);
	}

}
