/*
 * Runs a reward card game in a dialog: the caller gives how many picks are allowed, the cards to
 * show and the full reward list, and the player taps face-down cards to reveal them. getInstance
 * keeps one instance per Context, and setup must run before show so the lists and count are in
 * place. Each pick flips the card in two half-turns, lights one of three select buttons and adds
 * the badge id to a comma-separated string. Once every pick is made the remaining cards are
 * revealed and a commit button appears. Commit dismisses the dialog, sends request 10087 with the
 * picked ids and the count, then clears the selection state.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.mifeng.ui.R;
import com.alsania.adapter.RewardAdapter;
import com.alsania.data.BadgeInfo;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardDialog implements AdapterView.OnItemClickListener {

    private Context context;
    private GridView gridView;
    private RewardAdapter rewardAdapter;
    /**
     * Both lists are the caller's own objects; reset clears them in place, so the caller's lists
     * are emptied too.
     */
    private ArrayList<BadgeInfo> gifts;
    private ArrayList<BadgeInfo> selectedGifts;
    /**
     * Number of picks allowed, also sent as day; setup indexes selectButtons with it, so it must
     * not exceed three.
     */
    private int count;
    private int selectedCount = 0;
    private Dialog dialog;
    private ArrayList<Button> selectButtons;
    private Button commitButton;
    /**
     * Picked badge ids in pick order, joined by commas: picking ids 5 then 9 gives "5,9".
     */
    private StringBuilder idsBuilder;
    private View rootView;
    /**
     * The single instance keeps the Context it was created with. A different Context passed to
     * getInstance replaces the instance.
     */
    private static RewardDialog instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private RewardDialog(Context cxt) {
        this.context = cxt;
        selectButtons = new ArrayList<Button>();
        idsBuilder = new StringBuilder();
        dialog = new Dialog(context, R.style.dialog);
        initView();
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.reward_dialog, null);
        commitButton = (Button) rootView.findViewById(R.id.bt_commit);
        gridView = (GridView) rootView.findViewById(R.id.gv);
        gridView.setOnItemClickListener(this);
        // Three select buttons in fixed order; the n-th pick lights the n-th button.
        selectButtons.add((Button) rootView.findViewById(R.id.bt1));
        selectButtons.add((Button) rootView.findViewById(R.id.bt2));
        selectButtons.add((Button) rootView.findViewById(R.id.bt3));
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // submitRewards runs before reset because reset empties idsBuilder.
                dialog.dismiss();
                submitRewards();
                reset();
            }
        });
    }

    /**
     * Clears picks, lists and the id string and hides commit, but leaves count and the select
     * buttons' visibility as they are.
     */
    private void reset() {
        if (selectedGifts != null)
            selectedGifts.clear();
        if (gifts != null)
            gifts.clear();
        commitButton.setVisibility(View.GONE);
        selectedCount = 0;
        idsBuilder.delete(0, idsBuilder.length());
    }

    public static RewardDialog getInstance(Context cxt) {
        // A Context that differs by reference from the cached one builds a new instance; the old
        // one and its dialog are dropped, not dismissed.
        if (instance == null || instance.context != cxt) {
            instance = new RewardDialog(cxt);
        }
        return instance;
    }

    /**
     * reset runs before the new lists are stored, so it clears the previous call's lists.
     */
    public void setup(int count, ArrayList<BadgeInfo> selected, ArrayList<BadgeInfo> total) {
        reset();
        this.count = count;
        this.selectedGifts = selected;
        this.gifts = total;
        // Shows and unselects the first count buttons; any buttons beyond count keep their earlier
        // visibility.
        for (int i = 0; i < count; i++) {
            selectButtons.get(i).setVisibility(View.VISIBLE);
            selectButtons.get(i).setSelected(false);
        }
    }

    public void show(boolean cancelable, boolean canceledOnTouchOutside) {
        // A new adapter is built on each show and starts from selectedGifts; the full gifts list
        // is handed over only after the last pick.
        rewardAdapter = new RewardAdapter(selectedGifts, context);
        gridView.setAdapter(rewardAdapter);

        Display defaultDisplay = dialog.getWindow().getWindowManager().getDefaultDisplay();
        // Minimum width is 80% of the display width, e.g. 864 px on a 1080 px-wide screen.
        rootView.setMinimumWidth((int) (defaultDisplay.getWidth() * 0.8f));
        dialog.setContentView(rootView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    private void submitRewards() {
        // Nothing is sent when no card was picked.
        if (idsBuilder.length() > 0) {
            String ids = idsBuilder.toString();
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("fuid", AppPreferences.loadLoginInfo(context).getUserId());
            map.put("reward_ids", ids);
            map.put("day", count);
            RequestDispatcher.sendRequestWithActivityName(new TaskRequest(10087, map), context);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        BadgeInfo gift = (BadgeInfo) parent.getItemAtPosition(position);
        // Taps are ignored once all picks are made or when the card is already picked.
        if (selectedCount < count && !gift.selected) {
            flipCard(view, 0f, 90f);
            gift.selected = true;
            if (idsBuilder.length() > 0) {
                idsBuilder.append("," + gift.badgeId);
            } else {
                idsBuilder.append(gift.badgeId);
            }
            // selectedCount is still the zero-based index of this pick here, so the first pick
            // lights button 0.
            selectButtons.get(selectedCount).setSelected(true);
            selectedCount++;
            if (selectedCount == count) {
                // all picks made: after a short delay reveal the remaining cards
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdapter.reorderRewards(gifts);
                        for (Button bt : selectButtons) {
                            bt.setVisibility(View.GONE);
                        }
                        // Only children whose front face is still visible are flipped, so cards
                        // already picked are not turned again; getChildCount covers only the cards
                        // currently laid out.
                        for (int i = 0; i < gridView.getChildCount(); i++) {
                            if (gridView.getChildAt(i).findViewById(R.id.iv_front).getVisibility() == View.VISIBLE)
                                flipCard(gridView.getChildAt(i), 0f, 90f);
                        }
                        commitButton.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
            // Refreshes the grid after every accepted pick.
            rewardAdapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void flipCard(final View view, float startAngle, float endAngle) {
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        final float depthZ = 310.0f;

        // First half-turn, 0 to 90 degrees, ends with the card edge-on; its listener then swaps
        // the faces and runs the second half.
        FlipAnimation animation = new FlipAnimation(startAngle, endAngle, centerX, centerY, depthZ, true);
        animation.setDuration(500);
        // fillAfter keeps the edge-on last frame until ShowGiftRunnable starts the next animation.
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new FlipAnimationListener(view));
        view.startAnimation(animation);
    }

    /**
     * Rotates a view about its vertical centre line while moving it along the camera's z axis,
     * giving a 3D card-turn effect.
     */
    public class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depthZ;
        private final boolean reverse;
        private Camera camera;

        public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
                             boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depthZ = depthZ;
            this.reverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is created here, so applyTransformation depends on initialize having run
            // first, which the animation framework does before drawing.
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            final float fromDegrees = this.fromDegrees;
            // Linear in interpolated time: from 0 to 90 at time 0.5 gives 45 degrees, and the
            // interpolator shapes the time.
            float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            final Matrix matrix = transformation.getMatrix();

            // save and restore keep each frame's translate and rotate from building up in the
            // camera's state.
            camera.save();
            // reverse moves the card away from 0 to depthZ; otherwise it comes forward from depthZ
            // to 0; with depthZ 310, both give 155 at time 0.5.
            if (reverse) {
                camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moves the pivot to the view centre by shifting it to the origin before the rotation
            // and back after, so the card turns about its middle and not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    private final class FlipAnimationListener implements Animation.AnimationListener {
        private final View view;

        private FlipAnimationListener(View view) {
            this.view = view;
        }

        public void onAnimationEnd(Animation animation) {
            // Posted rather than run directly, so the face swap and the next animation start after
            // this callback returns.
            view.post(new ShowGiftRunnable(view));
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    private final class ShowGiftRunnable implements Runnable {
        private final View view;

        public ShowGiftRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            final float centerX = view.getWidth() / 2.0f;
            final float centerY = view.getHeight() / 2.0f;
            final float depthZ = 310.0f;

            // Swaps the faces while the card is edge-on, then turns it from -90 to 0 with its
            // depth easing back to zero, which completes the flip.
            view.findViewById(R.id.iv_front).setVisibility(View.GONE);
            view.findViewById(R.id.rl_gift).setVisibility(View.VISIBLE);

            FlipAnimation animation = new FlipAnimation(-90f, 0.0f, centerX, centerY, depthZ, false);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(animation);
        }
    }
}
