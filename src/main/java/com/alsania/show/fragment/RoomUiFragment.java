/*
 * Hosts the live room view in a vertical pager, with optional background images of the previous
 * and next rooms on either side, and switches rooms when the user swipes. onCreate builds the live
 * view and registers it with the activity. initViews reads the two image URLs and either shows the
 * live view alone in audio mode or calls reloadPages to build image, live, image pages. setupPager
 * installs a fresh adapter on the current page list and centres it on the live view. A swipe locks
 * paging and enters the neighbouring room; the lock stays until reloadPages runs again, and
 * setScrollLocked adds a separate lock from outside.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.bean.RoomBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.glide.transform.RoundedCornersTransform;
import com.alsania.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class RoomUiFragment extends BaseFragment {
    private YJLiveShowFragment liveFragment;
    private List<View> pages = new ArrayList<View>();
    private VerticalViewPager viewPager;
    /**
     * Index of the live view in pages, set by setupPager. It is 1 when a previous image exists and
     * 0 when that image was skipped; selecting any other page counts as a swipe.
     */
    private int currentPage = 1;// 页码计数，用于翻页时选择数据
    private RoomPagerAdapter pagerAdapter;
    private AudioShowActivity activity;
    private String firstImageUrl;
    private String secondImageUrl;
    /**
     * True while a room change is under way. Together with scrollLocked it disables paging through
     * updateScrollLock.
     */
    private boolean switching;
    private boolean scrollLocked;

    public static RoomUiFragment newInstance(String s1,
                                             String s2) {
        RoomUiFragment fragment = new RoomUiFragment();
        Bundle args = new Bundle();
        args.putString("s1", s1);
        args.putString("s2", s2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AudioShowActivity, or the cast fails.
        activity = (AudioShowActivity) getActivity();
        // Built with the child fragment manager and registered on the activity before the views
        // are created.
        liveFragment = new YJLiveShowFragment(activity, getChildFragmentManager());
        activity.setLiveFragment(liveFragment);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected View createContentView() {
        return View.inflate(activity, R.layout.show_right_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        viewPager = (VerticalViewPager) findContentView(R.id.vertical_view_pager);

        Bundle bundle = getArguments();
        firstImageUrl = bundle.getString("s1");
        secondImageUrl = bundle.getString("s2");

        // Paging starts locked. In audio mode nothing here clears the lock, while reloadPages
        // clears it after building the pages.
        switching = true;
        updateScrollLock();
        if (activity.audioMode) {
            pages.add(liveFragment);
            setupPager();
        } else {
            reloadPages(firstImageUrl, secondImageUrl);
        }
    }

    public void reloadPages(String previousBg, String nextBg) {
        // Has no effect in audio mode. Otherwise it rebuilds from scratch: two real URLs give
        // [image, live, image], and a previous URL of "-1" gives [live, image] with the live view
        // at index 0.
        if (!activity.audioMode) {
            pages.clear();
            addImagePage(previousBg);
            pages.add(liveFragment);
            addImagePage(nextBg);
            setupPager();
            switching = false;
            updateScrollLock();
        }
    }

    public void setupPager() {
        // The adapter shares the pages list, so each change to pages is followed by a new adapter
        // here rather than a data-changed notification.
        currentPage = pages.indexOf(liveFragment);
        pagerAdapter = new RoomPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reselecting the live view's own page is ignored.
                if (position == currentPage) {
                    return;
                }
                switching = true;
                updateScrollLock();

                int roomId;
                String roomAvatar;
                // Without roomInfo2 the current room is entered again. Otherwise a backward swipe
                // takes the most recent room from the activity and a forward swipe takes its
                // second room.
                if (activity.roomInfo2 == null) {
                    roomId = activity.getRoomId();
                    roomAvatar = activity.getBigAvatar();
                } else {
                    if (position < currentPage) {
                        RoomBean roomBean = activity.popRecentRoom();
                        roomId = roomBean.getRoomid();
                        roomAvatar = roomBean.getBig_avatar();
                    } else {
                        RoomBean roomBean = activity.getSecondRoom();
                        roomId = roomBean.getRoomid();
                        roomAvatar = roomBean.getBig_avatar();
                    }
                }

                AudioShowLauncher.enterRoomWithAvatar(activity, roomId, roomAvatar);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void addImagePage(String url) {
        // A "-1" URL adds no page, which shifts the live view's index down by one when it is the
        // previous image.
        if ("-1".equals(url)) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RoundedCornersTransform cornersTransform = new RoundedCornersTransform(25, 8);
        Glide.with(activity)
                .load(url)
                .error(R.drawable.normal_room_load_bg)
                .transform(cornersTransform)
                .into(imageView);
        pages.add(imageView);
    }

    private void updateScrollLock() {
        // Paging is disabled while either a room switch is in progress or an outside lock is set.
        viewPager.setNoScroll(switching || scrollLocked);
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
        updateScrollLock();
    }

    public YJLiveShowFragment getLiveFragment() {
        return liveFragment;
    }

    /**
     * Serves the prebuilt views directly. Each position maps to the same view object, which is
     * added to the pager when shown and removed when dropped.
     */
    public class RoomPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public RoomPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 此container指的是ViewPager自己,即真正使用此Adapter的对象
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each view is its own key, so an identity comparison is enough.
            return view == object;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the live view after the fragment's own teardown.
        this.liveFragment.destroy();
    }
}
