package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import function.CursorFactoryFunction;

/**
 * Cursor factory whose payload type depends on kind; a mismatch throws ClassCastException inside
 * newCursor.
 */
public final class a_2 implements SQLiteDatabase.CursorFactory {

    public final int a;

    public final Object b;

    public a_2(Object payload, int kind) {
        this.a = kind;
        this.b = payload;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
            SQLiteQuery query) {
        int kind = this.a;
        Object payload = this.b;
        switch (kind) {
            // Kind 0 expects a SupportSQLiteQuery payload.
            case 0:
                return FrameworkSQLiteDatabase.a((SupportSQLiteQuery) payload, db, driver,
                        editTable, query);

            // Any nonzero kind expects a CursorFactoryFunction payload.
            default:
                return FrameworkSQLiteDatabase.b((CursorFactoryFunction) payload, db,
                        driver,
                        editTable, query);
        }
    }
}
