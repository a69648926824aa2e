/*
 * Keeps alerts in one table of TEXT columns. Every static method takes a fresh handle from
 * TiaPerpheralApp.db, so that field must be set before any call. Rows are grouped by alertType
 * into 'open', 'missedCall' and 'assigned'. Chat rows are looked up by broadCastID and emergency
 * rows by emergencyId. An alert enters through insert, is turned into ContentValues by setToTable,
 * and comes back out through setToModel, which reads columns by position. A row usually moves from
 * open to assigned through swapToAssignedAlerts and leaves through one of the two remove methods.
 */
package com.britevan.tiatele.DBController;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Alert;

import java.util.ArrayList;

public class TblAlert {

    /**
     * These names serve both as the DDL column list and in every WHERE clause. Their order in
     * create fixes the column positions that setToModel reads.
     */
    static String TBL_NAME = "Alert";
    static String id = "id";
    static String type = "type";
    static String userId = "userId";
    static String userName = "userName";
    static String emergencyId = "emergencyId";
    static String unreadMessage = "unreadMessage";
    static String broadCastID = "broadCastID";
    static String lastMessage = "lastMessage";
    static String createdOn = "createdOn";
    static String latitude = "latitude";
    static String longitude = "longitude";
    static String phone = "phone";
    static String stateName = "stateName";
    static String messageLevel = "messageLevel";
    static String critical = "critical";
    static String description = "description";
    static String age = "age";
    static String mobileNo = "mobileNo";
    static String missCallDateTime = "missCallDateTime";
    static String message = "message";
    static String send = "send";
    static String status = "status";
    static String alertType = "alertType";
    /**
     * Create table in sql
     */
    public static void create(SQLiteDatabase db) {
        Log.d("TiaMD ", "Create Doctor Table");
        // The table has no primary key or unique constraint. Inserting the same alert twice
        // therefore stores two rows, and every update, delete and count below acts on all matching
        // copies.
        String CREATE_TABLE =
                 "CREATE TABLE " + TBL_NAME + "("
                        + id + " TEXT,"
                        + type + " TEXT,"
                        + userId + " TEXT,"
                        + userName + " TEXT,"
                        + emergencyId + " TEXT,"
                        + unreadMessage + " TEXT,"
                        + broadCastID + " TEXT,"
                        + lastMessage + " TEXT,"
                        + createdOn + " TEXT,"
                        + latitude + " TEXT,"
                        + longitude + " TEXT,"
                        + phone + " TEXT,"
                        + stateName + " TEXT,"
                        + messageLevel + " TEXT,"
                        + critical + " TEXT,"
                        + description + " TEXT,"
                        + age + " TEXT,"
                        + mobileNo + " TEXT,"
                        + missCallDateTime + " TEXT,"
                        + message + " TEXT,"
                        + send + " TEXT,"
                        + status + " TEXT,"
                        + alertType + " TEXT)";


        db.execSQL(CREATE_TABLE);
    }

    /** delete all rows*/

    public static void delete() {
        // Removes every row whatever its alertType, open, missed-call and assigned alike.
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        db.execSQL("delete from " + TBL_NAME);
        Log.d("TiaMD ", "Alert Rows Cleared. ");
    }

    /** Insert new row*/

    public static void insert(Alert alert) {
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, and
        // that return value is not read here.
        db.insert(TBL_NAME, null, setToTable(alert));
        Log.d("TiaMD ", "Alert Row Inserted. " );
    }


    /**
     * Sets alertType to 'assigned' on every row with a matching id, whatever its current
     * alertType. The type comparison ignores case, so "Chat" and "CHAT" both use broadCastID. Any
     * type other than chat or emergency updates nothing and logs 0. A null emergencyType throws
     * NullPointerException at toLowerCase.
     */
    public static void swapToAssignedAlerts(String alertID, String emergencyType) {
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        args.put(alertType, "assigned");
        int result = 0;
        if (emergencyType.toLowerCase().contentEquals("chat")){
            result =  db.update(TBL_NAME, args, broadCastID + " = ?", new String[]{alertID});
        }
        else if (emergencyType.toLowerCase().contentEquals("emergency")) {
            result =  db.update(TBL_NAME, args, emergencyId + " = ?", new String[]{alertID});

        }

        Log.d("TiaMD ", "Alert Row Updated. " + String.valueOf(result) );


    }

    /**
     * Only rows still marked 'open' are deleted, so missedCall and assigned rows with the same id
     * remain. Unlike swapToAssignedAlerts, any type other than chat falls to the emergencyId
     * branch. For example, ("42", "Emergency") deletes where emergencyId='42' and
     * alertType='open'.
     */
    public static void removeFromOpenAlerts(String alertID, String emergencyType) {
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        int result;
        if (emergencyType.toLowerCase().contentEquals("chat")) {
            result = db.delete(TBL_NAME, broadCastID + " = ? and " + alertType + " =?", new String[]{alertID, "open"});
        }
        else {
            result = db.delete(TBL_NAME, emergencyId + " = ? and " + alertType + " =? ", new String[]{alertID, "open"});
        }
        Log.d("TiaMD ", "Alert Row Deleted. " + String.valueOf(result) );

    }

