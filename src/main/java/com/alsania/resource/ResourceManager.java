/*
 * Static lookups into the app's downloaded resource configuration, all served by one lazily
 * created DefaultResourceProvider. The single-value getters format a small JSON query naming a
 * table, a match column and value, and a result column, then cast the provider's answer; a miss
 * becomes -1 or "". The list getters turn the raw maps stored under a type key into beans, and the
 * gift and template getters then sort and filter those beans into UI models. Static state is the
 * cached provider, the cached message-definition map and mTimeFragment, which this class only
 * assigns inside updateFragment and which stays null until that runs.
 */
package com.alsania.resource;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.data.PkPunishGift;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResourceManager {
    public static final String ANCHOR_GRADE_LIST = "shallUserGrades";
    public static final String GIFT = "gifts";//礼物信息
    /**
     * Key for the final, always empty category that getGiftListData appends after all configured
     * gift categories.
     */
    public static final String BACKPACK = "背包";//背包(特殊的礼物信息)
    public static final String GIFT_TEMPLATES = "giftTemplates";
    public static final String GIFT_CATEGORIES = "giftCategories";
    public static final String GAME_RESOURCES = "gameResources";
    public static final String TREASURE_BOXES = "treasureBoxes";
    public static final String PRELOADS = "preloads";
    /**
     * Cached provider, filled by the first call to getProvider and reused by every lookup
     * afterwards.
     */
    private static DefaultResourceProvider provider;
    /**
     * File name handed to FileUtil.getObject when the message-definition map has to be loaded.
     */
    private static String path = "YJLiveShowMessageDefineData.txt";
    public static ResolvedMessage.Fragment mTimeFragment;

    /**
     * Cache for getMessageDefineMap; it is loaded again whenever it is null or empty.
     */
    private static HashMap<String, Object> mMessageDefineMap;


    public static DefaultResourceProvider getProvider() {
        // The check is repeated inside the lock so that a thread which waited on the lock does not
        // call getInstance a second time.
        if (provider == null) {
            synchronized (DefaultResourceProvider.class) {
                if (provider == null) {
                    provider = DefaultResourceProvider.getInstance();
                }
            }
        }
        return provider;
    }

    /**
     * 按类型取资源数据列表
     *
     * @param cls  类实体
     * @param type 类型
     */
    public static <T> List<T> getResDataList(Class<T> cls, String type) {
        // Returns an empty list, never null, when the provider has no data lists or nothing under
        // this type; each raw map is turned into a cls instance by MessageDataParse.of.
        List<T> resultList = new ArrayList<T>();
        Map<String, List<Map<String, Object>>> dataLists = getProvider().getResourceMap().getDataLists();
        List<Map<String, Object>> mapList;
        if (dataLists != null) {
            mapList = dataLists.get(type);
        } else {
            return resultList;
        }
        if (mapList != null && mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                resultList.add(MessageDataParse.of(mapList.get(i), cls));
            }
        }
        return resultList;
    }

    /*******
     * 按类型取资源数据列表，经 JSON 转换为实体
     *
     * @param cls
     * @param type
     */
    public static <T> List<T> getResDataListNew(Class<T> cls, String type) {
        List<T> resultList = new ArrayList<T>();
        Map<String, List<Map<String, Object>>> dataLists = getProvider().getResourceMap().getDataLists();
        List<Map<String, Object>> mapList;
        if (dataLists != null) {
            mapList = dataLists.get(type);
        } else {
            return resultList;
        }
        if (mapList != null && mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                // Serialising the raw map and parsing it again lets fastjson's own name and type
                // mapping build the bean, instead of MessageDataParse.
                resultList.add(JSON.parseObject(JSON.toJSONString(mapList.get(i)), cls));
            }
        }
        return resultList;
    }

    public static void updateFragment() {
        // The existing fragment object is reused, so any holder of mTimeFragment sees the new
        // style without fetching it again.
        if (mTimeFragment == null) {
            mTimeFragment = new ResolvedMessage.Fragment();
        }
        List<TimeStyle> timeStyleList = ResourceManager.getResDataList(
                TimeStyle.class, "styles");
        Map timeMap = null;
        if (timeStyleList != null) {
            for (TimeStyle timeStyle : timeStyleList) {
                // Only entries named timeStyle with theme white are used; if several match, the
                // last one wins; if none match, the style is set to null.
                if (timeStyle.getName().equals("timeStyle")) {
                    if (timeStyle.getTheme().equals("white")) {
                        try {
                            timeMap = objectToMap(timeStyle);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        mTimeFragment.setStyle(timeMap);
        mTimeFragment.setType(FragmentType.of("Text"));
    }


    /**
     * 将对象的字段转成 Map
     *
     * @param obj
     * @return
     * @throws IllegalAccessException
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        // Only fields declared on the runtime class itself are read, including private and static
        // ones, and not inherited fields. For example, an object with fields name="timeStyle" and
        // theme="white" gives {name=timeStyle, theme=white}; HashMap keeps no field order.
        Map<String, Object> map = new HashMap<String, Object>();
        Class<?> clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Object value = field.get(obj);
            map.put(fieldName, value);
        }
        return map;

    }


    public static Object getResourceByFormat(String json) {
        // The string must be a query in the format built by getResourceObj; the provider alone
        // interprets it.
        return getProvider().getResource(json);
    }

    public static List<ResolvedMessage> getResolveMessages(String json,
                                                           String name) {
        // A new resolver is created on each call and bound to the shared provider.
        MessageResolver resolver = new MessageResolver();
        resolver.setResourceProvider(getProvider());
        Map map = JsonUtil.fromJson(json, Map.class);
        // Only a payload that has a templates key is resolved; any other payload yields an empty
        // list.
        if (map.containsKey("templates")) {
            return resolver.resolve(map, name);
        } else {
            return new ArrayList<ResolvedMessage>();
        }
    }

    private static <T> Object getResourceObj(String resource, String key, T value, String property) {
        Object obj = null;
        try {
            // Every value is written as a quoted string. For example, ("userGrades", "grade", 5,
            // "note") becomes {"res":"userGrades", "cons":{"grade":"5"},"property":"note"},
            // meaning: from userGrades, the row whose grade is 5, the column note.
            String template = "{\"res\":\"%s\", \"cons\":{\"%s\":\"%s\"},\"property\":\"%s\"}";
            String json = String.format(template, resource, key, value, property);
            obj = ResourceManager.getResourceByFormat(json);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        return obj;
    }

    public static int getResourceInt(String resource, String key, Object value, String property) {
        // A negative Integer or an empty String is treated as "no key" and returns -1 without
        // querying the provider.
        if (value instanceof Integer && (Integer) value < 0) {
            return -1;
        }
        if (value instanceof String && TextUtils.isEmpty((String) value)) {
            return -1;
        }
        Object rObj = getResourceObj(resource, key, value, property);
        // If the stored value is not an Integer, the cast throws ClassCastException to the caller;
        // getConstantsInt relies on this to fall back to parsing the string form.
        return rObj == null ? -1 : (Integer) rObj;
    }

    private static float getResourceFloat(String resource, String key, Object value, String property) {
        if (value instanceof Integer && (Integer) value < 0) {
            return -1;
        }
        if (value instanceof String && TextUtils.isEmpty((String) value)) {
            return -1;
        }
        Object rObj = getResourceObj(resource, key, value, property);
        // Same contract as getResourceInt, but the result is cast to Float.
        return rObj == null ? -1 : (Float) rObj;
    }

    public static String getResourceString(String resource, String key, Object value, String property) {
        String str = "";
        if (value instanceof Integer && (Integer) value < 0) {
            return "";
        }
        if (value instanceof String && TextUtils.isEmpty((String) value)) {
            return "";
        }
        Object rObj = getResourceObj(resource, key, value, property);
        // A miss, or a negative or empty lookup value, gives "", never null, so the callers below
        // can call methods such as replace on the result.
        return rObj == null ? str : (String) rObj;
    }

    public static int getConstantsInt(String key) {
        // A missing constant returns -1 from getResourceInt, not 0. The result is 0 only when the
        // stored value is not an Integer and its string form is empty or does not parse. For
        // example, a constant stored as the text "30" fails the cast, is read again as a string
        // and parsed to 30.
        int value = 0;
        try {
            value = getResourceInt("constants", "key", key, "value");
        } catch (ClassCastException e) {
            e.printStackTrace();
            try {
                String v = getConstantsString(key);
                if (!TextUtils.isEmpty(v)) {
                    value = Integer.parseInt(v);
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
        return value;
    }

    public static float getConstantsFloat(String key) {
        // Same fallback as getConstantsInt: a missing key gives -1, a non-Float value is parsed
        // from its string form, and an unparsable one gives 0.
        float f = 0;
        try {
            f = getResourceFloat("constants", "key", key, "value");
        } catch (ClassCastException e) {
            e.printStackTrace();
            try {
                String v = getConstantsString(key);
                if (!TextUtils.isEmpty(v)) {
                    f = Float.parseFloat(v);
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
        return f;
    }

    public static String getConstantsString(String key) {
        // In the constants table, rows are matched on the key column and the value column is
        // returned.
        return getResourceString("constants", "key", key, "value");
    }

    /****
     * 获取角标url
     *
     * @param grade
     * @return
     */
    public static String getCornerMarkUrl(int grade) {
        // The key is built from the grade; grade 3 looks up "cornMark.3".
        return getResourceString("constants", "key", "cornMark." + grade, "value");
    }

    /****
     * 获取财富名称
     *
     * @param grade
     * @return
     */
    public static String getWealthName(int grade) {
        // A negative grade returns "" without a query, because getResourceString short-circuits
        // negative Integers.
        return getResourceString("userGrades", "grade", grade, "note");
    }

    /****
     * 获取财富url
     *
     * @param grade
     * @return
     */
    public static String getWealthUrl(int grade) {
        return getResourceString("userGrades", "grade", grade, "highlightImage");
    }

    public static String getPublicMsgBgUrl(String key) {
        return getResourceString("constants", "key", key, "value");
    }

    public static HashMap<String, Object> getMessageDefineMap() {
        if (mMessageDefineMap == null || mMessageDefineMap.size() == 0) {
            // The unchecked cast assumes the file holds a HashMap; a null or empty result is
            // loaded again on the next call.
            mMessageDefineMap = (HashMap<String, Object>) FileUtil.getObject(path);
        }
        return mMessageDefineMap;
    }

    public static String getPKWinningStreakUrl(int WinningStreak) {
        // The win streak is capped at 100 before it replaces {winTimes}: 150 gives "100" and 7
        // gives "7". A missing constant stays "".
        return getResourceString("constants", "key", "pk.winTimes.url", "value").replace("{winTimes}", WinningStreak > 100 ? (100 + "") : (WinningStreak + ""));
    }

    public static String getChunhuangPKWinningStreakUrl(int WinningStreak) {
        return getResourceString("constants", "key", "videopk.winTimes.url", "value").replace("{winTimes}", WinningStreak > 100 ? (100 + "") : (WinningStreak + ""));
    }


    public static ArrayList<PkPunishGift> getPKARList() {
        try {
            // The constant is a comma-separated list of gift ids; each gift's url and name are
            // then looked up in the gifts table by giftid.
            String ftnGifts = getResourceString("constants", "key", "pk.punish.gift.ids", "value");
            if (!TextUtils.isEmpty(ftnGifts)) {
                String[] ftnGiftIds = ftnGifts.split(",");
                // A value such as "," splits into a zero-length array, so the method skips the
                // loop and returns null.
                if (ftnGiftIds != null && ftnGiftIds.length > 0) {
                    ArrayList<PkPunishGift> sArPkGifts = new ArrayList<PkPunishGift>();
                    for (int i = 0; i < ftnGiftIds.length; i++) {
                        PkPunishGift pkGift = new PkPunishGift();
                        // A non-numeric id, for example " 13" with a space, throws here; the catch
                        // below then discards the whole list and null is returned.
                        int id = Integer.parseInt(ftnGiftIds[i]);
                        pkGift.setGiftId(id);
                        pkGift.setUrl(getResourceString("gifts", "giftid", id, "url"));
                        pkGift.setName(getResourceString("gifts", "giftid", id, "name"));
                        sArPkGifts.add(pkGift);
                    }
                    return sArPkGifts;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*****
     * 获取pk显示谁先选择的时间
     *
     * @return
     */
    public static int getFirstUserDisplay() {
        // Returns the configured seconds, or -1 when the constant is missing or not an integer.
        String ftnGifts = getResourceString("constants", "key", "pk.first.user.display", "value");
        if (!TextUtils.isEmpty(ftnGifts)) {
            try {
                int seconds = Integer.parseInt(ftnGifts);
                return seconds;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /*****
     * 获取pk倒计时的时间
     *
     * @return
     */
    public static int getFirstUserCountDownSeconds() {
        String ftnGifts = getResourceString("constants", "key", "pk.first.user.choose.seconds", "value");
        // Returns -1 both when the constant is missing and when it is not an integer, so callers
        // cannot tell those cases apart.
        if (!TextUtils.isEmpty(ftnGifts)) {
            try {
                int seconds = Integer.parseInt(ftnGifts);
                return seconds;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /*****
     * 获取pk倒计时开关
     *
     * @return
     */
    public static boolean getFirstUserCountDownEnable() {
        String ftnGifts = getResourceString("constants", "key", "pk.first.user.choose.enable", "value");
        // Only the integer 1 enables this; a text such as "true" fails to parse and gives false.
        if (!TextUtils.isEmpty(ftnGifts)) {
            try {
                int enable = Integer.parseInt(ftnGifts);
                return enable == 1;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static String getPKTypeIcon(int type) {
        // Each PK type has its own constant, for example type 2 reads "pk.grade.icon.new.2".
        return getResourceString("constants", "key", "pk.grade.icon.new." + type, "value");
    }

    public static int getServiceCenterMinUid() {
        String uid = getResourceString("constants", "key", "user.customer.service.uid.min", "value");
        // Returns -1 when the bound is missing or not numeric; the same holds for
        // getServiceCenterMaxUid below.
        if (!TextUtils.isEmpty(uid)) {
            try {
                int id = Integer.parseInt(uid);
                return id;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static int getServiceCenterMaxUid() {
        String uid = getResourceString("constants", "key", "user.customer.service.uid.max", "value");
        if (!TextUtils.isEmpty(uid)) {
            try {
                int id = Integer.parseInt(uid);
                return id;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static String getServiceCenterAvatar() {
        return getResourceString("constants", "key", "user.customer.service.avatar", "value");
    }

    public static String getServiceCenterNickname() {
        return getResourceString("constants", "key", "user.customer.service.nickname", "value");
    }

    //PK站点接口请求地址
    public static String getPKMobileBaseUrl() {
        // The remoteTest environment reads a separate test constant; every other environment reads
        // the production key.
        if (NetConfig.getEnvironment() == NetConfig.Environment2.remoteTest) {
            return getResourceString("constants", "key", "pk.mobile.base.url.test", "value");
        }
        return getResourceString("constants", "key", "pk.mobile.base.url", "value");
    }

    //直播间举报类型
    public static String getReportType() {
        return getResourceString("constants", "key", "user.offence.reporting.list", "value");
    }

    /**
     * 使用新版守护，否则，使用旧版
     */
    public static boolean getUseNewGuard() {
        // Only the exact string "1" enables the feature, so a missing constant (returned as "")
        // means the old version is used; the three flags below follow the same rule.
        return "1".equals(getConstantsString("user.profile.guard.h5"));
    }

    /**
     * 使用新版商城进行跳转
     */
    public static boolean getUseNewStore() {
        return "1".equals(getConstantsString("h5.mall.available"));
    }

    /**
     * 使用新版VIP
     */
    public static boolean getUseNewVip() {
        return "1".equals(getConstantsString("user.profile.vip.h5"));
    }

    /**
     * 使用新版车辆
     */
    public static boolean getUserNewVehicle() {
        return "1".equals(getConstantsString("user.profile.vehicle.h5"));
    }

    /**
     * 房间守护h5url
     *
     * @return
     */
    public static String getRoomGuardNewUrl() {
        return getConstantsString("h5.guard.guardRoom");
    }

    public static String getGuardNewUrl() {
        return getConstantsString("h5.guard.myConfig");
    }

    /*******
     * 获取服饰h5的url
     *
     * @return
     */
    public static String getClothUrl() {
        return getConstantsString("h5.personal.clothes");
    }

    /*******
     * 获取VIPh5的url
     *
     * @return
     */
    public static String getVIPUrl() {
        return getConstantsString("h5.personal.myVip");
    }

    /*******
     * 获取商城h5的url
     *
     * @return
     */
    public static String getStoreUrl() {
        return getConstantsString("h5.mall");
    }

    /********
     * 获取交通工具h5的url
     *
     * @return
     */
    public static String getVehicleUrl() {
        return getConstantsString("h5.vehicle.self");
    }

    /**
     * 视频最大的录制时间
     *
     * @return 单位（毫秒）
     */
    public static long getVideoMaxDuration() {
        String value = getConstantsString("video.max.duration");
        // The constant is in seconds and is converted to milliseconds: "60" gives 60000. A missing
        // value gives the default of 120000 ms, while a non-numeric value throws
        // NumberFormatException to the caller.
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value) * 1000;
        } else {
            return 2 * 60 * 1000;
        }
    }

    /**
     * 获取url的正则
     *
     * @return
     */
    public static String getH5UrlPattern() {
        String pattern = getConstantsString("strict.url.pattern");
        return pattern;
    }

    /*****
     * 首页轮播时间
     *
     * @return
     */
    public static String getLunboInterval() {
        // Returned as raw text; callers must parse the millisecond count themselves.
        String time = getResourceString("constants", "key", "homepage.rotate.milliseconds", "value");
        return time;
    }

    //宝箱相关
    public static String getTreasureBoxesTitle1() {
        String title1 = getResourceString("constants", "key", "treasurebox.item.name.1", "value");
        return title1;
    }

    public static String getTreasureBoxesTitle2() {
        String title2 = getResourceString("constants", "key", "treasurebox.item.name.2", "value");
        return title2;
    }

    //宝箱小提示气泡
    public static String getGameBoxBubble() {
        String bubble = getResourceString("constants", "key", "play.box.bubble.before.show.seconds", "value");
        return bubble;
    }

    public static LinkedHashMap<String, ArrayList<GiftBean>> getGiftListData() {
        // The map is a LinkedHashMap so that the order of its keys follows category displayOrder,
        // with the backpack entry last; each key is a category name and its value is that
        // category's gift list.
        LinkedHashMap<String, ArrayList<GiftBean>> listMap = new LinkedHashMap<>();
        SparseArray<String> catNames = new SparseArray<>();

        List<ResourceGiftCategoryInfo> giftCategoryInfos = ResourceManager.getResDataList(
                ResourceGiftCategoryInfo.class, ResourceManager.GIFT_CATEGORIES);
        Collections.sort(giftCategoryInfos, new Comparator<ResourceGiftCategoryInfo>() {
            @Override
            public int compare(ResourceGiftCategoryInfo o1, ResourceGiftCategoryInfo o2) {
                // Categories are sorted ascending by displayOrder.
                return o1.getDisplayOrder() - o2.getDisplayOrder();
            }
        });

        Iterator<ResourceGiftCategoryInfo> iter = giftCategoryInfos.iterator();
        while (iter.hasNext()) {
            ResourceGiftCategoryInfo info = iter.next();
            // Disabled categories get no entry, so their gifts are dropped later when the category
            // lookup returns null.
            if (info.getStatus() == 0) { //跳过已禁用的分类
                continue;
            }
            // catNames maps a category id to its name; the gift loop below uses it to find the
            // list each gift goes into.
            catNames.put(info.getCategoryId(), info.getName());
            // Two enabled categories with the same name share one map entry: the later put
            // replaces the list with a new empty one, and both ids resolve to it.
            listMap.put(info.getName(), new ArrayList<GiftBean>());
        }
        listMap.put(BACKPACK, new ArrayList<GiftBean>());

        List<ResourceGiftInfo> list = ResourceManager.getResDataList(
                ResourceGiftInfo.class, ResourceManager.GIFT);

        // Gifts are sorted by displayOrder, then by price, then by giftid, all ascending, so gifts
        // keep this order within each category list.
        Collections.sort(list, new Comparator<ResourceGiftInfo>() {
            @Override
            public int compare(ResourceGiftInfo o1, ResourceGiftInfo o2) {
                int ord1 = o1.getDisplayOrder();
                int ord2 = o2.getDisplayOrder();
                if (ord1 != ord2) {
                    return ord1 - ord2;
                }
                Integer p1 = o1.getPrice();
                Integer p2 = o2.getPrice();
                // This branch runs only when the prices differ. For example, with equal
                // displayOrder, a null price against 10 returns -1, so the gift without a price
                // sorts first; 20 against 10 returns 10.
                if (p1 == null ? p2 != null : !p1.equals(p2)) {
                    if (p1 == null || p2 == null) {
                        return p1 == null ? -1 : 1;
                    }
                    return p1 - p2;
                }
                // Equal prices, or both null, fall through to giftid as the final tie-break.
                return o1.getGiftid() - o2.getGiftid();
            }
        });

        Iterator<ResourceGiftInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResourceGiftInfo giftInfo = iterator.next();
            // Disabled gifts (status 0) and test gifts (isTest above 0) are left out of every
            // list.
            if (giftInfo.getStatus() == 0 || giftInfo.getIsTest() > 0) {
                continue;
            }
            GiftBean gift = new GiftBean();
            gift.setGiftNum(0);
            gift.setId(String.valueOf(giftInfo.getGiftid()));
            gift.setName(giftInfo.getName());
            gift.setNote(giftInfo.getNote());
            gift.setPic_url(giftInfo.getUrl());
            gift.setPrice(String.valueOf(giftInfo.getPrice()));
            gift.setState(giftInfo.getStatus());
            gift.setType(giftInfo.getSubcategory());
            gift.setViewUrl(giftInfo.getViewUrl());
            gift.setOriginalUrl(giftInfo.getOriginalUrl());
            String category = catNames.get(giftInfo.getCategory());
            // Gifts whose category is unknown or disabled are skipped, after their bean has
            // already been built.
            if (category == null) {
                continue;
            }
            listMap.get(category).add(gift);
        }
        return listMap;
    }


    public static ArrayList<GiftTpls> getGiftTplsListData() {
        ArrayList<GiftTpls> list = new ArrayList<GiftTpls>();
        List<ResourceGiftTemplateInfo> list2 = ResourceManager.getResDataList(
                ResourceGiftTemplateInfo.class, ResourceManager.GIFT_TEMPLATES);
        // Templates are sorted ascending by count before they are copied into GiftTpls.
        Collections.sort(list2, new Comparator<ResourceGiftTemplateInfo>() {
            @Override
            public int compare(ResourceGiftTemplateInfo lhs, ResourceGiftTemplateInfo rhs) {
                return lhs.getCount() - rhs.getCount();
            }
        });
        Iterator<ResourceGiftTemplateInfo> iterator = list2.iterator();
        while (iterator.hasNext()) {
            ResourceGiftTemplateInfo giftinfo = iterator.next();
            GiftTpls gifttpls = new GiftTpls();
            gifttpls.count = giftinfo.getCount();
            gifttpls.gifttpl_id = giftinfo.getTplId();
            gifttpls.icon = giftinfo.getUrl();
            gifttpls.note = giftinfo.getNote();
            list.add(gifttpls);
        }
        return list;

    }

    public static ArrayList<GiftTpls> getGiftTplsListRemoveZeroData() {
        ArrayList<GiftTpls> list = new ArrayList<GiftTpls>();
        List<ResourceGiftTemplateInfo> list2 = ResourceManager.getResDataList(
                ResourceGiftTemplateInfo.class, ResourceManager.GIFT_TEMPLATES);
        Collections.sort(list2, new Comparator<ResourceGiftTemplateInfo>() {
            @Override
            public int compare(ResourceGiftTemplateInfo lhs, ResourceGiftTemplateInfo rhs) {
                return lhs.getCount() - rhs.getCount();
            }
        });
        Iterator<ResourceGiftTemplateInfo> iterator = list2.iterator();
        while (iterator.hasNext()) {
            ResourceGiftTemplateInfo giftinfo = iterator.next();
            GiftTpls gifttpls = new GiftTpls();
            gifttpls.count = giftinfo.getCount();
            gifttpls.gifttpl_id = giftinfo.getTplId();
            gifttpls.icon = giftinfo.getUrl();
            gifttpls.note = giftinfo.getNote();
            list.add(gifttpls);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                GiftTpls gifttpls = list.get(i);
                // Only the first zero-count template is removed, because the loop breaks right
                // after the removal. Sorted counts [0, 0, 1] become [0, 1].
                if (gifttpls.count == 0) {
                    list.remove(gifttpls);
                    break;
                }
            }
        }
        return list;

    }

    public static boolean getPreLoadEnable() {
        String result = ResourceManager.getResourceString("constants", "key", "system.pre.load.enable", "value");
        // This is on unless the value is exactly "false", so a missing constant enables
        // preloading. The two flags below work the other way and need exactly "true".
        return !"false".equals(result);
    }

    public static boolean getPreLoad4GEnable() {
        String result = ResourceManager.getResourceString("constants", "key", "system.pre.load.4g.enable", "value");
        return "true".equals(result);
    }

    public static boolean getPreLoadEnterRoom() {
        String result = ResourceManager.getResourceString("constants", "key", "system.pre.load.enter.room", "value");
        return "true".equals(result);
    }

    public static int getPreLoadMaxPerDay() {
        String result = ResourceManager.getResourceString("constants", "key", "system.pre.load.max.per.day", "value");
        // A missing constant gives 0; a non-numeric value throws NumberFormatException to the
        // caller.
        return StringUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
    }

    //认证
    public static String getNewAuthentication() {
        String newAuth = ResourceManager.getResourceString("constants", "key", "h5.personal.realNameId", "value");
        return newAuth;
    }

    public static boolean getNewAuthenticationEnable() {
        return "1".equals(getConstantsString("realNameId.enabled"));
    }

    public static String getNewArmyUrl(int type) {
        // Each army type has its own background constant, for example "army.group.bg.index.1".
        String url = ResourceManager.getResourceString("constants", "key", "army.group.bg.index." + type, "value");
        return url;
    }

    public static String getAvatarStyle() {
        String style = ResourceManager.getResourceString("constants", "key", "avatar.person.detail.style", "value");
        return style;
    }

    //    pcServers
    public static String getRoomPcOfIp() {
        // Reads the opServerIp column of the pcServers row whose serverName is of_server1.
        return getResourceString("pcServers", "serverName", "of_server1", "opServerIp");
    }

    public static int getRoomPcOfPort() {
        // A stored port that is not an Integer throws ClassCastException here, because this method
        // has no string fallback.
        return getResourceInt("pcServers", "serverName", "of_server1", "opPort");
    }

    //礼物静态图
    public static String getGiftUtl(String gidiID) {
        // The id is sent as a string value; an empty id returns "" without querying the provider.
        return getResourceString("gifts", "giftid", gidiID, "url");
    }
}
