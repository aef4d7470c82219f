package com.alsania.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alsania.callback.MessageSendCallback;
import com.alsania.data.ChatMessage;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of private messages and of the conversation list, kept per logged-in user (owner).
 * A conversation row holds the last message with one peer (fuid) and its unread count.
 * Message states: 0 unread, 1 read, 2 sending, 3 sent, 4 failed, 6 locked (VIP).
 */
public class ChatDao implements MessageSendCallback {
    private static final String DB_NAME = "chat.db";
    private static final int DB_VERSION = 1;
    private static final String T_MESSAGE = "chat_message";
    private static final String T_CONVERSATION = "chat_conversation";
    private static final int STATE_UNREAD = 0;

    private static DbHelper helper;
    private static Context helperContext;

    private final SQLiteDatabase db;

    public ChatDao() {
        db = helper(ShowSelfApp.getAppContext()).getWritableDatabase();
    }

    /** One helper per application (a new process opens the database anew). */
    private static synchronized DbHelper helper(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helper = new DbHelper(app);
            helperContext = app;
        }
        return helper;
    }

    /**
     * Stores one message; returns its row id, or -1 when it could not be stored.
     */
    public long insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("owner", message.getOwnerUid());
        values.put("sender", message.getSenderUid());
        values.put("fuid", message.getFuid());
        values.put("message", message.getMessage());
        values.put("type", message.getType());
        values.put("state", message.getState());
        values.put("dateline", message.getDateline());
        values.put("url", message.getUrl());
        values.put("latitude", message.getLatitude());
        values.put("longitude", message.getLongitude());
        values.put("sender_name", message.getSenderName());
        values.put("avatar", message.getAvatar());
        values.put("gender", message.getGender());
        values.put("sub_type", message.getSubType());
        values.put("thumb_url", message.getThumbUrl());
        values.put("extra", message.getExtra());
        values.put("seq", message.getSeq());
        values.put("nickname", message.getNickname());
        values.put("duration", message.getDuration());
        values.put("send_time", message.getSendTime());
        values.put("date_string", message.getDateString());
        values.put("gift_count", message.getGiftCount());
        values.put("win_multiple", message.getWinMultiple());
        values.put("win_coin", message.getWinCoin());
        values.put("prop_id", message.getPropId());
        values.put("prop_action", message.getPropAction());
        return db.insert(T_MESSAGE, null, values);
    }

    /**
     * Writes the conversation row of the owner with the peer. A received message (sent false)
     * raises the unread count by one; names and avatar left empty keep the stored ones.
     */
    public synchronized void saveConversation(ChatMessage row, boolean sent) {
        String[] key = {String.valueOf(row.getOwnerUid()), String.valueOf(row.getFuid())};
        ChatMessage old = null;
        Cursor cursor = db.query(T_CONVERSATION, null, "owner = ? AND fuid = ?", key, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                old = readConversation(cursor);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("sender", row.getSenderUid());
        values.put("message", row.getMessage());
        values.put("type", row.getType());
        values.put("state", row.getState());
        values.put("dateline", row.getDateline());
        values.put("avatar", keep(row.getAvatar(), old == null ? null : old.getAvatar()));
        values.put("sender_name", keep(row.getSenderName(), old == null ? null : old.getSenderName()));
        values.put("nickname", keep(row.getNickname(), old == null ? null : old.getNickname()));
        values.put("level", row.getLevel() != 0 || old == null ? row.getLevel() : old.getLevel());
        values.put("gender", row.getGender() != 0 || old == null ? row.getGender() : old.getGender());
        values.put("relation", row.getRelation() != 0 || old == null ? row.getRelation() : old.getRelation());
        values.put("is_official", keep(row.getIsOfficial(), old == null ? null : old.getIsOfficial()));
        values.put("source_type", keep(row.getSourceType(), old == null ? null : old.getSourceType()));
        values.put("extra", row.getExtra());
        values.put("send_time", row.getSendTime());
        values.put("date_string", row.getDateString());
        int unread = old == null ? 0 : old.getUnreadCount();
        values.put("unread_count", sent ? unread : unread + 1);
        if (old == null) {
            values.put("owner", row.getOwnerUid());
            values.put("fuid", row.getFuid());
            db.insert(T_CONVERSATION, null, values);
        } else {
            db.update(T_CONVERSATION, values, "owner = ? AND fuid = ?", key);
        }
    }

    private static String keep(String value, String old) {
        return TextUtils.isEmpty(value) && old != null ? old : value;
    }

    /**
     * A page of the conversation with one peer, newest first.
     */
    public List<ChatMessage> queryMessages(int owner, int fuid, int offset, int limit) {
        Cursor cursor = db.query(T_MESSAGE, null, "owner = ? AND fuid = ?",
                new String[]{String.valueOf(owner), String.valueOf(fuid)}, null, null,
                "dateline DESC, _id DESC", offset + "," + limit);
        return readMessages(cursor);
    }

    /**
     * A page of the messages with every peer in the uid range (the service center), newest first.
     */
    public List<ChatMessage> queryMessages(int owner, int minFuid, int maxFuid, int offset, int limit) {
        Cursor cursor = db.query(T_MESSAGE, null, "owner = ? AND fuid >= ? AND fuid <= ?",
                new String[]{String.valueOf(owner), String.valueOf(minFuid), String.valueOf(maxFuid)},
                null, null, "dateline DESC, _id DESC", offset + "," + limit);
        return readMessages(cursor);
    }

    /**
     * A page of the owner's conversation rows, latest first.
     */
    public List<ChatMessage> getConversations(int owner, int offset, int limit) {
        List<ChatMessage> list = new ArrayList<>();
        Cursor cursor = db.query(T_CONVERSATION, null, "owner = ?", new String[]{String.valueOf(owner)},
                null, null, "dateline DESC, fuid DESC", offset + "," + limit);
        try {
            while (cursor.moveToNext()) {
                list.add(readConversation(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Number of the owner's conversation rows.
     */
    public int getMessageCount(int owner) {
        return queryInt("SELECT COUNT(*) FROM " + T_CONVERSATION + " WHERE owner = ?", String.valueOf(owner));
    }

    /**
     * Deletes the conversation row and every message with the peer.
     */
    public void deleteConversation(int owner, int fuid) {
        String[] args = {String.valueOf(owner), String.valueOf(fuid)};
        db.delete(T_CONVERSATION, "owner = ? AND fuid = ?", args);
        db.delete(T_MESSAGE, "owner = ? AND fuid = ?", args);
    }

    public void deleteMessage(String id, long time) {
        if (id == null) {
            return;
        }
        db.delete(T_MESSAGE, "_id = ? AND dateline = ?", new String[]{id, String.valueOf(time)});
    }

    /**
     * Unread messages of all the owner's conversations.
     */
    public int getUnreadCount(int owner) {
        return queryInt("SELECT SUM(unread_count) FROM " + T_CONVERSATION + " WHERE owner = ?",
                String.valueOf(owner));
    }

    /**
     * Unread messages of the owner's conversation with one peer.
     */
    public int getUnreadCount(int owner, int fuid) {
        return queryInt("SELECT unread_count FROM " + T_CONVERSATION + " WHERE owner = ? AND fuid = ?",
                String.valueOf(owner), String.valueOf(fuid));
    }

    /**
     * Gives the peer's unread messages the state (1: read) and clears the conversation's count.
     */
    public void updateReadState(int state, int fuid, int owner) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update(T_MESSAGE, values, "owner = ? AND fuid = ? AND sender = fuid AND state = ?",
                new String[]{String.valueOf(owner), String.valueOf(fuid), String.valueOf(STATE_UNREAD)});
        ContentValues count = new ContentValues();
        count.put("unread_count", 0);
        db.update(T_CONVERSATION, count, "owner = ? AND fuid = ?",
                new String[]{String.valueOf(owner), String.valueOf(fuid)});
    }

    /**
     * The same for every peer in the uid range (the service center).
     */
    public void updateReadState(int state, int owner, int minFuid, int maxFuid) {
        String[] range = {String.valueOf(owner), String.valueOf(minFuid), String.valueOf(maxFuid)};
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update(T_MESSAGE, values, "owner = ? AND fuid >= ? AND fuid <= ? AND sender = fuid AND state = "
                + STATE_UNREAD, range);
        ContentValues count = new ContentValues();
        count.put("unread_count", 0);
        db.update(T_CONVERSATION, count, "owner = ? AND fuid >= ? AND fuid <= ?", range);
    }

    /**
     * Marks every received unread message of the owner read and clears all unread counts.
     */
    public void clearUnread(int owner) {
        String[] args = {String.valueOf(owner)};
        ContentValues values = new ContentValues();
        values.put("state", 1);
        db.update(T_MESSAGE, values, "owner = ? AND sender = fuid AND state = " + STATE_UNREAD, args);
        ContentValues count = new ContentValues();
        count.put("unread_count", 0);
        db.update(T_CONVERSATION, count, "owner = ?", args);
    }

    /**
     * Sets the state of the message with this key: its send time, or its row id when it has none.
     */
    public void updateStatus(int state, String key) {
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update(T_MESSAGE, values, "send_time = ? OR (send_time IS NULL AND _id = ?)", new String[]{key, key});
    }

    /**
     * Stores the uploaded image (or video preview) and its thumbnail for the message with this key.
     */
    public void updateMedia(String key, String url, String thumbUrl) {
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("thumb_url", thumbUrl);
        db.update(T_MESSAGE, values, "send_time = ? OR (send_time IS NULL AND _id = ?)", new String[]{key, key});
    }

    @Override
    public int getMessageState(String msgId) {
        Cursor cursor = db.query(T_MESSAGE, new String[]{"state"}, "_id = ?", new String[]{msgId},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean updateMessageState(String msgId, int fromState, int toState) {
        ContentValues values = new ContentValues();
        values.put("state", toState);
        int rows = db.update(T_MESSAGE, values, "_id = ? AND state = ?",
                new String[]{msgId, String.valueOf(fromState)});
        return rows == 0;
    }

    private int queryInt(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<ChatMessage> readMessages(Cursor cursor) {
        List<ChatMessage> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                message.setOwnerUid(getInt(cursor, "owner"));
                message.setSenderUid(getInt(cursor, "sender"));
                message.setUid(getInt(cursor, "fuid"));
                message.setMessage(getString(cursor, "message"));
                message.setType(getInt(cursor, "type"));
                message.setStatus(getInt(cursor, "state"));
                message.setDateline(getLong(cursor, "dateline"));
                message.setImageUrl(getString(cursor, "url"));
                message.setLocation(cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")));
                message.setSenderName(getString(cursor, "sender_name"));
                message.setAvatar(getString(cursor, "avatar"));
                message.setGender(getInt(cursor, "gender"));
                message.setSubType(getInt(cursor, "sub_type"));
                message.setThumbnailUrl(getString(cursor, "thumb_url"));
                message.setExtra(getString(cursor, "extra"));
                message.setSeq(getLong(cursor, "seq"));
                message.setNickname(getString(cursor, "nickname"));
                message.setDuration(getInt(cursor, "duration"));
                message.setSendTime(getString(cursor, "send_time"));
                message.setDateString(getString(cursor, "date_string"));
                message.setGiftCount(getInt(cursor, "gift_count"));
                message.setWinMultiple(getInt(cursor, "win_multiple"));
                message.setWinCoin(getInt(cursor, "win_coin"));
                message.setPropId(getLong(cursor, "prop_id"));
                message.setPropAction(getLong(cursor, "prop_action"));
                list.add(message);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ChatMessage readConversation(Cursor cursor) {
        ChatMessage row = new ChatMessage();
        row.setOwnerUid(getInt(cursor, "owner"));
        row.setUid(getInt(cursor, "fuid"));
        row.setSenderUid(getInt(cursor, "sender"));
        row.setMessage(getString(cursor, "message"));
        row.setType(getInt(cursor, "type"));
        row.setStatus(getInt(cursor, "state"));
        row.setDateline(getLong(cursor, "dateline"));
        row.setAvatar(getString(cursor, "avatar"));
        row.setSenderName(getString(cursor, "sender_name"));
        row.setNickname(getString(cursor, "nickname"));
        row.setLevel(getInt(cursor, "level"));
        row.setGender(getInt(cursor, "gender"));
        row.setRelation(getInt(cursor, "relation"));
        row.setIsOfficial(getString(cursor, "is_official"));
        row.setSourceType(getString(cursor, "source_type"));
        row.setExtra(getString(cursor, "extra"));
        row.setSendTime(getString(cursor, "send_time"));
        row.setDateString(getString(cursor, "date_string"));
        row.setUnreadCount(getInt(cursor, "unread_count"));
        return row;
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    private static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " owner INTEGER, sender INTEGER, fuid INTEGER, message TEXT, type INTEGER,"
                    + " state INTEGER, dateline INTEGER, url TEXT, latitude REAL, longitude REAL,"
                    + " sender_name TEXT, avatar TEXT, gender INTEGER, sub_type INTEGER, thumb_url TEXT,"
                    + " extra TEXT, seq INTEGER, nickname TEXT, duration INTEGER, send_time TEXT,"
                    + " date_string TEXT, gift_count INTEGER, win_multiple INTEGER, win_coin INTEGER,"
                    + " prop_id INTEGER, prop_action INTEGER)");
            db.execSQL("CREATE INDEX idx_message_peer ON " + T_MESSAGE + " (owner, fuid, dateline)");
            db.execSQL("CREATE TABLE " + T_CONVERSATION + " (owner INTEGER, fuid INTEGER, sender INTEGER,"
                    + " message TEXT, type INTEGER, state INTEGER, dateline INTEGER, avatar TEXT,"
                    + " sender_name TEXT, nickname TEXT, level INTEGER, gender INTEGER, relation INTEGER,"
                    + " is_official TEXT, source_type TEXT, extra TEXT, send_time TEXT, date_string TEXT,"
                    + " unread_count INTEGER, PRIMARY KEY (owner, fuid))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
