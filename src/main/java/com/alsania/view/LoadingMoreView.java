/*
 * Manages a list footer that switches between a loading indicator, an end-of-list text, a separate
 * no-more block and an empty-list placeholder. createView inflates it and leaves only the content
 * row unhidden. It must run first, because every other method uses the views it looks up. setState
 * picks one of five layouts by number, and the two showEmpty methods replace the footer with an
 * image and a text.
 */
package com.alsania.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

public class LoadingMoreView {
	private Activity activity;
    private View rootView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private LinearLayout contentLayout, noMoreLayout;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
	
	public LoadingMoreView(Activity activity) {
		this.activity = activity;
	}
	
    public View createView(){
    	rootView = activity.getLayoutInflater().inflate(
                R.layout.loadingmore, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading_more);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        noMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_no_more);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_list_empty);
        
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        noMoreLayout.setVisibility(View.GONE);
        
        return rootView;
    }
    
    /**
     * Hides the content and no-more parts, converts marginTop from dp to pixels for the image's
     * top margin, then reveals the placeholder.
     */
    public void showEmpty(int image, String text, int marginTop){
    	contentLayout.setVisibility(View.GONE);
        noMoreLayout.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyImage.getLayoutParams();
        layoutParams.setMargins(0, DensityUtils.dpToPx(activity, marginTop), 0, 0);
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(image);
        emptyText.setText(text);
        emptyLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Same as showEmpty but also sizes the image. Width and height go straight into the layout
     * params, so they are pixels, while marginTop is in dp.
     */
    public void showEmptyWithSize(int image, String text, int width, int height, int marginTop){
    	contentLayout.setVisibility(View.GONE);
        noMoreLayout.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyImage.getLayoutParams();
        layoutParams.setMargins(0, DensityUtils.dpToPx(activity, marginTop), 0, 0);
        layoutParams.width = width;
        layoutParams.height = height;
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(image);
        emptyText.setText(text);
        emptyLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 
     * @param state，0不显示；1显示loadingmore；2显示没有更多结果
     */
    public void setState(int state){
    	// Besides the documented values, 3 hides the content, empty and no-more parts together,
    	// and 4 shows only the no-more block. Any other value leaves the views unchanged.
    	switch (state) {
		case 0:
			emptyLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
	        noMoreLayout.setVisibility(View.GONE);
			break;
		// States 1 and 2 share the loading text view, each with its own string; only state 1 shows
		// the progress bar.
		case 1:
			emptyLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
	        noMoreLayout.setVisibility(View.GONE);
	        loadingText.setText(R.string.now_upload);
			break;
		case 2:
			emptyLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
	        noMoreLayout.setVisibility(View.GONE);
	        loadingText.setText(R.string.not_have_more);
			break;
		// States 3 and 4 do not change the visibility of the progress bar or the loading text.
		case 3:
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
	        noMoreLayout.setVisibility(View.GONE);
			break;
		case 4:
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
	        noMoreLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
    }
}
