package com.alsania.data;

/**
 * In-memory unread counts behind the red dots and number badges. Screens write the counts they
 * learn and read the texts; a text is null when there is nothing to show.
 */
public class BadgeManager {

    private static BadgeManager instance;

    /** Unread private messages, read as chatUnreadCount and unreadCount. */
    private int chatUnreadCount;
    private int discussCount;
    private int praiseCount;
    private int luckNum;
    /** Pending army join applications, also shown as the army home red dot. */
    private int armyApproveCount;
    private int armyUnreadCount;
    private final UnreadBadges unreadBadges = new UnreadBadges();

    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /** Unread counts of the friend feed tabs. */
    public static class UnreadBadges {
        private int attentionCount;
        private int giftCount;
        private int honorCount;
        private int uploadCount;

        public int getAttentionCount() {
            return attentionCount;
        }

        public void setAttentionCount(int attentionCount) {
            this.attentionCount = attentionCount;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }

        public int getHonorCount() {
            return honorCount;
        }

        public void setHonorCount(int honorCount) {
            this.honorCount = honorCount;
        }

        public int getUploadCount() {
            return uploadCount;
        }

        public void setUploadCount(int uploadCount) {
            this.uploadCount = uploadCount;
        }

        /** One more unread news of a friend feed tab, by 10063's type: 1 upload, 2 gift, 3 follow, 4 honor. */
        public synchronized void addNews(int type) {
            switch (type) {
                case 1: uploadCount++; break;
                case 2: giftCount++; break;
                case 3: attentionCount++; break;
                case 4: honorCount++; break;
            }
        }
    }

    public UnreadBadges getUnreadBadges() {
        return unreadBadges;
    }

    public synchronized int getChatUnreadCount() {
        return chatUnreadCount;
    }

    public synchronized void setChatUnreadCount(int count) {
        chatUnreadCount = Math.max(0, count);
    }

    public int getUnreadCount() {
        return getChatUnreadCount();
    }

    public void setUnreadCount(int count) {
        setChatUnreadCount(count);
    }

    public void updateChatBadge(int count) {
        setChatUnreadCount(count);
    }

    public synchronized void setDiscussCount(int discussCount) {
        this.discussCount = Math.max(0, discussCount);
    }

    public synchronized void setPraiseCount(int praiseCount) {
        this.praiseCount = Math.max(0, praiseCount);
    }

    public synchronized void setLuckNum(int luckNum) {
        this.luckNum = luckNum;
    }

    /** Badge text of all message-box notifications: chats, comments and praises. */
    public synchronized String getNotificationNum() {
        return badgeText(chatUnreadCount + discussCount + praiseCount);
    }

    public String getNotificationText() {
        return getNotificationNum();
    }

    public String getNotificationNumText() {
        return getNotificationNum();
    }

    /** Non-empty while private messages are unread; the read-all buttons follow it. */
    public synchronized String getUnreadText() {
        return badgeText(chatUnreadCount);
    }

    public String getUnreadNotice() {
        return getUnreadText();
    }

    public String getLastMessageId() {
        return getUnreadText();
    }

    public synchronized void setArmyApproveCount(int count) {
        armyApproveCount = Math.max(0, count);
    }

    public void setArmyRedDotCount(int count) {
        setArmyApproveCount(count);
    }

    public synchronized int getArmyRedDotCount() {
        return armyApproveCount;
    }

    public synchronized void setArmyUnreadCount(int count) {
        armyUnreadCount = Math.max(0, count);
    }

    public synchronized int getArmyBadgeCount() {
        return armyApproveCount + armyUnreadCount;
    }

    /** Drops every count, on logout. */
    public synchronized void clear() {
        chatUnreadCount = 0;
        discussCount = 0;
        praiseCount = 0;
        luckNum = 0;
        armyApproveCount = 0;
        armyUnreadCount = 0;
        unreadBadges.attentionCount = 0;
        unreadBadges.giftCount = 0;
        unreadBadges.honorCount = 0;
        unreadBadges.uploadCount = 0;
    }

    private static String badgeText(int count) {
        if (count <= 0) {
            return null;
        }
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