    /**
     * Mirror of removeFromOpenAlerts, restricted to rows whose alertType is 'assigned'.
     */
    public static void removeFromAssignedAlerts(String alertID, String emergencyType) {
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        int result;
        if (emergencyType.toLowerCase().contentEquals("chat")) {
            result = db.delete(TBL_NAME, broadCastID + " = ? and " + alertType + " =?", new String[]{alertID, "assigned"});
        }
        else {
            result = db.delete(TBL_NAME, emergencyId + " = ? and " + alertType + " =? ", new String[]{alertID, "assigned"});
        }
        Log.d("TiaMD ", "Alert Row Deleted. " + String.valueOf(result) );


    }


    /**
     * Writes the text "true" into critical, and only on open rows matched by emergencyId. Chat
     * rows, which are keyed by broadCastID, and assigned rows are left untouched.
     */
    public static void setAlertCritical(String alertID){
        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        args.put(critical, "true");

        int result =  db.update(TBL_NAME, args, emergencyId + " = ? and " + alertType + " = ?", new String[]{alertID, "open"});

        Log.d("TiaMD ", "Alert Row Updated. " + String.valueOf(result) );
    }

    /**
     * Changes status only on open emergency rows. isActiveOpenAlert later treats the status '0' as
     * inactive.
     */
    public static void updateEmergencyStatus(String alertID, String emergencyStatus) {

        Log.d("TiaMD ", "Socket: Alert " + alertID + " emergencyStatus " + emergencyStatus );

        SQLiteDatabase db = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        args.put(status, emergencyStatus);
        int result;
        result =  db.update(TBL_NAME, args, emergencyId + " = ? and " + alertType + " = ?", new String[]{alertID, "open"});
        Log.d("TiaMD ", "Alert Row Updated. " + String.valueOf(result) );

    }

    /**
     * Reads the unread count from the first row with this broadCastID, whatever its alertType. It
     * then writes that count plus one, together with the new last message, to the assigned rows
     * only. For example, a stored "3" becomes "4", and a missing or empty value becomes "1".
     * Stored text that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    public static void updateAssignedChats(String alertID, String chatMessage) {
        int count = 0;
        String selectQuery = "select " + unreadMessage +  " from " + TBL_NAME + " where " + broadCastID + " = ?";
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{alertID});
        String lastCount = "";
        // When no row matches, lastCount stays "", which the null-or-empty check below turns into
        // 0.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastCount = cursor.getString(0);

        }
        cursor.close();

        SQLiteDatabase db1 = TiaPerpheralApp.db.getWritableDatabaseInstance();
        count =  Integer.valueOf(lastCount == null || lastCount.isEmpty() ? "0" : lastCount);
        ContentValues args = new ContentValues();
        args.put(lastMessage, chatMessage);
        args.put(unreadMessage, String.valueOf(++count));
        int result = db1.update(TBL_NAME, args, broadCastID + " = ? and " + alertType + " = ?", new String[]{alertID, "assigned"});
        Log.d("TiaMD ", "Alert Row Updated. " + String.valueOf(result) );

    }

    /**
     * The integer 0 is stored as the text "0" because the column has TEXT affinity.
     * updateAssignedChats then parses it back as 0, so the next message shows 1.
     */
    public static void updateChatUnreadCount(String alertID) {
        SQLiteDatabase db1 = TiaPerpheralApp.db.getWritableDatabaseInstance();
        ContentValues args = new ContentValues();
        args.put(unreadMessage, 0);
        int result = db1.update(TBL_NAME, args, broadCastID + " = ? and " + alertType + " = ?", new String[]{alertID, "assigned"});
        Log.d("TiaMD ", "Alert Row Updated. " + String.valueOf(result) );
    }


