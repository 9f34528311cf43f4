/*
 * Keeps two column groups, home and government, in static lists that are changed in place. Each
 * group has a shown list and a hidden list of ColumnData. Column order is saved as JSON arrays of
 * names in the "column_datas" preferences. When read back, unknown names and duplicates are
 * dropped and any default column missing from both lists is added as hidden. Fixed columns can be
 * forced back to the front of the shown list. Each shown column gets a fragment chosen by its name
 * on demand.
 */
package com.veltaren.beihai_gov.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.beihai_gov.data.ColumnData;
import com.veltaren.beihai_gov.fragment.BaseFragment;
import com.veltaren.beihai_gov.fragment.ColumnGovCommonFragment;
import com.veltaren.beihai_gov.fragment.ColumnMainNewsFragment;
import com.veltaren.beihai_gov.fragment.ColumnSpecFragment;
import com.veltaren.beihai_gov.fragment.CommonNewsListFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 栏目数据管理(首页栏目和政务栏目的显示/未显示列表，按栏目名称顺序保存在SharedPreferences中)
 */
public class ColumnDataUtils {
    private static final String PREF_NAME = "column_datas";
    private static final String KEY_SHOW = "show_columns";
    private static final String KEY_UNSHOW = "unshow_columns";
    private static final String KEY_SHOW_GOV = "show_gov_columns";
    private static final String KEY_UNSHOW_GOV = "unshow_gov_columns";

    //首页栏目(默认顺序)及必选栏目
    private static final List<String> COLUMN_NAMES = Arrays.asList("要闻", "推荐", "政策", "公告", "部门", "区县", "数据", "专题");
    private static final List<String> FIXED_COLUMN_NAMES = Arrays.asList("要闻");
    //政务栏目(默认顺序)及必选栏目
    private static final List<String> COLUMN_GOV_NAMES = Arrays.asList("政府文件", "政务会议", "人事信息");
    private static final List<String> FIXED_COLUMN_GOV_NAMES = Arrays.asList("政府文件");

    /**
     * 栏目列表(原地修改，不重新赋值)
     */
    public static final List<ColumnData> showColumnDatas = new ArrayList<>();
    public static final List<ColumnData> unshowColumnDatas = new ArrayList<>();
    public static final List<ColumnData> showColumnGovDatas = new ArrayList<>();
    public static final List<ColumnData> unshowColumnGovDatas = new ArrayList<>();

    static {
        // Static initialisation fills both groups with every default column shown and none hidden,
        // so the lists can be used before any read.
        makeDefault(showColumnDatas, unshowColumnDatas, COLUMN_NAMES, FIXED_COLUMN_NAMES);
        makeDefaultColumnGovDatas();
    }

    /**
     * 政务栏目恢复默认
     */
    public static void makeDefaultColumnGovDatas() {
        makeDefault(showColumnGovDatas, unshowColumnGovDatas, COLUMN_GOV_NAMES, FIXED_COLUMN_GOV_NAMES);
    }

    /**
     * 读取首页栏目，没有保存过时返回false(列表为默认栏目)
     */
    public static boolean readColumnDatas(Context context) {
        // read touches the lists only when it succeeds. On a missing key or bad JSON they still
        // hold earlier contents until makeDefault resets them.
        if (!read(context, KEY_SHOW, KEY_UNSHOW, showColumnDatas, unshowColumnDatas, COLUMN_NAMES, FIXED_COLUMN_NAMES)) {
            makeDefault(showColumnDatas, unshowColumnDatas, COLUMN_NAMES, FIXED_COLUMN_NAMES);
            return false;
        }
        return true;
    }

    /**
     * 读取政务栏目，没有保存过时返回false(列表为默认栏目)
     */
    public static boolean readColumnGovDatas(Context context) {
        if (!read(context, KEY_SHOW_GOV, KEY_UNSHOW_GOV, showColumnGovDatas, unshowColumnGovDatas, COLUMN_GOV_NAMES, FIXED_COLUMN_GOV_NAMES)) {
            makeDefaultColumnGovDatas();
            return false;
        }
        return true;
    }

    /**
     * 保存首页栏目顺序
     */
    public static void saveColumnDatas(Context context) {
        save(context, KEY_SHOW, KEY_UNSHOW, showColumnDatas, unshowColumnDatas);
    }

    /**
     * 保存政务栏目顺序
     */
    public static void saveColumnGovDatas(Context context) {
        save(context, KEY_SHOW_GOV, KEY_UNSHOW_GOV, showColumnGovDatas, unshowColumnGovDatas);
    }

    /**
     * 必选栏目不在显示列表中的，移回显示列表最前面
     */
    public static void fixShowColumnDatas() {
        fixShow(showColumnDatas, unshowColumnDatas, FIXED_COLUMN_NAMES);
    }

    public static void fixShowColumnGovDatas() {
        fixShow(showColumnGovDatas, unshowColumnGovDatas, FIXED_COLUMN_GOV_NAMES);
    }

    /**
     * 按所在列表重置栏目的显示、必选标志
     */
    public static void resetColumDatas() {
        resetFlags(showColumnDatas, unshowColumnDatas, FIXED_COLUMN_NAMES);
    }

    public static void resetColumGovDatas() {
        resetFlags(showColumnGovDatas, unshowColumnGovDatas, FIXED_COLUMN_GOV_NAMES);
    }

    /**
     * 为还没有fragment的显示栏目创建fragment，已有的保留(正在显示的页面不丢失数据)
     */
    public static void reLoadColumnFragment() {
        // read and makeDefault rebuild columns as new objects, which do not carry the earlier
        // fragments. This pass gives each shown column a fragment and leaves hidden columns
        // without one.
        for (ColumnData column : showColumnDatas) {
            if (column.getFragment() == null) {
                column.setFragment(createFragment(column.getName(), false));
            }
        }
    }

