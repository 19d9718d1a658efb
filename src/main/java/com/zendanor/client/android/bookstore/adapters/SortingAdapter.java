/*
 * Offers two fixed sort choices, title A to Z and title Z to A, marking the choice at checkedIndex
 * with a checkmark. Each getView call also writes the sort order matching checkedIndex into the
 * static BaseActivity.currentSortOrder, so that global value follows checkedIndex whenever the
 * list is drawn.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SortingAdapter extends android.widget.BaseAdapter {

	private List<String> arrayList;
	/**
	 * Public, so callers can move the checkmark; getView reads it at draw time, index 0 meaning
	 * ascending and 1 descending.
	 */
	public int checkedIndex =0;  

	public SortingAdapter()
	{
		arrayList = new ArrayList<String>();
		
		arrayList.add("By Title (A-Z)");
		arrayList.add("By Title (Z-A)"); 						
	}
		
	/**
	 * A sort type that is neither title order leaves checkedIndex at 0, the ascending choice.
	 */
	public SortingAdapter(int currentSortType)
	{
		arrayList = new ArrayList<String>();
		
		arrayList.add("By Title (A-Z)");
		arrayList.add("By Title (Z-A)");
		
		if (currentSortType == Constants.SORTBY_TITLE_ASC)
			checkedIndex =0;
		else if (currentSortType == Constants.SORTBY_TITLE_DESC)
			checkedIndex =1;
	}
	
	public int getCount() {		
		return arrayList != null ? arrayList.size() : 0;
	}

	public Object getItem(int position) {		
		return arrayList != null ? arrayList.get(position) : null;		
	}

	public long getItemId(int position) {
		
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem2, null);
		
	    TextView titleView = (TextView) view.findViewById(R.id.text1);
	    ImageView img = (ImageView) view.findViewById(R.id.checkmark);
	    
	    // Only the row at checkedIndex shows its checkmark.
	    if (checkedIndex == position)
	    	img.setVisibility(View.VISIBLE);
	    else
	    	img.setVisibility(View.INVISIBLE);
	    	
	    titleView.setTextColor(Color.BLACK);
	    titleView.setText(arrayList.get(position));
	    
	    // Any checkedIndex other than 0 or 1 leaves currentSortOrder unchanged.
	    if (checkedIndex ==0 )
	    	BaseActivity.currentSortOrder = Constants.SORTBY_TITLE_ASC;
	    else if (checkedIndex == 1)
	    	BaseActivity.currentSortOrder = Constants.SORTBY_TITLE_DESC;
	    
		return view;
	}

	
	
}
