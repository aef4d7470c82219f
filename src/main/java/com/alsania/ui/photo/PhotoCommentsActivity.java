/*
 * Lists the comments on one photo, page by page, with request 10050, which sends pid, type,
 * startindex and recordnum. A pull on the header reloads from the start, and scrolling to the
 * bottom loads the next page. Intent extras supply the photo, owner, type and nickname. The
 * publish button opens AddPhotoCommentActivity, and returning to this screen restarts the header
 * refresh. Leaving through either back control returns result 202 with the number of comments
 * loaded. A 10065 answer with status 0 also restarts the refresh.
 */
package com.alsania.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.data.PhotoComment;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 照片评论列表页面
 */
public class PhotoCommentsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private Button backButton;
    private Button publishButton;
    private int currentType;

    private ListView listView;
    private PhotoCommentAdapter adapter;
    private PullToRefreshView refreshView;
    private int scrollState;
    private LoadingMoreView footerLoader;
    private View footerView;

    /**
     * Backing list for the adapter. Its size is returned as "commentNum".
     */
    private List<PhotoComment> comments = new ArrayList<PhotoComment>();
    private int offset = 0;
    private int pageSize = 20;
    private int type = 0;
    private int photoId = 0;
    private int ownerUid = 0;
    /**
     * Passed to the add screen as "bnickname".
     */
    private String fromNickname = "";
    private String imageUrl = "";
    private boolean hasMore = true;
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comments_act);
        Bundle bundle = getIntent().getExtras();
        // Without extras, every id stays 0 and the strings stay empty.
        if (bundle != null) {
            if (bundle.containsKey("pid")) {
                photoId = bundle.getInt("pid");
            }
            if (bundle.containsKey("fuid")) {
                ownerUid = bundle.getInt("fuid");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
            if (bundle.containsKey("fnickname")) {
                fromNickname = bundle.getString("fnickname");
            }
            if (bundle.containsKey("imageurl")) {
                imageUrl = bundle.getString("imageurl");
            }
            if (bundle.containsKey("currentType")) {
                currentType = bundle.getInt("currentType");
            }
        }
        init();
        // Opens with the header refresh showing.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void init() {
        //初始化标题栏
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.notification_discuss);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(clickListener);
        //发布按钮
        publishButton = (Button) findViewById(R.id.btn_nav_right);
        publishButton.setText(R.string.add_commont);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(clickListener);

        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.createView();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_photo_comment);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_photo_comment);
        listView.addFooterView(footerView);
        // The adapter gets photoId, ownerUid and type once. All of them are read from the extras
        // before init runs.
        adapter = new PhotoCommentAdapter(this, comments, photoId, ownerUid, type);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                PhotoCommentsActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // hasMore and loading are checked here because loadComments checks only loading.
                // Example: with 20 comments plus the footer, positions 12 to 20 visible give
                // 12+9-1 = 20 = 21-1, which triggers the next page.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading) {
                    loadComments();
                }
            }
        });
    }

    @Override
    public void addTask(TaskRequest taskRequest, Context context) {
        super.addTask(taskRequest, context);
    }

    @Override
    public void refresh(Object... params) {
        // The activity is detached from the dispatcher before the answer is handled. The same
        // happens for null answers and any key.
        RequestDispatcher.removeActivity(this);
        loading = false;
        int key = (Integer) params[0];
        HashMap<String, Object> jsonObject = (HashMap<String, Object>) params[1];

        if (null != jsonObject) {
            int status = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
            String message = (String) jsonObject.get(ApiConfig.messageKey);
            switch (key) {
                case 10050:
                    if (status == ApiConfig.successCode) {
                        // An answer for offset 0 replaces the list instead of adding to it.
                        if (offset == 0) {
                            comments.clear();
                        }
                        List<PhotoComment> newComments = (List<PhotoComment>) jsonObject.get("messages");
                        if (newComments != null) {
                            comments.addAll(newComments);
                            // Example: a full page of 20 keeps hasMore true and makes the next
                            // startindex 20. A page of 7 ends paging.
                            if (newComments.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            offset += newComments.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                // Only a status of exactly 0 restarts the header refresh. Any other status shows
                // the server message.
                case 10065:
                    if (status == 0) {
                        refreshView.startHeaderRefresh();
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        // Runs after every answer, so the header refresh ends and the footer matches hasMore.
        updateListState();
    }

    private void updateListState() {
        refreshView.finishHeaderRefresh();
        if (hasMore) {
            footerLoader.setState(0);
        } else {
            footerLoader.setState(2);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores calls while a request is in flight. Whether more pages exist is decided by the
     * callers.
     */
    private void loadComments() {
        if (!loading) {
            loading = true;
            if (offset == 0) {
                footerLoader.setState(0);
            } else {
                footerLoader.setState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("pid", photoId);
            params.put("type", type);
            params.put("startindex", offset);
            params.put("recordnum", pageSize);
            TaskRequest task = new TaskRequest(10050, params);
            addTask(task, this);
        }
    }

    /**
     * A pull during a request is ignored. hasMore is not reset here, because the first-page answer
     * sets it again.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (loading) {
            return;
        }
        offset = 0;
        loadComments();
    }

    /**
     * Started without a request code. The list is brought up to date by onRestart when this screen
     * comes back.
     */
    private void openAddComment() {
        Intent intent = new Intent(this, AddPhotoCommentActivity.class);
        intent.putExtra("pid", photoId);
        intent.putExtra("type", type);
        intent.putExtra("fuid", ownerUid);
        // Commenting on the photo itself: no reply target (buid 0).
        intent.putExtra("buid", 0);
        intent.putExtra("bnickname", fromNickname);
        startActivity(intent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_nav_left:
                    // "commentNum" counts only the comments loaded so far.
                    Intent intent = new Intent();
                    intent.putExtra("commentNum", comments.size());
                    setResult(202, intent);
                    finish();
                    break;
                case R.id.btn_nav_right:
                    openAddComment();
                    break;
            }
        }
    };

    /**
     * Returning from another screen, such as the add screen, reloads the list from the header.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshView.startHeaderRefresh();
    }

    /**
     * A back key press sets the same result as the nav button before the default handling closes
     * the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent();
                intent.putExtra("commentNum", comments.size());
                setResult(202, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
