package com.alsania.ui.show;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsania.ui.ImageDragActivity;
import com.alsania.ui.SignedIn;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile popup and the room chat's @reply: a tap on a face in the room opens the profile popup; @TA replies; the avatar zooms. */
@RunWith(AppRunner.class)
public class ProfilePopupTest {
    private final AppHost host = new AppHost();

    @Test
    public void tapOnAViewerOpensTheProfileAtTaRepliesAndAvatarZooms() throws Exception {
        RoomPeer peer = new RoomPeer(12011, 5001);
        try {
            AudioShowActivity room = InRoom.enter(host, "13800012004", 12004, 5001);
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("2人"), 5000));
            LinearLayout faces = room.findViewById(R.id.ll_yj_audiences);
            AppHost.tap(faces.getChildAt(0));
            assertTrue(host.runUntil(() -> host.visibleTexts().containsAll(List.of("热心观众", "ID:12011", "常来看看", "上海")), 5000));

            // @TA puts the name in the chat input; the line reaches the room and the other phone
            SignedIn.pause(host);
            assertTrue(host.click("@TA"));
            EditText input = room.findViewById(R.id.et_chat_context);
            assertTrue(host.runUntil(() -> "@热心观众".equals(input.getText().toString()), 5000));
            InRoom.send(host, room, input.getText() + " 你好");
            assertTrue(host.runUntil(() -> InRoom.messages(room).contains("话痨：@热心观众 你好"), 5000));
            assertTrue(host.runUntil(() -> peer.heardLine("@热心观众 你好"), 5000));

            // the avatar of the popup opens the big picture
            SignedIn.pause(host);
            AppHost.tap(faces.getChildAt(0));
            assertTrue(host.runUntil(() -> host.visibleTexts().contains("热心观众"), 5000));
            SignedIn.pause(host);
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iv_profile_avatar).performClick();
            assertTrue(host.runUntil(() -> host.current() instanceof ImageDragActivity, 5000));
            assertTrue(host.current().getIntent().getStringExtra("url").endsWith("/files/home/cover-1011.png"));
        } finally {
            peer.close();
        }
    }
}