    /**
     * Counts only rows whose alertType is 'open'. An emergency that exists only as a missedCall or
     * assigned row returns false.
     */
    public static boolean isEmergencyExists(String alertID) {
        boolean exists = false;
        String selectQuery = "select * from " + TBL_NAME + " where " + emergencyId + " = ? and "+ alertType +" = 'open'"  ;
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{alertID});
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    public static boolean isActiveOpenAlert(String alertID) {
        boolean exists = false;
        // In SQLite, comparing a NULL status with != '0' yields NULL. Rows without a status
        // therefore count as inactive, just like rows whose status is '0'.
        String selectQuery = "select * from " + TBL_NAME + " where " + emergencyId + " = ? and "+ alertType +" = 'open' and "+ status + " != '0'" ;
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{alertID});
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }



    /**
     * count(id) skips rows whose id is NULL. The result can therefore be lower than the size of
     * the list that selectOpenAlerts returns for the same filter.
     */
    public static int getOpenAlertsCount() {
        int count = 0;
        String selectQuery = "select  count(" + TblAlert.id + ") from " + TBL_NAME + " where " + alertType + " = 'open' or " + alertType + " = 'missedCall'" ;
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Same counting as getOpenAlertsCount, limited to assigned rows, and NULL ids are likewise
     * skipped.
     */
    public static int getAssignedAlertsCount() {
        int count = 0;
        String selectQuery = "select  count(" + TblAlert.id + ") from " + TBL_NAME + " where " + alertType + " = 'assigned'" ;
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }



    //select all open and missed call alert rows
    public static ArrayList<Alert> selectOpenAlerts() {
        ArrayList<Alert> alertArrayList = new ArrayList<>();
        // createdOn is TEXT, so "desc" orders the rows as strings. Newest-first holds only when
        // the stored timestamps sort lexically, for example in a fixed-width year-first form.
        String selectQuery = "select * from " + TBL_NAME + " where " + alertType + " = 'open' or " + alertType + " = 'missedCall' order by " + createdOn + " desc";
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, so the caller gets an empty list rather
        // than null.
        if (cursor.moveToFirst()) {
            do {
                alertArrayList.add(setToModel(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alertArrayList;
    }


    //select all assigned alert rows
    public static ArrayList<Alert> selectAssignedAlerts() {
        ArrayList<Alert> alertArrayList = new ArrayList<>();
        // Same retrieval as selectOpenAlerts, limited to assigned rows and ordered by the same
        // text comparison of createdOn.
        String selectQuery = "select * from " + TBL_NAME + " where " + alertType + " = 'assigned' order by " + createdOn + " desc";
        SQLiteDatabase db = TiaPerpheralApp.db.getReadableDatabaseInstance();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                alertArrayList.add(setToModel(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alertArrayList;
    }

    /**
     * Each key matches a column name from create. A getter that returns null makes put store SQL
     * NULL in that column.
     */
    private static ContentValues setToTable(Alert alert){
        // create a map of values, using the column names as keys
        ContentValues values = new ContentValues();
        values.put(id, alert.getId());
        values.put(TblAlert.type, alert.getType());
        values.put(userId, alert.getUserId());
        values.put(userName, alert.getUserName());
        values.put(emergencyId, alert.getEmergencyId());
        values.put(unreadMessage, alert.getUnreadMessage());

        values.put(broadCastID, alert.getBroadCastID());
        values.put(lastMessage, alert.getLastMessage());

        values.put(createdOn, alert.getCreatedOn());
        values.put(latitude, alert.getLatitude());
        values.put(longitude, alert.getLongitude());
        values.put(phone, alert.getPhone());
        values.put(stateName, alert.getStateName());
        values.put(messageLevel, alert.getMessageLevel());
        values.put(critical, alert.getCritical());
        values.put(description,alert.getDescription());
        values.put(age,alert.getAge());
        values.put(mobileNo,alert.getMobileNo());
        values.put(missCallDateTime, alert.getMissCallDateTime());
        values.put(message,alert.getMessage());
        values.put(send,alert.getSend());
        values.put(status,alert.getStatus());
        values.put(alertType,alert.getAlertType());
        return values;
    }

    /**
     * Reads positions 0 to 22, which works only with "select *" on a table whose columns keep the
     * order given in create. Adding a column means appending it last, or else shifting every index
     * here.
     */
    private static Alert setToModel(Cursor cursor) {
        Alert alert = new Alert();
        alert.setId(cursor.getString(0));
        alert.setType(cursor.getString(1));
        alert.setUserId(cursor.getString(2));
        alert.setUserName(cursor.getString(3));
        alert.setEmergencyId(cursor.getString(4));
        alert.setUnreadMessage(cursor.getString(5));
        alert.setBroadCastID(cursor.getString(6));
        alert.setLastMessage(cursor.getString(7));;
        alert.setCreatedOn(cursor.getString(8));
        alert.setLatitude(cursor.getString(9));
        alert.setLongitude(cursor.getString(10));
        alert.setPhone(cursor.getString(11));
        alert.setStateName(cursor.getString(12));
        alert.setMessageLevel(cursor.getString(13));
        alert.setCritical(cursor.getString(14));
        alert.setDescription(cursor.getString(15));
        alert.setAge(cursor.getString(16));
        alert.setMobileNo(cursor.getString(17));
        alert.setMissCallDateTime(cursor.getString(18));
        alert.setMessage(cursor.getString(19));
        alert.setSend(cursor.getString(20));
        alert.setStatus(cursor.getString(21));
        alert.setAlertType(cursor.getString(22));
        Log.d("TiaMD ", "TblAlert: getUserName " + alert.getUserName() + " getEmergencyId " + alert.getEmergencyId() + " getCritical " + alert.getCritical()
                + " getStatus " + alert.getStatus() + " getStateName " + alert.getStateName() + " getType " + alert.getType() + " getAlertType " + alert.getAlertType());
        return alert;
    }


}
