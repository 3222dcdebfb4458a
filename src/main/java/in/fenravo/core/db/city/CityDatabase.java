/*
 * Opens a SQLite file of city names kept in the app's data folder and searches it by name. open()
 * builds the path and, when the file is absent, copies the bundled raw resource into place before
 * opening it. searchCity queries the handle that open() stored, and close() releases it. open()
 * must run before searchCity. A failed copy or open leaves the handle null, and searchCity then
 * returns an empty list.
 */
package in.fenravo.core.db.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import in.fenravo.gp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDatabase {

    public static final String DATA_ROOT_PATH;

    private SQLiteDatabase database;
    private Context ctx;

    static {
        // The root is "/data" followed by the data directory path and a slash; with a data
        // directory of "/data" it becomes "/data/data/".
        DATA_ROOT_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/";
    }

    public CityDatabase(Context context) {
        ctx = context;
    }

    public void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes a second close() do nothing and lets open() be called
            // again.
            database = null;
        }
    }

    public void open() {
        String dbName = DATA_ROOT_PATH + ctx.getPackageName() + "/citys.db";
        database = openOrCopyDatabase(dbName);
    }

    private SQLiteDatabase openOrCopyDatabase(String dbName) {
        com.orhanobut.logger.Logger.d("openDatabase:" + dbName);
        try {
            File file = new File(dbName);
            // The copy happens only on first use; an existing file is opened as it is.
            if (!file.exists()) {
                InputStream is = ctx.getResources().openRawResource(R.raw.citys);
                // Copying into a ".tmp" file and then renaming it means the database name only
                // appears once every byte is written.
                File tmp = new File(dbName + ".tmp");
                FileOutputStream fos = new FileOutputStream(tmp);
                byte[] buffer = new byte[10240];
                int count = 0;

                com.orhanobut.logger.Logger.d("openDatabase copying ......");
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                fos.close();
                is.close();
                if (!tmp.renameTo(file)) {
                    throw new IOException("Could not rename " + tmp + " to " + file);
                }
            }

            return SQLiteDatabase.openOrCreateDatabase(dbName, null);

        } catch (FileNotFoundException e) {
            com.orhanobut.logger.Logger.e("File not found");
            e.printStackTrace();
        } catch (IOException e) {
            com.orhanobut.logger.Logger.e("IO exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询城市
     */
    public List<String> searchCity(String key) {
        List<String> cities = new ArrayList();
        try {
            // The key is bound as a parameter inside "%...%", so it matches anywhere in the name;
            // GROUP BY id gives one row per id.
            Cursor cursor = database.rawQuery(
                    "SELECT city_in.city_name" +
                            " FROM city_in"
                            + " WHERE city_in.city_name like ?"
                            + " GROUP BY city_in.id", new String[]{"%" + key + "%"});

            com.orhanobut.logger.Logger.d("searchCity key:" + key + " cursor:" + cursor);
            if (null != cursor) {
                com.orhanobut.logger.Logger.d("searchCity getCount:" + cursor.getCount());
                // The loop test runs after each add, so at most 100 names are returned: after the
                // 100th add, searchNum is 100 and the loop stops.
                int maxSearchNum = 100;
                int searchNum = 0;
                if (cursor.moveToFirst()) {
                    do {
                        String city_name = cursor.getString(cursor.getColumnIndex("city_name"));
                        searchNum++;
                        cities.add(city_name);
                    } while (cursor.moveToNext() && searchNum < maxSearchNum);
                }
                cursor.close();
            }
        } catch (Exception e) {
            common.util.log.Logger.error(e);
        }
        return cities;
    }

}
