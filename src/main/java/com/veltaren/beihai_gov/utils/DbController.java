/*
 * Stores downloaded-news records in one SQLite table through a single shared controller.
 * getInstance builds the controller on the application context, and its helper creates the table
 * on first open. Writes key on the unique htmlName, so saving the same page again replaces its
 * row. Reads map each row to a DownloadNewsBean with check set to false, and batch deletes run in
 * one transaction.
 */
package com.veltaren.beihai_gov.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltaren.beihai_gov.greendaobean.DownloadNewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载新闻数据库操作(SQLite)
 */
public class DbController {
    private static final String DB_NAME = "beihai_gov.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "download_news";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_HTML_NAME = "htmlName";
    private static final String COLUMN_NEWS_DATE = "newsDate";
    private static final String COLUMN_DOWN_DATE = "downDate";
    private static final String COLUMN_FILE_PATH = "filePath";
    private static final String COLUMN_IMG_URL = "imgUrl";

    private static DbController mInstance;
    private final Context mContext;
    private final DbHelper mDbHelper;

    private DbController(Context context) {
        mContext = context;
        mDbHelper = new DbHelper(context);
    }

    /**
     * 获取单例(使用Application Context)
     */
    public static synchronized DbController getInstance(Context context) {
        // The instance keeps the application context so that it does not hold on to an activity.
        // It falls back to the given context only when getApplicationContext returns null. A
        // different context replaces the instance and its helper.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new DbController(appContext);
        }
        return mInstance;
    }

    /**
     * 插入记录，htmlName相同时替换
     */
    public void insertOrReplace(DownloadNewsBean bean) {
        if (bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // A null id is left out so that AUTOINCREMENT assigns one.
        if (bean.getId() != null) {
            values.put(COLUMN_ID, bean.getId());
        }
        values.put(COLUMN_TITLE, bean.getTitle());
        values.put(COLUMN_HTML_NAME, bean.getHtmlName());
        values.put(COLUMN_NEWS_DATE, bean.getNewsDate());
        values.put(COLUMN_DOWN_DATE, bean.getDownDate());
        values.put(COLUMN_FILE_PATH, bean.getFilePath());
        values.put(COLUMN_IMG_URL, bean.getImgUrl());
        // htmlName is UNIQUE, so REPLACE deletes the clashing row and inserts this one. With no id
        // given, the new row gets a new, higher _id, so saving a page again moves it to the end of
        // searchAll.
        mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 查询所有记录(按插入顺序，最新的在最后)
     */
    public List<DownloadNewsBean> searchAll() {
        List<DownloadNewsBean> list = new ArrayList<>();
        // Ascending _id follows insertion order, because AUTOINCREMENT never reuses an id.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(readBean(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 按htmlName查询，没有时返回null
     */
    public DownloadNewsBean searchByWhere(String htmlName) {
        if (htmlName == null) {
            return null;
        }
        // htmlName is unique, so at most one row can match. The limit only stops the scan early.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_NAME, null, COLUMN_HTML_NAME + " = ?",
                new String[]{htmlName}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? readBean(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 删除所有记录
     */
    public void deleteAll() {
        mDbHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * 删除多条记录(有id按id，否则按htmlName)
     */
    public void deleteByEntities(List<DownloadNewsBean> beans) {
        if (beans == null || beans.size() <= 0) {
            return;
        }
        // The batch runs as one transaction. If an exception skips setTransactionSuccessful,
        // endTransaction rolls back every delete. A bean with neither an id nor an htmlName is
        // skipped.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (DownloadNewsBean bean : beans) {
                if (bean.getId() != null) {
                    db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(bean.getId())});
                } else if (bean.getHtmlName() != null) {
                    db.delete(TABLE_NAME, COLUMN_HTML_NAME + " = ?", new String[]{bean.getHtmlName()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * check has no column, so every loaded bean starts unchecked.
     */
    private DownloadNewsBean readBean(Cursor cursor) {
        return new DownloadNewsBean(
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HTML_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NEWS_DATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DOWN_DATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_PATH)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IMG_URL)),
                false);
    }

    /**
     * Opens the database file at version DB_VERSION and creates the table the first time it is
     * opened.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_HTML_NAME + " TEXT UNIQUE, "
                    + COLUMN_NEWS_DATE + " TEXT, "
                    + COLUMN_DOWN_DATE + " TEXT, "
                    + COLUMN_FILE_PATH + " TEXT, "
                    + COLUMN_IMG_URL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, deleting every stored row before the table is
            // recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
