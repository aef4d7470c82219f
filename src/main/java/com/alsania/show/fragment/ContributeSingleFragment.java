/*
 * Shows a paged fan-contribution ranking for an id and subcategory. The first three entries are
 * drawn in a custom list header, and the whole list is also handed to RankListAdapter. loadRanks
 * formats ApiConfig.fansRankUrl, adds start, accessToken and count as query parameters, and sends
 * an HttpRequest2 with a FansRankRequest; the callback passes the result to onDataLoaded. The
 * start offset, loading flag and hasMore flag are shared between loading, parsing and scrolling. A
 * header refresh is started on every onResume, so returning to the screen reloads from the first
 * page.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.show.adapter.RankListAdapter;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.ClothItem;
import com.alsania.data.FansRankRequest;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.net.ApiUrlProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贡献榜种列表页面
 */
public class ContributeSingleFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private BaseActivity activity;
	private Context appContext;
	private ListView listView;
	private LoadingMoreView footer;
	private RankListAdapter adapter;
	private PullToRefreshView refreshView;
	private FrameLayout headerView;
	private View footerView;
	private int scrollState;
	private boolean loading = false;
	private boolean canLoadMore = true;
	private int id;
	private String subcategory;
	//前三名
	private ImageView avatarFirst,avatarSecond,avatarThird;
	private ImageView sexFirst, sexSecond,sexThird;
	private TextView nameFirst,nameSecond,nameThird;
	private TextView numFirst,numSecond,numThird;
	private ImageView levelFirst, levelSecond,levelThird;
	private ArrayList<ClothItem> rankUsers;
	//请求网络所使用的位置
	private int start = 0;
	private ImageLoader imageLoader;
	private boolean hasMore;

	/**
	 * The list is created here so it already exists when initViews hands the same instance to the
	 * adapter.
	 */
	public ContributeSingleFragment() {
		rankUsers = new ArrayList<ClothItem>();
		hasMore = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Uses refreshView, which is assigned in initViews.
		super.onResume();
		//载入第一页数据
		refreshView.startHeaderRefresh();
	}

	/**
	 * subcategory is a String and id an int; initViews reads both back and loadRanks places them
	 * in the URL.
	 */
	public static ContributeSingleFragment newInstance(String subcategory,int id) {
		ContributeSingleFragment fragment = new ContributeSingleFragment();
		Bundle args = new Bundle();
		args.putString("subcategory", subcategory);
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.contribute_list_fragment,
				null);
	}

	@Override
	protected void initViews() {

		Bundle arguments = getArguments();
		subcategory = arguments.getString("subcategory");
		id = arguments.getInt("id");
		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(appContext);

		refreshView = (PullToRefreshView) findContentView(R.id.refresh_notification_follow);
		listView = (ListView) findContentView(R.id.lv_notification_follow);
		// 加载列表头
		headerView = (FrameLayout) LayoutInflater.from(appContext).inflate(
				R.layout.contribution_top, null);
		// The header is inflated without a parent, so it is given AbsListView layout params to be
		// measured as a full-width list row.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParams);
		
		avatarFirst = (ImageView) headerView.findViewById(R.id.iv_ranked_first);
		avatarSecond = (ImageView) headerView.findViewById(R.id.iv_ranked_second);
		avatarThird = (ImageView) headerView.findViewById(R.id.iv_ranked_thrid);
		sexSecond = (ImageView) headerView
				.findViewById(R.id.im_sex_second);
		sexFirst = (ImageView) headerView
				.findViewById(R.id.im_sex_first);
		sexThird = (ImageView) headerView
				.findViewById(R.id.im_sex_thrid);
		levelSecond = (ImageView) headerView
				.findViewById(R.id.im_level_second);
		levelFirst = (ImageView) headerView
				.findViewById(R.id.im_level_first);
		levelThird = (ImageView) headerView
				.findViewById(R.id.im_level_thrid);
		nameSecond = (TextView) headerView
				.findViewById(R.id.tv_name_ranked_second);
		nameFirst = (TextView) headerView
				.findViewById(R.id.tv_name_ranked_first);
		nameThird = (TextView) headerView
				.findViewById(R.id.tv_name_ranked_thrid);
		numFirst = (TextView) headerView
				.findViewById(R.id.tv_num_ranked_first);
		numSecond = (TextView) headerView
				.findViewById(R.id.tv_num_ranked_second);
		numThird= (TextView) headerView.findViewById(R.id.tv_num_ranked_thrid);
		
		footer = new LoadingMoreView(activity);
		footerView = footer.createView();
		adapter = new RankListAdapter(activity, rankUsers);
		// Added before setAdapter, which older ListView versions require for headers and footers.
		listView.addHeaderView(headerView);	
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}  
	// 加载数据
	private void loadRanks() {
		// Only one request at a time; onDataLoaded clears the flag.
		if (loading) {
			return;
		}
		loading = true;
		// 加载更多
		if (start == 0)
			footer.setState(0);
		else
			footer.setState(1);
		// This params object stays empty; every request value goes into the URL through the map
		// below.
		RequestParams params = new RequestParams();
		// The access token comes from the stored login info and is sent on every page request.
		String accessToken = AppPreferences.loadLoginInfo(
				ShowSelfApp.getInstance().getApplicationContext())
				.getAccessToken();
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("start", start);
		param.put("accessToken", accessToken);
		param.put("count", 20);
		// id and subcategory fill the format's placeholders in that order.
		String url = String
				.format(ApiConfig.fansRankUrl,id,
						subcategory);
		url = ApiUrlProvider.getInstance().buildUrl(url, param);
		FansRankRequest result = new FansRankRequest();
		HttpRequest2 request = new HttpRequest2(url, params, result, appContext);
		// The callback hands the result straight to onDataLoaded, which handles a null map.
		request.start(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest2 request, Object arg1) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) arg1;
				onDataLoaded(data);
			}
		});
	}
	
	// 头像图片加载监听
	public class AvatarImageListener implements ImageLoader.ImageListener{
		private ImageView image;
		public AvatarImageListener(ImageView image) {
			this.image = image;
		}
		@Override
		public void onErrorResponse(VolleyError arg0) {
			
		}
		@Override
		public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
			// The loaded bitmap is shown as a rounded image; on error nothing is changed, so the
			// view keeps whatever it showed before.
			image.setImageBitmap(com.alsania.utils.Utils.getRoundBitmap(arg0.getBitmap(), 0.0F));
		}
		
	}
	
	/**
	 *数据加载后的解析
	 * @param data
	 */
	protected void onDataLoaded(HashMap<Object, Object> data) {
		// Both the loading flag and the refresh spinner are reset before parsing, so even a null
		// or failed reply unblocks the next request.
		loading = false;
		refreshView.finishHeaderRefresh();
		if (data != null) {
			int code = (Integer) data.get(ApiConfig.statusCodeKey);
			String message = (String) data.get(ApiConfig.messageKey);
			if (code == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<ClothItem> list = (ArrayList<ClothItem>) data
						.get("fansRanks");
				// An offset of 0 means this reply is the first page and replaces any old entries.
				if (start == 0)
					rankUsers.clear();
				// For example, with start at 40 and a reply of 12 items, start becomes 52 and
				// hasMore turns false; an empty reply leaves start unchanged.
				if (list != null && !list.isEmpty()) {
					rankUsers.addAll(list);
					if (list.size() < 20) {
						hasMore = false;
					} else
						hasMore = true;
					start += list.size();
				} else {
					hasMore = false;
				}
				if (hasMore)
					footer.setState(0);
				else
					footer.setState(2);
				//设置前三名用户信息
				if(rankUsers!=null&&rankUsers.size()>0&&rankUsers.get(0)!=null){
					imageLoader.displayImage(
							rankUsers.get(0).getAvatar(),
							avatarFirst, new AvatarImageListener(
									avatarFirst));
					//进入用户名片
					avatarFirst.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Size and index are checked again at click time because the list may
							// have been cleared or reloaded since the listener was bound. Hidden
							// users do not open CardActivity.
							if(rankUsers!=null&&rankUsers.size()>0&&rankUsers.get(0)!=null&&!rankUsers.get(0).isHidden()){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", rankUsers.get(0).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(rankUsers.get(0).getLevelUrl(), levelFirst);
					numFirst.setText(rankUsers.get(0).getNickname());
					// The contribution amount is wrapped in a white font tag; Html.fromHtml turns
					// the markup into styled text.
					nameFirst.setText(Html.fromHtml("贡献"
							+ "<font color=\"#ffffff\">"
							+ rankUsers.get(0).getContribution() + "</font>蜜金"));
					if (rankUsers.get(0).getGender() == 2) {
						sexFirst
								.setBackgroundResource(R.drawable.female_age);
					} else {
						sexFirst
								.setBackgroundResource(R.drawable.male_age);
					}
				} else {
					avatarFirst.setImageResource(R.drawable.icon_contribute_first_default_avatar);
					levelFirst.setImageDrawable(null);
					numFirst.setText("");
					nameFirst.setText("");
					sexFirst.setBackgroundResource(0);
				}
				// Second place, the same as the first-place block, using index 1.
				if(rankUsers!=null&&rankUsers.size()>1&&rankUsers.get(1)!=null){
					imageLoader.displayImage(
							rankUsers.get(1).getAvatar(),
							avatarSecond, new AvatarImageListener(
									avatarSecond));
					//进入用户名片
					avatarSecond.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(rankUsers!=null&&rankUsers.size()>1&&rankUsers.get(1)!=null&&!rankUsers.get(1).isHidden()){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", rankUsers.get(1).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(rankUsers.get(1).getLevelUrl(), levelSecond);
					numSecond.setText(rankUsers.get(1).getNickname());
					// Unlike the first and third slots, this font tag also sets a size attribute.
					nameSecond.setText(Html.fromHtml("贡献"
							+ "<font color=\"#ffffff\" size = \"7\">"
							+ rankUsers.get(1).getContribution() + "</font>蜜金"));
					if (rankUsers.get(1).getGender() == 2) {
						sexSecond.setBackgroundResource(R.drawable.female_age);
					} else {
						sexSecond.setBackgroundResource(R.drawable.male_age);
					}
				} else {
					avatarSecond.setImageResource(R.drawable.icon_contribute_second_default_avatar);
					levelSecond.setImageDrawable(null);
					numSecond.setText("");
					nameSecond.setText("");
					sexSecond.setBackgroundResource(0);
				}
				// Third place, the same pattern using index 2.
				if(rankUsers!=null&&rankUsers.size()>2&&rankUsers.get(2)!=null){
					imageLoader.displayImage(
							rankUsers.get(2).getAvatar(),
							avatarThird, new AvatarImageListener(
									avatarThird));
					//进入用户名片
					avatarThird.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(rankUsers!=null&&rankUsers.size()>2&&rankUsers.get(2)!=null&&!rankUsers.get(2).isHidden()){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", rankUsers.get(2).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(rankUsers.get(2).getLevelUrl(), levelThird);
					numThird.setText(rankUsers.get(2).getNickname());
					nameThird.setText(Html.fromHtml("贡献"
							+ "<font color=\"#ffffff\">"
							+ rankUsers.get(2).getContribution() + "</font>蜜金"));
					if (rankUsers.get(2).getGender() == 2) {
						sexThird
								.setBackgroundResource(R.drawable.female_age);
					} else {
						sexThird
								.setBackgroundResource(R.drawable.male_age);
					}
				} else {
					avatarThird.setImageResource(R.drawable.icon_contribute_third_default_avatar);
					levelThird.setImageDrawable(null);
					numThird.setText("");
					nameThird.setText("");
					sexThird.setBackgroundResource(0);
				}
				// The adapter gets the whole list, top three included.
				adapter.setData(rankUsers);
				adapter.notifyDataSetChanged();
			} else {
				// A non-zero status code shows the server message and leaves the current entries
				// as they are.
				Utils.showToast(appContext, message);
			}
		}

	}

	@Override
	public void loadData() {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the offset so the next reply is treated as page one; the adapter is only notified
		// after that reply arrives.
		if (rankUsers.size() > 0)
			rankUsers.clear();
		start = 0;
		loadRanks();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Idle callbacks are ignored so that only a real scroll reaching the bottom requests
		// another page.
		if (scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// totalItemCount counts the header and footer, so the last index is the footer row.
		int bottomItem = firstVisibleItem + visibleItemCount - 1;
		if (bottomItem == totalItemCount - 1) {
			if (canLoadMore && !loading) {
				loadRanks();
			}
		}
	}

}
