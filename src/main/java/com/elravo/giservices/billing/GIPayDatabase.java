package com.elravo.giservices.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchase requests (request id, SKU, payload, in the order they were made) and purchase records
 * (receipt and user, status, request id) in SQLite. Text lookups answer "" when nothing is found.
 */
public class GIPayDatabase extends SQLiteOpenHelper
{
    private static final String NAME = "gipay.db";
    private static final int VERSION = 1;

    private static final String REQUESTS = "requests";
    private static final String PURCHASES = "purchases";

    private SQLiteDatabase mDatabase = null;

    public GIPayDatabase(Context context)
    {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE requests (id INTEGER PRIMARY KEY AUTOINCREMENT, request_id TEXT NOT NULL, sku TEXT NOT NULL, payload TEXT NOT NULL)");
        db.execSQL("CREATE TABLE purchases (receipt TEXT NOT NULL, user TEXT NOT NULL, status TEXT NOT NULL, request_id TEXT NOT NULL, PRIMARY KEY (receipt, user))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public synchronized void Open()
    {
        if (mDatabase == null || !mDatabase.isOpen())
        {
            mDatabase = getWritableDatabase();
        }
    }

    public synchronized void Close()
    {
        close();
        mDatabase = null;
    }

    /** The open database; it is opened again when a callback comes after Close. */
    private SQLiteDatabase Database()
    {
        Open();
        return mDatabase;
    }

    public synchronized void SavePurchaseRequest(String requestID, String sku, String payload)
    {
        ContentValues values = new ContentValues();
        values.put("request_id", requestID);
        values.put("sku", sku);
        values.put("payload", payload != null ? payload : "");
        Database().insert(REQUESTS, null, values);
    }

    public synchronized String GetPayload(String requestID)
    {
        return QueryText("SELECT payload FROM requests WHERE request_id = ? ORDER BY id DESC LIMIT 1", requestID);
    }

    public synchronized String GetSKU(String requestID)
    {
        return QueryText("SELECT sku FROM requests WHERE request_id = ? ORDER BY id DESC LIMIT 1", requestID);
    }

    public synchronized String GetLastSavedSKU()
    {
        return QueryText("SELECT sku FROM requests ORDER BY id DESC LIMIT 1");
    }

    public synchronized String GetLastSavedRequestID()
    {
        return QueryText("SELECT request_id FROM requests ORDER BY id DESC LIMIT 1");
    }

    public synchronized void CreatePurchase(String receipt, String user, GIPayPurchaseRecordStatus status, String requestID)
    {
        ContentValues values = new ContentValues();
        values.put("receipt", receipt);
        values.put("user", user);
        values.put("status", status.name());
        values.put("request_id", requestID != null ? requestID : "");
        Database().insertWithOnConflict(PURCHASES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized GIPayPurchaseRecord GetPurchaseRecord(String receipt, String user)
    {
        return Record(QueryText("SELECT status FROM purchases WHERE receipt = ? AND user = ?", receipt, user));
    }

    public synchronized GIPayPurchaseRecord GetPurchaseRecordWithRequest(String requestID)
    {
        return Record(QueryText("SELECT status FROM purchases WHERE request_id = ?", requestID));
    }

    /** Moves the purchase from one status to another; false when it was not in the first. */
    public synchronized boolean UpdatePurchaseStatus(String receipt, GIPayPurchaseRecordStatus from, GIPayPurchaseRecordStatus to)
    {
        ContentValues values = new ContentValues();
        values.put("status", to.name());
        return Database().update(PURCHASES, values, "receipt = ? AND status = ?", new String[] {receipt, from.name()}) > 0;
    }

    public synchronized boolean HasPurchasesToRetryValidation()
    {
        return !QueryText("SELECT COUNT(*) FROM purchases WHERE status = ?", GIPayPurchaseRecordStatus.VALIDATION_RETRY.name()).equals("0");
    }

    private static GIPayPurchaseRecord Record(String status)
    {
        return status.isEmpty() ? null : new GIPayPurchaseRecord(GIPayPurchaseRecordStatus.valueOf(status));
    }

    private String QueryText(String sql, String... arguments)
    {
        try (Cursor cursor = Database().rawQuery(sql, arguments))
        {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }
}
