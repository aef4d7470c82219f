/*
 * Reuses the anchor ranking header's per-position views to show PK rankings. For each entry it
 * binds the avatar, nickname, level image, a contribution line and the live animation, and rewires
 * the avatar tap. The view lists and the context and imageLoader fields are inherited from
 * RankingListAnchorHeader. A tap passes the login and agreement checks before opening CardActivity
 * with the entry's uid.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.mifeng.ui.R;
import com.alsania.data.PKRankingData;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.LoginChecker;

import java.util.List;

public class RankingListPKHeader extends RankingListAnchorHeader {
    public RankingListPKHeader(Context context) {
        super(context);
    }

    public RankingListPKHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingListPKHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty data leaves every view as it was. The list must not be longer than the
     * inherited view lists, because position i indexes each of them. Positions beyond the list
     * keep their previous content.
     */
    public void setPKData(List<PKRankingData> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Held in a final local so each listener captures its own entry rather than the
                // loop position.
                final PKRankingData pkData = data.get(i);
                avatarViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When startDefault returns true the tap ends here; the card opens only
                        // when it returns false and isAgreed is true, and the cast needs an
                        // Activity context.
                        if (LoginListDialogActivity.startDefault((Activity)getContext())) {
                        } else {
                            boolean islogin = LoginChecker.isAgreed();
                            if (!islogin) {
                                // The callback does nothing, so this path does not continue to the
                                // card screen.
                                LoginChecker.showPrivacyIfNeeded((Activity) getContext(), new LoginChecker.LoginCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                    }
                                });
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(context, CardActivity.class);
                                Bundle bundle = new Bundle();
                                // CardActivity reads the uid from the key "id".
                                bundle.putInt("id", pkData.uid);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                ImageLoader2.loadAvatar(context, pkData.avatar, R.drawable.ranking_list_default_avatar_bg, R.drawable.ranking_list_default_avatar_bg, avatarViews.get(i));
                nicknameViews.get(i).setText(pkData.nickname);
                imageLoader.displayImage(pkData.mediaUrl, levelViews.get(i));
                // The view list named roomIdViews receives the contribution text, formatted with
                // the ranking_list_pk_contribute resource.
                roomIdViews.get(i).setText(String.format(context.getString(R.string.ranking_list_pk_contribute), pkData.contribution));
                // Only liveStatus 1 is checked here, with no role type condition. Any other value
                // hides the view and clears the SVGA, so a rebind stops an earlier animation.
                if (pkData.liveStatus == 1) {
                    liveStatusViews.get(i).setVisibility(VISIBLE);
                    ImageLoader2.loadSvga(context, "top3_living.svga", liveStatusViews.get(i));
                } else {
                    liveStatusViews.get(i).setVisibility(GONE);
                    ImageLoader2.clearSvga(liveStatusViews.get(i));
                }
            }
        }
    }

}
