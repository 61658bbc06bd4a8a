/*
 * STAND-IN, not the product: Android's media provider, which Robolectric lacks. A content provider
 * for the "media" authority that keeps its rows in SQLite and its files in the app's cache folder:
 * insert, query (with selection and sort order), update, openFile, getType and delete, for images
 * and videos.
 */
package com.aldalin.gameraMobile.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

class MediaStoreStub : ContentProvider() {

    companion object {
        private val COLUMNS = setOf(
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.IS_PENDING,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        /** Registers the provider for the "media" authority. */
        fun install(): MediaStoreStub = Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
    }

    private val folder by lazy { File(context!!.cacheDir, "media-store").apply { mkdirs() } }
    private val db by lazy {
        SQLiteDatabase.openOrCreateDatabase(File(folder, "media.db"), null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT NOT NULL, " +
                "_display_name TEXT, mime_type TEXT, date_added INTEGER, is_pending INTEGER DEFAULT 0, relative_path TEXT)")
        }
    }

    override fun onCreate() = true

    /** "images" or "video", from content://media/external/<collection>/media[/id]. */
    private fun collection(uri: Uri) = uri.pathSegments.getOrNull(1) ?: throw IllegalArgumentException("Unknown uri $uri")

    private fun id(uri: Uri) = if (uri.pathSegments.size > 3) ContentUris.parseId(uri) else null

    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String, Array<String>> {
        val clauses = mutableListOf("collection = ?")
        val values = mutableListOf(collection(uri))
        id(uri)?.let { clauses.add("_id = ?"); values.add(it.toString()) }
        selection?.let { clauses.add("($it)"); values.addAll(args.orEmpty()) }
        return clauses.joinToString(" AND ") to values.toTypedArray()
    }

    private fun rowValues(values: ContentValues?) = ContentValues().apply {
        values?.keySet()?.filter { it in COLUMNS }?.forEach { key -> put(key, values.get(key)?.toString()) }
    }

    fun file(id: Long) = File(folder, "$id")

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = rowValues(values).apply { put("collection", collection(uri)) }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis())
        val id = db.insertOrThrow("media", null, row)
        file(id).createNewFile()
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (clause, args) = where(uri, selection, selectionArgs)
        return db.query("media", projection?.map { it }?.toTypedArray(), clause, args, null, null, sortOrder)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (clause, args) = where(uri, selection, selectionArgs)
        val row = rowValues(values)
        return if (row.isEmpty) 0 else db.update("media", row, clause, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (clause, args) = where(uri, selection, selectionArgs)
        db.query("media", arrayOf("_id"), clause, args, null, null, null).use { cursor ->
            while (cursor.moveToNext()) file(cursor.getLong(0)).delete()
        }
        return db.delete("media", clause, args)
    }

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = id(uri) ?: throw IllegalArgumentException("No item in $uri")
        val file = file(id)
        if (!file.exists()) throw java.io.FileNotFoundException("$uri")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
