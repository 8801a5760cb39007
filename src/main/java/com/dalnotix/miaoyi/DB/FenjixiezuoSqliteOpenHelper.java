/*
 * Creates and opens the local SQLite database miaoyi.db at version 1 with three tables: two with
 * the same user columns and one pairing a hospital with its id. getInstance hands out one shared
 * helper, built from the context given on the first call. insertDoctors writes doctor rows into
 * the first table.
 */
package com.dalnotix.miaoyi.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnotix.miaoyi.ui.i.bean.Doctors;

import java.util.List;

public class FenjixiezuoSqliteOpenHelper extends SQLiteOpenHelper{
    private static final String DB_NAME = "miaoyi.db";
    private Context mcContext;
    static FenjixiezuoSqliteOpenHelper mInstance;
    public FenjixiezuoSqliteOpenHelper(Context context) {
        super(context,DB_NAME,null,1);
        mcContext=context;
    }
    /**
     * Synchronized so two threads cannot each build a helper; later calls return the first
     * instance and ignore their context argument.
     */
    public static synchronized FenjixiezuoSqliteOpenHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new FenjixiezuoSqliteOpenHelper(context);
        }
        return mInstance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file is first created, so changes to these
        // statements do not reach a database that already exists at version 1.
        final String update_head_portrait = "create table update_user_head_portrait(id integer primary key autoincrement,user_id text," +
                "user_head_portrait text,user_nickname text,telephone text)";
        db.execSQL(update_head_portrait);

        final String update_head_portrait2 = "create table update_Patient_head_portrait(id integer primary key autoincrement,user_id text," +
                "user_head_portrait text,user_nickname text,telephone text)";
        db.execSQL(update_head_portrait2);

        //医院存储
        final String hospital_value = "create table hospital_value_h(id integer primary key autoincrement,hospital text," +
                "hospitalId text)";
        db.execSQL(hospital_value);

    }

    /** Adds a row to update_user_head_portrait for each doctor; a null list adds none. */
    public void insertDoctors(List<Doctors> doctors) {
        // Opening for writing creates the file and runs onCreate on first use.
        SQLiteDatabase db = getWritableDatabase();
        for (int x = 0; doctors != null && x < doctors.size(); x++) {
            ContentValues values = new ContentValues();
            values.put("user_id", doctors.get(x).getId());
            values.put("user_head_portrait", doctors.get(x).getPhoto());
            values.put("user_nickname", doctors.get(x).getName());
            values.put("telephone", doctors.get(x).getPhone());
            // user_id has no unique constraint, so inserting the same doctor twice adds a second
            // row with a new autoincrement id.
            db.insert("update_user_head_portrait", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
