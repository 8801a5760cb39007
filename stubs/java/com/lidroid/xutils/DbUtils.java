// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: stores entities in SQLite. Fields marked @Id
// (an INTEGER auto-increment key) or @Column are the columns; values are always bound as ? parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DbUtils {
    private static final String TAG = "DbUtils";
    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (");
        List<Field> columns = columns(entityType);
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            Class<?> type = field.getType();
            sql.append(i > 0 ? ", \"" : "\"").append(columnName(field)).append('"');
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(type == int.class || type == boolean.class || type == Date.class ? " INTEGER" : " TEXT");
            }
            if (field.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        execute(sql.append(')').toString(), new Object[0]);
    }

    /** Inserts a new row; the @Id field is left to the auto-increment key. */
    public void save(Object entity) throws DbException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field field : columns(entity.getClass())) {
            if (!field.isAnnotationPresent(Id.class)) {
                names.append(names.length() > 0 ? ", \"" : "\"").append(columnName(field)).append('"');
                marks.append(marks.length() > 0 ? ", ?" : "?");
                args.add(valueOf(field, entity));
            }
        }
        execute("INSERT INTO \"" + tableName(entity.getClass()) + "\" (" + names + ") VALUES (" + marks + ")",
                args.toArray());
    }

    /** Writes the named columns of an entity to its row, found by its @Id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        StringBuilder sql = new StringBuilder("UPDATE \"" + tableName(entity.getClass()) + "\" SET ");
        List<Object> args = new ArrayList<Object>();
        Field id = null;
        for (Field field : columns(entity.getClass())) {
            if (field.isAnnotationPresent(Id.class)) {
                id = field;
            } else if (Arrays.asList(updateColumnNames).contains(columnName(field))) {
                sql.append(args.isEmpty() ? "\"" : ", \"").append(columnName(field)).append("\" = ?");
                args.add(valueOf(field, entity));
            }
        }
        args.add(valueOf(id, entity));
        execute(sql.append(" WHERE \"").append(columnName(id)).append("\" = ?").toString(), args.toArray());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM \"" + tableName(entityType) + "\"", new Object[0]);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        execute("DELETE FROM \"" + tableName(entityType) + "\" WHERE " + where, where.getArgs());
    }

    public long count(Class<?> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM \"" + tableName(entityType) + "\"", null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> list = query(entityType, null, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector.getEntityType(), selector.getWhere(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector.getEntityType(), selector.getWhere(), "");
    }

    /** A table not yet created gives no rows. */
    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> entityType, WhereBuilder where, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        if (!tableExists(entityType)) {
            return result;
        }
        String sql = "SELECT * FROM \"" + tableName(entityType) + "\"" + (where == null ? "" : " WHERE " + where) + limit;
        if (debug) {
            Log.d(TAG, sql);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, where == null ? null : where.getArgs());
            List<Field> columns = columns(entityType);
            while (cursor.moveToNext()) {
                Object entity = entityType.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(entity, cursor.getInt(index) != 0);
                    } else if (type == Date.class) {
                        field.set(entity, new Date(cursor.getLong(index)));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean tableExists(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void execute(String sql, Object[] args) throws DbException {
        if (debug) {
            Log.d(TAG, sql);
        }
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            database.execSQL(sql, args);
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.column() : field.getName();
    }

    private static Object valueOf(Field field, Object entity) throws DbException {
        try {
            return WhereBuilder.toDbValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
