/*
 * Builds EaseUser profiles for chat display. The current chat user gets the nickname and avatar
 * given to the constructor. Any other username is looked up by the telephone column of the local
 * SQLite table update_user_head_portrait, and the matching row's nickname and head portrait are
 * copied in.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.bean.UpdateUserInformation;


public class ChatHelpA {

    private Context context;
    private String userName;
    private String photo;

    public ChatHelpA(Context context, String hx_name, String url) {
        this.context= context;
        this.userName = hx_name;
        this.photo = url;
    }

    public synchronized EaseUser getCurrentUserInfo() {
        String username = EMClient.getInstance().getCurrentUser();
        EaseUser user = new EaseUser(username);
        user.setNick(userName);
        user.setAvatar(photo);
        return user;
    }
    /**
     * 按号码查询联系人资料（查询数据库）
     */
    public Cursor findAll1(Context context, String telephone) {
        FenjixiezuoSqliteOpenHelper helper = new FenjixiezuoSqliteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The cursor is returned open; the caller closes it, as getUserInfo does after reading.
        String sql = "select * from update_user_head_portrait  where telephone=?";
        return db.rawQuery(sql, new String[]{telephone});
    }
    public EaseUser getUserInfo(String username) {
        EaseUser easeUser;
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            easeUser = getCurrentUserInfo();
        } else {
            easeUser = new EaseUser(username);
            Cursor cursor1 = findAll1(context, username);
            if (cursor1 != null) {
                // Each matching row overwrites nick and avatar, so with duplicate rows the last
                // one wins; with no rows, only the username is set.
                while (cursor1.moveToNext()) {
                    // user_id is read into UpdateUserInformation, but only the nickname and head
                    // portrait are used.
                    UpdateUserInformation information = new UpdateUserInformation(
                            cursor1.getString(cursor1.getColumnIndex("user_id")),
                            cursor1.getString(cursor1.getColumnIndex("user_head_portrait")),
                            cursor1.getString(cursor1.getColumnIndex("user_nickname")));
                    easeUser.setNick(information.getUserNickname());
                    easeUser.setAvatar(information.getUserHeadProtrait());
                }
                cursor1.close();
            }
        }
        return easeUser;
    }
}
