/*
 * Static helpers for SQLCipher and platform SQLite databases in the app's database directory.
 * getDatabaseState checks whether a file opens with an empty key. decryptDB and encryptDB rewrite
 * the whole file: they export it into a temporary file in the cache directory, copy the user
 * version, delete the original and rename the copy into its path. isEncrypting_Decrypting is true
 * while either conversion runs, and lastError keeps the message of the last failed check. The
 * other methods run DDL or SQL and report success as a boolean, and the cursor helpers read a
 * column by name.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class FuncoesDB {
    /**
     * Public flag set at the start of decryptDB and encryptDB and reset before decryptDB returns
     * or encryptDB returns or rethrows.
     */
    public static boolean isEncrypting_Decrypting = false;


    public static String lastError = "";
    /**
     * Returns -1 when the file is missing, 0 when it opens read-only with an empty key and its
     * version can be read, and 1 otherwise, storing the exception message in lastError. The
     * finally block closes any handle that was opened.
     */
    public static int getDatabaseState(Context ctx, String dbname) {

        SQLiteDatabase db = null;
        File dbfile = ctx.getDatabasePath(dbname);
        if (dbfile.exists()) {
            try {
                db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), "", null,
                        SQLiteDatabase.OPEN_READONLY );
                db.getVersion();
                return 0;
            } catch (Exception e) {

                FuncoesDB.lastError =e.getMessage();

                return 1;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        } else {
            return -1;
        }

    }

    /**
     * Closes only when the wrapper and its database are open. It also returns true when nothing
     * had to be closed, and false only if the check or the close threw.
     */
    public static boolean DbEmp_Close(DB_Empresa dbEmp) {
        try {
            if (dbEmp != null && dbEmp.Database().isOpen()) {
                dbEmp.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Rewrites the file opened with password into a copy attached with an empty key, under the
     * same name. Returns true when the file does not exist, since nothing is attempted then.
     */
    public static boolean decryptDB(Context ctx, String dbname, String password) {

        isEncrypting_Decrypting = true;

        // The native SQLCipher libraries must be loaded before any SQLiteDatabase call below.
        SQLiteDatabase.loadLibs(ctx);

        boolean ok = true;
        File dbfile = ctx.getDatabasePath(dbname);

        if (dbfile.exists()) {

            // Same path as dbfile: deleted, and the temp copy renamed into its place.
            File originalDB = ctx.getDatabasePath(dbname);

            File cacheDir = ctx.getCacheDir();
            File tempDB = null;
            SQLiteDatabase db = null;

            try {
                tempDB = File.createTempFile("sqlcipherutils", "tmp",
                        cacheDir);
                db = SQLiteDatabase.openDatabase(
                        dbfile.getAbsolutePath(), password, null,
                        SQLiteDatabase.OPEN_READWRITE);
                db.rawExecSQL("ATTACH DATABASE '" + tempDB.getAbsolutePath()
                        + "' AS plaintext KEY ''");
                // sqlcipher_export copies the schema and data of main into the attached database;
                // DETACH releases the temp file before it is reopened on its own.
                db.rawExecSQL("SELECT sqlcipher_export('plaintext')");
                db.rawExecSQL("DETACH DATABASE plaintext");
                // Necessário salvar a versão!
                int version = db.getVersion();
                db.close();

                db = SQLiteDatabase.openDatabase(tempDB.getAbsolutePath(), "",
                        null, SQLiteDatabase.OPEN_READWRITE);
                // The user version read from the source is written into the new file, so code that
                // compares schema versions sees the same number after the swap.
                db.setVersion(version);
                db.close();

                // From here until renameTo moves the temp copy to dbfile's path, the data exists
                // only in that copy.
                originalDB.delete();
                tempDB.renameTo(dbfile);
            } catch (Exception e) {

                ok = false;
                // e.g. a wrong password or a failed export: the file stays as it was
                if (db != null && db.isOpen())
                    db.close();
                if (tempDB != null)
                    tempDB.delete();

            }
        }

        isEncrypting_Decrypting = false;
        return ok;
    }

    /**
     * Works like decryptDB in reverse: it opens the file with an empty key, exports it into a temp
     * database attached with password, copies the version and swaps the files. Unlike decryptDB, a
     * failure is rethrown after the temp file is removed, and a missing file just returns.
     */
    public static void encryptDB(Context ctx, String dbname, String password) throws IOException {
        isEncrypting_Decrypting = true;
        File tempDB = null;
        SQLiteDatabase db = null;
        try {
            SQLiteDatabase.loadLibs(ctx);
            File dbfile = ctx.getDatabasePath(dbname);

            if (dbfile.exists()) {

                File originalDB = ctx.getDatabasePath(dbname);

                tempDB = File.createTempFile("sqlcipherutils", "tmp", ctx.getCacheDir());

                db = SQLiteDatabase.openDatabase(
                        dbfile.getAbsolutePath(), "", null,
                        SQLiteDatabase.OPEN_READWRITE);
                // as plicas da chave são duplicadas para não partir o literal SQL
                db.rawExecSQL("ATTACH DATABASE '" + tempDB.getAbsolutePath()
                        + "' AS encrypted KEY '" + String.valueOf(password).replace("'", "''") + "'");
                db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted");
                // Necessário salvar a versão!
                int version = db.getVersion();
                db.close();

                db = SQLiteDatabase.openDatabase(tempDB.getAbsolutePath(),
                        password, null, SQLiteDatabase.OPEN_READWRITE);
                db.setVersion(version);
                db.close();

                originalDB.delete();
                tempDB.renameTo(dbfile);
            }
            isEncrypting_Decrypting = false;

        } catch (Exception e) {
            isEncrypting_Decrypting = false;
            if (db != null && db.isOpen())
                db.close();
            if (tempDB != null)
                tempDB.delete();
            throw e;
        }

    }


    /**
     * Creates a table whose only column is NumRegisto, an autoincrementing integer key, so further
     * columns need AlterTable. Returns false when execution fails, for example when the table
     * already exists.
     */
    public static boolean CreateTable(SQLiteDatabase db, String table)
    {
        boolean ok = false;
        try
        {
            db.execSQL("create table " + table + "(NumRegisto integer primary key autoincrement)");
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Example: ("Clientes", "Nome", "TEXT") runs Alter Table Clientes Add Column Nome TEXT COLLATE
     * NOCASE, so comparisons on that column ignore ASCII letter case. Names are concatenated
     * exactly as given.
     */
    public static boolean AlterTable(SQLiteDatabase db, String table, String NewField, String FieldType)
    {
        boolean ok = false;
        try
        {
            db.execSQL("Alter Table " + table + " Add Column " + NewField + " " + FieldType + " COLLATE NOCASE");
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Runs one statement that returns no rows; any failure is printed and reported as false.
     */
    public static boolean ExecStatement(SQLiteDatabase db, String statement)
    {
        boolean ok = false;
        try
        {
            db.execSQL(statement);
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Same as the SQLCipher overload but for the platform database class. The imported
     * SQLiteException is SQLCipher's, so platform errors reach the generic catch.
     */
    public static boolean CreateTable(android.database.sqlite.SQLiteDatabase db, String table)
    {
        boolean ok = false;
        try
        {
            db.execSQL("create table " + table + "(NumRegisto integer primary key autoincrement)");
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public static boolean AlterTable(android.database.sqlite.SQLiteDatabase db, String table, String NewField, String FieldType)
    {
        boolean ok = false;
        try
        {
            db.execSQL("Alter Table " + table + " Add Column " + NewField + " " + FieldType + " COLLATE NOCASE");
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public static boolean ExecStatement(android.database.sqlite.SQLiteDatabase db, String statement)
    {
        boolean ok = false;
        try
        {
            db.execSQL(statement);
            ok = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * The cursor must be positioned on a row and the name must be in its projection;
     * getColumnIndex returns -1 for an unknown name.
     */
    public static int ci(Cursor from, String field)
    {
        return from.getInt(from.getColumnIndex(field));
    }

    public static long cl(Cursor from, String field)
    {
        return from.getLong(from.getColumnIndex(field));
    }

    public static String cs(Cursor from, String field)
    {
        return from.getString(from.getColumnIndex(field));
    }

    public static double cd(Cursor from, String field)
    {
        return from.getDouble(from.getColumnIndex(field));
    }
}
