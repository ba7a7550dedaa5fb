/*
 * Opens the app's SQLite file through SQLiteOpenHelper and hands table creation and upgrades to
 * per-table DAO singletons, each of which owns its own schema. On first creation, onCreate asks
 * each listed DAO to create its table in the same SQLiteDatabase. When the stored version is lower
 * than DATABASE_VERSION, onUpgrade passes both numbers to the same DAOs, and each one decides
 * whether to drop and rebuild. A DAO whose table should exist needs a call in both methods.
 */
package com.dw.babytime.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name inside the app's database directory; changing it would make the helper open a
     * different, empty database.
     */
    private static final String DATABASE_NAME = "babytime.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. CloudFileDao,
     * FarmDao, FavorFileDao and FileCacheDao treat any stored version of 1 or more as current, so
     * for them a bump from 2 to 3 rebuilds nothing.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * A null cursor factory means default cursors; the file is opened only on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GrowthDao.Instance().onCreate(db);
        ActivityDao.Instance().onCreate(db);
        ActivityStatisDao.Instance().onCreate(db);
        BabyDao.Instance().onCreate(db);
        FileCacheDao.Instance().onCreate(db);
        RelativeDao.Instance().onCreate(db);
        MsgDao.Instance().onCreate(db);
        UserDao.Instance().onCreate(db);
        RefreshTimeDao.Instance().onCreate(db);
        HistoryDao.Instance().onCreate(db);
        CloudFileDao.Instance().onCreate(db);
        MsgUserDao.Instance().onCreate(db);
        AdBannerDao.Instance().onCreate(db);
        ParentAstTaskInfoDao.Instance().onCreate(db);
        RelativeRecDao.Instance().onCreate(db);
        RelativeRecUserDao.Instance().onCreate(db);
        ActivityMediaStatisDao.Instance().onCreate(db);
        LocalActCommentDao.Instance().onCreate(db);
        LocalActQuickLikeDao.Instance().onCreate(db);
        FavorFileDao.Instance().onCreate(db);
        PrenatalCareDao.Instance().onCreate(db);
        PrenatalCareIndexDao.Instance().onCreate(db);
        PrenatalCareItemDao.Instance().onCreate(db);
        ParentAstCellItemDao.Instance().onCreate(db);
        AdScreenOverlayDao.Instance().onCreate(db);
        WebViewScrollCacheDao.Instance().onCreate(db);
        UserMsgDao.Instance().onCreate(db);
        UserMsgGroupDao.Instance().onCreate(db);
        InteractionMsgDao.Instance().onCreate(db);
        IntelCodeDao.Instance().onCreate(db);
        LocalUserMsgDao.Instance().onCreate(db);
        IdeaUserDao.Instance().onCreate(db);
        IdeaQuestionDao.Instance().onCreate(db);
        IdeaQuestionDetailDao.Instance().onCreate(db);
        IdeaUploadAnswerDao.Instance().onCreate(db);
        QuoraUserDao.Instance().onCreate(db);
        QuoraQuestionDao.Instance().onCreate(db);
        QuoraQuestionDetailDao.Instance().onCreate(db);
        QuoraUploadAnswerDao.Instance().onCreate(db);
        FarmDao.Instance().onCreate(db);
        ToolBabyDao.Instance().onCreate(db);
        PgntWeightRecordDao.Instance().onCreate(db);
        ActivityPrivacyDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        GrowthDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RefreshTimeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HistoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        // CloudFileDao keeps its rows here unless oldVersion is below 1.
        CloudFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MsgUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdBannerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentAstTaskInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeRecDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeRecUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityMediaStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActCommentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActQuickLikeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FavorFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareIndexDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentAstCellItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdScreenOverlayDao.Instance().onUpgrade(db, oldVersion, newVersion);
        WebViewScrollCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        InteractionMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IntelCodeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalUserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaUploadAnswerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        QuoraUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        QuoraQuestionDao.Instance().onUpgrade(db, oldVersion, newVersion);
        QuoraQuestionDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        QuoraUploadAnswerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        // If FarmDao rebuilds, its settings reset happens at this point in the sequence, outside
        // the database transaction.
        FarmDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ToolBabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PgntWeightRecordDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityPrivacyDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
