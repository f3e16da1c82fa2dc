package org.litepal.crud;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's chained query (not served by any registry here): a WHERE clause with its
 * parameters and an ORDER BY, run by {@link #find(Class)}.
 */
public class ClusterQuery {

    private final String where;
    private final String[] arguments;
    private String orderBy;

    ClusterQuery(String where, String[] arguments) {
        this.where = where;
        this.arguments = arguments;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = DataSupport.table(modelClass).query(modelClass.getSimpleName(), null, where,
                arguments, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : DataSupport.columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    // Only String, long, int, double, float and boolean fields and their wrappers
                    // are read back in this stub; a field of any other type, such as a short, a
                    // char or a java.util.Date, keeps its default value, unlike LitePal, which
                    // maps those types too.
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(model, cursor.getLong(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(model, cursor.getInt(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(model, cursor.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(model, cursor.getFloat(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(model, cursor.getInt(index) != 0);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
