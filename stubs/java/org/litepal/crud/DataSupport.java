package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

/**
 * Stand-in for LitePal's DataSupport (not served by any registry here). A model class that
 * extends it is kept in a table of its own, named after the class, with a column for each of its
 * fields; a field named "id" is the primary key. Values always travel as SQL parameters.
 */
public class DataSupport {

    /** Inserts this object, or replaces the row with the same id. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (field.getName().equals("id") && ((Number) value).longValue() == 0) {
                    continue;
                }
                values.put(field.getName(), value == null ? null : value instanceof Boolean
                        ? ((Boolean) value ? "1" : "0") : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return table(getClass()).insertWithOnConflict(getClass().getSimpleName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(null, new String[0]).find(modelClass);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = where("id = ?", String.valueOf(id)).find(modelClass);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first condition is the WHERE clause, the others its parameters. */
    public static ClusterQuery where(String... conditions) {
        String[] arguments = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, arguments, 0, arguments.length);
        return new ClusterQuery(conditions[0], arguments);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(null, new String[0]).order(column);
    }

    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The model's table, created on first use. */
    static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase database = LitePalApplication.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (");
        String separator = "";
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            String column = type == String.class ? "TEXT" : type == double.class || type == float.class
                    || type == Double.class || type == Float.class ? "REAL" : "INTEGER";
            sql.append(separator).append(field.getName()).append(' ').append(column);
            if (field.getName().equals("id")) {
                sql.append(" PRIMARY KEY");
            }
            separator = ", ";
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }
}
