/*
 * Shows a list of image URLs as swipeable full-page images inside a dialog with a transparent
 * window background. The constructor only stores the context and the list. The view tree is built
 * in onCreate, which runs on the first show. There, createAdapter turns each URL into an inflated
 * page whose image is loaded through Glide. The show override keeps the dialog hidden when the
 * list is empty, so onCreate and the adapter never run for zero URLs.
 */
package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.NoticePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerDialog extends Dialog {

    private Context context;
    /**
     * Must be non-null, because show and createAdapter both read its size.
     */
    private ArrayList<String> urlList;
    private ViewPager viewPager=null;

    public PagerDialog(Context context,ArrayList<String> urlList) {
        super(context);
        this.context=context;
        this.urlList=urlList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView=LayoutInflater.from(context).inflate(R.layout.custom_big_image_dialog,null);

        this.setContentView(contentView,new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        viewPager=(ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(createAdapter());
        // Keeps every created page alive, so swiping back to a page does not reload its image; for
        // three URLs the limit is 3.
        viewPager.setOffscreenPageLimit(urlList.size());
    }
    private PagerAdapter createAdapter(){
        List<View> viewList=new ArrayList<>();
        for (int i=0;i<urlList.size();i++){

            final int WEIGHT_MATCH_PARENT=7;
            final int MARGIN=5;
                // Converts 7 dp to whole pixels for this display; at density 2.0 that gives 14,
                // and the int cast drops any fraction.
                int mWeightMatchParent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WEIGHT_MATCH_PARENT, getContext().getResources().getDisplayMetrics());
                int mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN, getContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWeightMatchParent, mWeightMatchParent);


            View view=null;
            ImageView imageView=null;
            view=LayoutInflater.from(getContext()).inflate(R.layout.view_pager_item,null);

            imageView=(ImageView) view.findViewById(R.id.simpledraweeview);
            imageView.setImageURI(Uri.parse(urlList.get(i)));
                    // Glide shows the launcher icon until the image at this URL has loaded.
                    Glide.with(context).load(Uri.parse(urlList.get(i))).placeholder(R.mipmap.ic_launcher).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page's image closes the whole dialog, not just that page.
                    dismiss();
                }
            });
            viewList.add(view);
        }
        return new NoticePagerAdapter(viewList);
    }



    @Override
    public void show() {
        // With an empty list the dialog is never shown, so the pager is never built.
        if (urlList.size()>0){
            super.show();
        }
    }



}