    public static void reLoadColumnGovFragment() {
        for (ColumnData column : showColumnGovDatas) {
            if (column.getFragment() == null) {
                column.setFragment(createFragment(column.getName(), true));
            }
        }
    }

    /**
     * 按栏目名称创建对应的fragment
     */
    private static BaseFragment createFragment(String name, boolean isGov) {
        // All government columns share one fragment class that is told its name. On the home side,
        // 要闻 and 专题 have their own classes, and every other name gets the common news list typed
        // by that name.
        if (isGov) {
            ColumnGovCommonFragment fragment = new ColumnGovCommonFragment();
            fragment.setFragmentType(name);
            return fragment;
        }
        if ("要闻".equals(name)) {
            return new ColumnMainNewsFragment();
        }
        if ("专题".equals(name)) {
            return new ColumnSpecFragment();
        }
        CommonNewsListFragment fragment = new CommonNewsListFragment();
        fragment.setFragmentType(name);
        return fragment;
    }

    /**
     * 栏目的fragment由reLoadColumnFragment/reLoadColumnGovFragment在显示前创建
     */
    private static ColumnData createColumn(String name, boolean show, List<String> fixedNames) {
        ColumnData column = new ColumnData(name);
        column.setShow(show);
        column.setFixed(fixedNames.contains(name));
        return column;
    }

    private static void makeDefault(List<ColumnData> showList, List<ColumnData> unshowList,
                                    List<String> names, List<String> fixedNames) {
        showList.clear();
        unshowList.clear();
        for (String name : names) {
            showList.add(createColumn(name, true, fixedNames));
        }
    }

    /**
     * 按保存的名称顺序重建列表，未知名称忽略，两个列表中都没有的默认栏目放入未显示列表
     */
    private static boolean read(Context context, String keyShow, String keyUnshow,
                                List<ColumnData> showList, List<ColumnData> unshowList,
                                List<String> names, List<String> fixedNames) {
        // Example: shown ["推荐","要闻","推荐","旧栏目"] and hidden ["要闻","政策"] give shown [推荐, 要闻] and
        // hidden [政策, 公告, 部门, 区县, 数据, 专题]. Duplicates and unknown names are dropped, a name in
        // both arrays keeps its shown place, and missing defaults join the hidden list in default
        // order.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String showJson = sp.getString(keyShow, null);
        // Only the shown key decides whether anything was saved. A missing hidden key is read as
        // an empty array.
        if (showJson == null) {
            return false;
        }
        List<String> showNames = new ArrayList<>();
        List<String> unshowNames = new ArrayList<>();
        try {
            JSONArray showArray = new JSONArray(showJson);
            JSONArray unshowArray = new JSONArray(sp.getString(keyUnshow, "[]"));
            for (int i = 0; i < showArray.length(); i++) {
                String name = showArray.getString(i);
                if (names.contains(name) && !showNames.contains(name)) {
                    showNames.add(name);
                }
            }
            for (int i = 0; i < unshowArray.length(); i++) {
                String name = unshowArray.getString(i);
                if (names.contains(name) && !showNames.contains(name) && !unshowNames.contains(name)) {
                    unshowNames.add(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        for (String name : names) {
            if (!showNames.contains(name) && !unshowNames.contains(name)) {
                unshowNames.add(name);
            }
        }
        // The lists are cleared only after parsing has succeeded, so a JSONException leaves them
        // unchanged.
        showList.clear();
        unshowList.clear();
        for (String name : showNames) {
            showList.add(createColumn(name, true, fixedNames));
        }
        for (String name : unshowNames) {
            unshowList.add(createColumn(name, false, fixedNames));
        }
        return true;
    }

    private static void save(Context context, String keyShow, String keyUnshow,
                             List<ColumnData> showList, List<ColumnData> unshowList) {
        // Both name arrays go into one edit, so they are applied together.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(keyShow, toNameArray(showList))
                .putString(keyUnshow, toNameArray(unshowList))
                .apply();
    }

    private static String toNameArray(List<ColumnData> list) {
        JSONArray array = new JSONArray();
        for (ColumnData column : list) {
            array.put(column.getName());
        }
        return array.toString();
    }

    private static void fixShow(List<ColumnData> showList, List<ColumnData> unshowList,
                                List<String> fixedNames) {
        // insertIndex rises only when a column is placed, so missing fixed columns land at the
        // front in fixedNames order. Example: shown [推荐, 政策] with 要闻 hidden becomes [要闻, 推荐, 政策].
        // A fixed name found in neither list is created anew.
        int insertIndex = 0;
        for (String name : fixedNames) {
            if (indexOf(showList, name) >= 0) {
                continue;
            }
            int unshowIndex = indexOf(unshowList, name);
            ColumnData column = unshowIndex >= 0 ? unshowList.remove(unshowIndex) : createColumn(name, true, fixedNames);
            column.setShow(true);
            column.setFixed(true);
            showList.add(insertIndex++, column);
        }
    }

    /**
     * Linear search by name that returns -1 when the name is absent. name must not be null.
     */
    private static int indexOf(List<ColumnData> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flags follow list membership. A column now in the hidden list gets show set to false
     * whatever it held before, and the fixed flag is recomputed from its name.
     */
    private static void resetFlags(List<ColumnData> showList, List<ColumnData> unshowList, List<String> fixedNames) {
        for (ColumnData column : showList) {
            column.setShow(true);
            column.setFixed(fixedNames.contains(column.getName()));
        }
        for (ColumnData column : unshowList) {
            column.setShow(false);
            column.setFixed(fixedNames.contains(column.getName()));
        }
    }
}
