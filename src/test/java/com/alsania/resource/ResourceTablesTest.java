/*
 * The first test has the provider ask the backend for its version and sync the data for that
 * version. It then reads constants, gift names, the grouped gift list and styles through
 * ResourceManager's static lookups. A second test syncs version 1 and turns a JSON message
 * template into fragments with values and font colours. A third checks placeholder filling. The
 * lookups need the sync callback to have fired first.
 */
package com.alsania.resource;

import com.alsania.show.bean.GiftBean;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The resource lists are synced by version, kept on disk, looked up and turned into styled text. */
@RunWith(AppRunner.class)
public class ResourceTablesTest {

    @Test
    public void syncedListsAreKeptOnDiskAndLookedUp() {
        DefaultResourceProvider provider = ResourceManager.getProvider();
        // One-element arrays let the callbacks store results, since lambdas cannot assign to
        // locals; -2 means no answer yet.
        int[] server = {-2};
        boolean[] synced = {false};
        provider.getRsVersion(version -> server[0] = version);
        AppHost host = new AppHost();
        assertTrue(host.runUntil(() -> server[0] != -2, 5000));
        // The completion callback sets the flag that the next wait polls.
        provider.getRsData(server[0], 0, () -> synced[0] = true);
        assertTrue(host.runUntil(() -> synced[0], 5000));

        // a fresh read of the disk copy gives the server's version
        assertEquals(server[0], provider.refreshAndgetVersion());
        assertEquals("客服小助手", ResourceManager.getConstantsString("user.customer.service.nickname"));
        // Reads the name of the gifts row whose giftid is 1.
        assertEquals("玫瑰", ResourceManager.getResourceString("gifts", "giftid", 1, "name"));

        // enabled categories only, the backpack last; test gifts left out; sorted by price
        LinkedHashMap<String, ArrayList<GiftBean>> gifts = ResourceManager.getGiftListData();
        assertEquals(List.of("礼物", "豪华", ResourceManager.BACKPACK), new ArrayList<>(gifts.keySet()));
        assertEquals("棒棒糖", gifts.get("礼物").get(0).getName());
        // Only two gifts remain in the first category once the test gifts are left out.
        assertEquals(2, gifts.get("礼物").size());
        assertEquals(1, ResourceManager.getGiftTplsListData().get(0).count);

        // The time fragment's style is read only after updateFragment has run on the synced data.
        ResourceManager.updateFragment();
        assertEquals("#999999", ((Map<?, ?>) ResourceManager.mTimeFragment.getStyle()).get("fontColor"));
    }

    @Test
    public void messageTemplateBecomesStyledFragments() {
        DefaultResourceProvider provider = ResourceManager.getProvider();
        boolean[] synced = {false};
        // Syncs version 1 directly, without asking the backend for its version.
        provider.getRsData(1, 0, () -> synced[0] = true);
        assertTrue(new AppHost().runUntil(() -> synced[0], 5000));
        List<ResolvedMessage> messages = ResourceManager.getResolveMessages(
                "{\"templates\":[\"enterRoom\"],\"nickname\":\"阿杰\"}", "default");
        List<ResolvedMessage.Fragment> parts = messages.get(0).getFragments();
        // The nickname field becomes the first fragment with its own colour, and the template's
        // fixed text follows as the second fragment.
        assertEquals("阿杰", parts.get(0).getValue());
        assertEquals("#FFB400", ((Map<?, ?>) parts.get(0).getStyle()).get("fontColor"));
        assertEquals(" 进入了直播间", parts.get(1).getValue());
    }

    @Test
    public void templateValuesFillOnlyTheirOwnPlaceholder() {
        // $id is a prefix of $idx, and the expected result shows that each key replaces only the
        // placeholder of exactly its name, so $idx becomes 8 rather than 5 followed by x.
        List<Object> filled = ResourceManager.getProvider().getResource("$id号 $idx 送出$num个",
                Map.of("id", "5", "idx", "8", "num", "3"));
        assertEquals(List.of("5号 8 送出3个"), filled);
    }
}
