/*
 * Per-table insert, query, update and delete operations. Each takes the open SQLiteDatabase as an
 * argument instead of holding one, and query also takes a row range through limitFirst and
 * limitEnd.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table-level access to one table of the community database.
 */
public interface IDataAccess {

	int delete(SQLiteDatabase db, String whereClause, String[] whereArgs);

	long insert(SQLiteDatabase db, ContentValues initialValues);

	Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs,
			String sortOrder, int limitFirst, int limitEnd);

	int update(SQLiteDatabase db, String whereClause, String[] whereArgs, ContentValues values);
}
