/*
 * Opens the SQLite store `im.db` at version 1, with messages keyed by client id and conversations
 * keyed by chat id, and hands callers its writable database; one helper is kept per application
 * context.
 */
package cn.weldalor.im.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The IM store on the device: the messages of the kept chat types, and the conversations.
 */
internal class ImDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "im.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // With client_id as the primary key, saving a message replaces its earlier row.
        db.execSQL("CREATE TABLE chat_message (client_id INTEGER PRIMARY KEY, msg_id INTEGER, dialog_id INTEGER, " +
            "create_time INTEGER, content TEXT, chat_type INTEGER)")
        db.execSQL("CREATE TABLE chat_info (chat_id INTEGER PRIMARY KEY, chat_type INTEGER, last_message TEXT, draft TEXT, is_top INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Synchronized so two threads can't each create a helper; a different application context
     * replaces the kept one.
     */
    companion object {
        private var instance: ImDatabase? = null

        /**
         * The store of the running app.
         */
        @Synchronized
        fun of(context: Context): SQLiteDatabase = context.applicationContext.let { app ->
            (instance?.takeIf { it.context === app } ?: ImDatabase(app).also { instance = it }).writableDatabase
        }
    }
}
