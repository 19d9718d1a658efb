/*
 * Lists the categories under a parent node for a picker, always preceded by three fixed entries
 * with ids "all", "yettodownload" and "downloaded". refreshPage fetches the children from the
 * BookstoreClient singleton, puts the three entries first and notifies the list. getView shows
 * each name and makes a row image visible when that category has subcategories; tapping the image
 * hands the category id to the hosting BaseActivity and sets the static subcategoriesVisible flag.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends android.widget.BaseAdapter {

    private List<Category> categories;
    private List<Category> subcategories;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    Context context;

    /**
     * Built once and reused across refreshes; their names are reloaded from resources each time.
     */
    Category all, yettodownload, downloaded;
    /**
     * Static, so it is shared by every instance; it is set true on a tap and nothing here sets it
     * back.
     */
    public static boolean subcategoriesVisible = false;

    /**
     * Starts at parent node "0"; the context must be a BaseActivity, because image taps cast it to
     * one.
     */
    public CategoryAdapter(Context ctx) {
        this.context = ctx;
        refreshPage("0");
    }

    public void refreshPage(String parentCategoryNodeId) {
        categories = BookstoreClient.getInstance(context).getSubCategories(parentCategoryNodeId);
        if (all == null)
            all = new Category();
        if (yettodownload == null)
            yettodownload = new Category();
        if (downloaded == null)
            downloaded = new Category();
        all.setName(context.getResources().getString(R.string.store_home_footer_all));
        all.setId("all");
        yettodownload.setName(context.getResources().getString(R.string.store_home_footer_yettodownload));
        yettodownload.setId("yettodownload");
        downloaded.setName(context.getResources().getString(R.string.store_home_footer_downloaded));
        downloaded.setId("downloaded");

        if (categories == null)
            categories = new ArrayList<Category>();
        // Inserting at 0, 1 and 2 puts the fixed entries first and moves fetched categories down
        // by three, so getItem(3) is the first fetched one.
        categories.add(0, all);
        categories.add(1, yettodownload);
        categories.add(2, downloaded);
        notifyDataSetChanged();
    }

    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    public Object getItem(int position) {
        return categories != null ? categories.get(position) : null;
    }

    public long getItemId(int position) {
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_layout, null);

        final TextView titleView = (TextView) view.findViewById(R.id.category_row_layout_textView);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(categories.get(position).getName());

        ImageView img = (ImageView) view.findViewById(R.id.category_row_layout_imageView);
        // The tag holds the category id, which the click listener reads back to pick the
        // subcategory list to show.
        img.setTag(categories.get(position).getId());
        // Each row drawn makes its own subcategory query; a null result leaves the image at its
        // layout visibility, and an empty list hides it.
        subcategories = BookstoreClient.getInstance(context).getSubCategories(categories.get(position).getId());
        if (subcategories != null) {
            if (subcategories.size() > 0) {
                Log.i("", "subcategories" + subcategories.size());
                img.setVisibility(View.VISIBLE);
            } else {
                Log.i("", "subcategories===>" + subcategories);
                img.setVisibility(View.INVISIBLE);
            }

        }
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("", "OnClickListener" + v.getTag().toString());
                ((BaseActivity) context).showSubCategory(v.getTag().toString());
                subcategoriesVisible = true;
            }
        });
        return view;
    }

}
