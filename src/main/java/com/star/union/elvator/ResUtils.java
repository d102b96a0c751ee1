/*
 * Translates resource ids compiled into the R class into the ids of same-named resources in the
 * running package, and looks up resources by name and type. The constructor indexes every int
 * field of the R nested classes by value. getId resolves an indexed value by name through
 * getIdentifier, and two caches keep repeat lookups off that path.
 */
package com.star.union.elvator;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ResUtils {

    private static ResUtils instance;
    /**
     * Static cache keyed "package_type_name", shared by every caller of the name-based id methods.
     */
    private static HashMap<String, Integer> idTypeCache = new HashMap<>();
    private HashMap<Integer, JResNode> map = new HashMap<>();
    private HashMap<Integer, Integer> idCache = new HashMap<>();
    private String mPackageName;
    private Context mContext;

    private ResUtils(Context context, Class rClass, Class... rSubClass) {
        mContext = context;
        mPackageName = context.getPackageName();
        if (rSubClass != null)
            indexFields(rSubClass);
        indexFields(rClass.getClasses());//get all R class
    }

    private void indexFields(Class... cls) {
        for (Class c : cls) {
            // The simple name, such as "string", becomes the resource type passed to getIdentifier
            // later.
            String type = c.getSimpleName();
            if (type.contains("R$")) {
                type = type.substring(2);
            }
            Field[] fields = c.getDeclaredFields();
            for (Field f : fields) {
                // int[] fields, such as the styleable arrays, are skipped.
                if (f.getType() != int.class) continue;
                f.setAccessible(true);
                try {
                    Integer oriId = (Integer) f.get(c);
                    JResNode jResNode = new JResNode(type, oriId, f.getName());
                    // Equal values overwrite each other, so classes that are scanned twice just
                    // replace their own nodes.
                    map.put(oriId, jResNode);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized ResUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ResUtils.class) {
                if (instance == null) {
                    // The singleton keeps the application context rather than the context the
                    // caller passed in.
                    context = context.getApplicationContext();
                    instance = new ResUtils(context, R.class, R.id.class, R.string.class, R.drawable.class, R.layout.class);
                }
            }
        }
        return instance;
    }

    public static int id(Context context, int resId) {
        return ResUtils.getInstance(context).getId(resId);
    }

    public static int id(Context context, String name, String type) {
        return id(context, name, type, context.getPackageName());
    }

    public static int id(Context context, String name, String type, String pkgName) {
        Resources resources = context.getResources();
        String key = pkgName + "_" + type + "_" + name;
        Integer cachedId = idTypeCache.get(key);
        if (cachedId != null) {
            return cachedId.intValue();
        }
        int id = resources.getIdentifier(name, type, pkgName);
        // getIdentifier returns 0 when nothing matches. Failures are not cached, so each retry
        // queries Resources again.
        if (id <= 0) {
            throw new RuntimeException("Failed to get resource ID:(" + "packageName=" + pkgName + " type=" + type + " " + "name=" + name);
        } else {
            idTypeCache.put(key, id);
            return id;
        }
    }

    public synchronized int getId(int oriId) {
        Integer resId = idCache.get(oriId);
        if (resId == null) {
            JResNode node = map.get(oriId);
            if (node != null) {
                // For example, R.string.star_loading (2131886334) resolves through
                // getIdentifier("star_loading", "string", package).
                resId = id(mContext, node.name, node.type, mPackageName);
                idCache.put(oriId, resId);
            } else {
                // Values that are not among the indexed R fields are returned unchanged and are
                // not cached.
                resId = oriId;
            }
        }
        return resId.intValue();
    }

    final static class JResNode {
        String type;
        int oriId;
        String name;

        private JResNode(String type, int oriId, String name) {
            this.type = type;
            this.oriId = oriId;
            this.name = name;
        }
    }
}
