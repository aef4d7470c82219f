/*
 * Builds a two-button gender picker view that shows the current choice in red and sends both
 * buttons' taps to a listener the caller supplies. The class's own onClick is empty and is never
 * set on the buttons.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.mifeng.ui.R;

public class GenderDialog implements View.OnClickListener{

	private Context context;
	private View view;
	private int gender;
	private View.OnClickListener listener;
	private Button manButton;
	private Button womanButton;

	public GenderDialog(Context context, int gender,View.OnClickListener l){
		this.context=context;
		this.gender=gender;
		this.listener=l;
	}

	public View createView(){
		view= View.inflate(context, R.layout.profile_gender_dialog, null);
		manButton=(Button) view.findViewById(R.id.btn_profile_man);
		womanButton=(Button) view.findViewById(R.id.btn_profile_feman);
		//把对应性别字体变成红色
		if(gender==1){
			manButton.setTextColor(Color.parseColor("#ff3b30"));
			womanButton.setTextColor(Color.parseColor("#404040"));
		}else{
			womanButton.setTextColor(Color.parseColor("#ff3b30"));
			manButton.setTextColor(Color.parseColor("#404040"));
		}
        //男、女点击监听
		manButton.setOnClickListener(listener);
		womanButton.setOnClickListener(listener);

		return view;
	}


	@Override
	public void onClick(View v) {
	}


}
