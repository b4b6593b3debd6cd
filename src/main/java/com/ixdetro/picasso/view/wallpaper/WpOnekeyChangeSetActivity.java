/*
 * Settings screen for the one-key wallpaper change, with three rows: one adds a launcher shortcut,
 * one picks the wallpaper source, and one picks the online categories. The source index (0 online,
 * 1 local) is read from and written to the "ONEKEY_FROM" preference, and it decides whether the
 * category row is enabled. Category names and their checked flags are loaded from the category
 * database into two parallel lists each time the category dialog opens. After the user confirms a
 * choice, the result is written back to the database and to preferences on a background thread.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpOnekeyChangeSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WpOnekeyChangeSetActivity.class.getSimpleName();

    /**
     * Starts this screen from the given context with a plain explicit intent and no extras.
     */
    public static void launch(Context ctx) {
        Intent it = new Intent(ctx, WpOnekeyChangeSetActivity.class);
        ctx.startActivity(it);
    }

    private View mBackView;
    private LinearLayout mAddShortCutView;
    private LinearLayout mChangeWallpaperCategoryView;
    private TextView mWallpaperFromOnlineTitleView;
    private LinearLayout mChangeWallpaperFromView;
    private CustomAlertDialog mWallpaperFromDialog;
    private CustomAlertDialog mWallpaperCategoryDialog;
    private TextView mWallpaperFromTipsView;
    /**
     * Index of the chosen source in the source dialog, so 0 selects the online entry and 1 the
     * local one.
     */
    private Integer mWallpaperFrom;
    /**
     * Kept parallel to mSelectedCategorys: entry i of each list describes the same database row,
     * and saveCategory depends on that index pairing.
     */
    private List<CategoryBean> mCategoryBeans;
    private List<Boolean> mSelectedCategorys;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_one_key_change_pic);

        // Views must be found before listeners are attached and before the tips and category state
        // are set, because those steps dereference the view fields.
        initViewById();
        initListener();
        // 0 = online, 1 = local
        mWallpaperFrom = PrefUtil.getInt(WpOnekeyChangeSetActivity.this,
                "ONEKEY_FROM", 0);
        initWallpaperFromTips(mWallpaperFrom);
        initCategoryState(mWallpaperFrom);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            finish();
            break;
        // Pops the fragment back stack; pressing the back row closes the activity instead.
        case R.id.TopBarTitle:
            getSupportFragmentManager().popBackStack();
            break;
        case R.id.add_shortcut:
            AnalysisUtil.event("set_onekey_wp_shortcuts");
            addShortCut(WpOnekeyChangeSetActivity.this);
            break;
        case R.id.wallpaper_from:
            showChangeWallpaperWay(WpOnekeyChangeSetActivity.this);
            break;
        case R.id.wallpaper_category:
            showChangeCategory(WpOnekeyChangeSetActivity.this);
            break;
        }
    }

    private void initViewById() {
        mBackView = findViewById(R.id.back_layout);
        mAddShortCutView = (LinearLayout) findViewById(R.id.add_shortcut);
        mChangeWallpaperFromView = (LinearLayout) findViewById(R.id.wallpaper_from);
        mChangeWallpaperCategoryView = (LinearLayout) findViewById(R.id.wallpaper_category);
        mWallpaperFromOnlineTitleView = (TextView) findViewById(R.id.wallpaper_category_title);
        mWallpaperFromTipsView = (TextView) findViewById(R.id.wallpaper_from_tips);
    }

    /**
     * Any value other than 1 falls through to the online text, so an unexpected stored value is
     * shown as online.
     */
    private void initWallpaperFromTips(int from) {
        if (from == 1) {
            mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_local);
        } else {
            mWallpaperFromTipsView.setText(R.string.change_wallpaper_way_online);
        }
    }

    /**
     * Local source (1) greys out and disables the category row, so it no longer delivers clicks.
     * Any other value enables it again.
     */
    private void initCategoryState(int key) {
        if (key == 1) {
            setDisabled();
        } else {
            setEnabled();
        }
    }

    private void initListener() {
        mBackView.setOnClickListener(WpOnekeyChangeSetActivity.this);
        mAddShortCutView.setOnClickListener(WpOnekeyChangeSetActivity.this);
        mChangeWallpaperFromView.setOnClickListener(WpOnekeyChangeSetActivity.this);
        mChangeWallpaperCategoryView.setOnClickListener(WpOnekeyChangeSetActivity.this);
    }

    /**
     * Copies the dialog's checked flags into mSelectedCategorys and counts how many are true. With
     * zero checked it shows a toast and returns false, and the caller then keeps the dialog open
     * and saves nothing. For example, [false, true, false] gives a count of 1 and returns true.
     */
    private boolean setSelectedCategory(boolean[] selecteds) {
        if (mSelectedCategorys != null) {
            // Removing a list's own elements from itself empties it, so the same list object is
            // reused.
            mSelectedCategorys.removeAll(mSelectedCategorys);
        } else {
            mSelectedCategorys = new ArrayList<Boolean>();
        }

        int selected = 0;
        for (int i = 0; i < selecteds.length; i++) {
            mSelectedCategorys.add(selecteds[i]);
            if (selecteds[i]) {
                selected++;
            }
        }

        if (selected == 0) {
            Toast.makeText(this, R.string.please_choose_least_one_category,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Rebuilds both parallel lists from the category table on every call. If the SD card is not
     * mounted, or the query throws, the lists stay empty and the dialog shows no items.
     */
    private void getCategory() {
        if (mCategoryBeans == null) {
            mCategoryBeans = new ArrayList<CategoryBean>();
        } else {
            mCategoryBeans.removeAll(mCategoryBeans);
        }
        if (mSelectedCategorys == null) {
            mSelectedCategorys = new ArrayList<Boolean>();
        } else {
            mSelectedCategorys.removeAll(mSelectedCategorys);
        }
        if (DeviceUtil.isSDCardMounted()) {

            Cursor cursor = null;
            try {
                cursor = WpCategoryDbAdapter.getInstance()
                        .findAll(WpOnekeyChangeSetActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            LogUtil.i(TAG, "count = " + cursor.getCount());

            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int idIndex = cursor
                        .getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_CID);
                int nameIndex = cursor
                        .getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_RNAME);
                int selectedIndex = cursor
                        .getColumnIndex(WpCategoryDbAdapter.TABLE_CATEGORY_KEY_SELECTED);
                CategoryBean bean = new CategoryBean();
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                bean.id = id;
                bean.name = name;
                mCategoryBeans.add(bean);
                // Any stored value above zero counts as checked. For example, 1 gives true and 0
                // gives false.
                Boolean selected = (cursor.getInt(selectedIndex) > 0);
                mSelectedCategorys.add(selected);
                cursor.moveToNext();
            }
            CtxUtil.closeDBCursor(cursor);
        }
    }

    /**
     * Runs on a worker thread started from the category dialog. It reads both lists by index, so
     * they must have the same length and must not be reloaded while it runs.
     */
    private void saveCategory() {

        WpCategoryDbAdapter dbAdapter = WpCategoryDbAdapter.getInstance();
        StringBuilder currentCategory = new StringBuilder();
        // Each category gets its selected column set to 1 or 0. A failed update is only printed,
        // and the loop moves on to the next category.
        for (int i = 0; i < mCategoryBeans.size(); i++) {
            CategoryBean bean = mCategoryBeans.get(i);
            if (mSelectedCategorys.get(i)) {
                try {
                    dbAdapter.updateCategory(WpOnekeyChangeSetActivity.this,
                            bean.id, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Builds a comma-terminated id list. For example, ids "3" and "7" selected give
                // "3,7,".
                currentCategory.append(bean.id);
                currentCategory.append(",");
                LogUtil.i(TAG, "counts of category selected " + bean.id);
            } else {
                try {
                    dbAdapter.updateCategory(WpOnekeyChangeSetActivity.this,
                            bean.id, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AnalysisUtil.event("set_onekey_wp_from", currentCategory.toString());
        PrefUtil.putString(WpOnekeyChangeSetActivity.this,
                "CATEGORY_ID", currentCategory.toString());
        // Sets the changed flag after the id string is stored, so any reader of the flag sees the
        // new list.
        PrefUtil.putBoolean(WpOnekeyChangeSetActivity.this,
                "CATEGORY_CHANGED", true);
    }

    private void setEnabled() {
        mChangeWallpaperCategoryView.setEnabled(true);
        mWallpaperFromOnlineTitleView.setTextColor(Color.BLACK);
    }

    private void setDisabled() {
        mChangeWallpaperCategoryView.setEnabled(false);
        mWallpaperFromOnlineTitleView.setTextColor(getResources().getColor(R.color.gray));
    }

    private void addShortCut(Context ctx) {
        // Build.DISPLAY is the build display string. Only its "Flyme" prefix is checked here.
        String phone = Build.DISPLAY;
        // Flyme launchers may not accept the shortcut; warn but still try
        if (phone.startsWith("Flyme")) {
            String showpop = ctx.getResources().getString(R.string.unsupport_onekey_shortcut);
            Toast.makeText(ctx, showpop, Toast.LENGTH_SHORT).show();
        }
        createShortCut(ctx);
    }

    private void showChangeWallpaperWay(final Context ctx) {
        String[] wallpaperFromValues = {
                getResources().getString(R.string.change_wallpaper_way_online),
                getResources().getString(R.string.change_wallpaper_way_local)
        };

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
        builder.setTitle(R.string.change_wallpaper_way_title);
        // Preselects the current source. The stored index doubles as the item position, so the
        // array order must stay online first, then local.
        builder.setSingleChoiceItems(wallpaperFromValues, mWallpaperFrom);
        builder.setCancelable(true);
        builder.setPositiveButtonSelected(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog field is assigned when builder.show() returns, which happens
                        // before the user can press OK. That is why it is not null inside this
                        // listener.
                        mWallpaperFrom = mWallpaperFromDialog.getFlag();
                        initCategoryState(mWallpaperFrom);
                        LogUtil.i(this, "onClick", "" + String.valueOf(mWallpaperFrom));
                        initWallpaperFromTips(mWallpaperFrom);
                        // The new source is persisted right away, so the next onCreate restores
                        // it.
                        PrefUtil.putInt(ctx, "ONEKEY_FROM", mWallpaperFrom);
                        if (mWallpaperFrom == 0) {
                            AnalysisUtil.event("set_onekey_wp_changed_online");
                        } else {
                            AnalysisUtil.event("set_onekey_wp_changed_local");
                        }
                        dialog.dismiss();
                        // Records the app version code under "ONEKEY_SETTING" each time a source
                        // is confirmed.
                        PrefUtil.putInt(ctx,
                                "ONEKEY_SETTING", CtxUtil.getVersionCode(ctx));
                    }
                });

        // Cancel only dismisses, leaving mWallpaperFrom and the stored preference unchanged.
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        mWallpaperFromDialog = builder.show();
    }

    /**
     * Unboxes the parallel list into the primitive array the multi-choice dialog takes. Its length
     * matches the category names only when both are built from the same getCategory call.
     */
    private boolean[] getSelectedArray() {
        boolean[] selecteds = new boolean[mSelectedCategorys.size()];
        for (int i = 0; i < selecteds.length; i++) {
            selecteds[i] = mSelectedCategorys.get(i);
        }
        return selecteds;
    }

    /**
     * Has a side effect: it reloads both parallel lists from the database before reading the
     * names.
     */
    private CharSequence[] getCategoryNames() {

        getCategory();
        CharSequence[] categoryNames = new CharSequence[mCategoryBeans.size()];
        for (int i = 0; i < categoryNames.length; i++) {
            categoryNames[i] = mCategoryBeans.get(i).name;
        }
        return categoryNames;
    }

    private void showChangeCategory(final Context ctx) {
        // Caps the list area of the category dialog at half the display height.
        int multiChoiceItemsHeight = DeviceUtil.getDisplayH(ctx) / 2;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
        builder.setTitle(getString(R.string.change_wallpaper_online));
        // Java evaluates arguments left to right, so getCategoryNames reloads the lists before
        // getSelectedArray reads the checked flags. Swapping the two calls would pass the previous
        // selection, or throw if none has been loaded yet.
        builder.setMultiChoiceItems(getCategoryNames(), getSelectedArray(), multiChoiceItemsHeight);
        builder.setCancelable(true);
        builder.setPositiveButtonSelected(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed and the save is started only when at least one
                        // category is checked.
                        if (setSelectedCategory(mWallpaperCategoryDialog.getIsCheckeds())) {
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    saveCategory();
                                }
                            }).start();
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        mWallpaperCategoryDialog = builder.show();

    }

    /**
     * Builds the shortcut target, an ACTION_MAIN intent for WpOnekeyChangeActivity. It then
     * broadcasts the launcher's legacy INSTALL_SHORTCUT action, carrying that target along with an
     * icon, a label and "duplicate" set to false.
     */
    private void createShortCut(Context ctx) {

        Toast.makeText(ctx,
                R.string.create_ing,
                Toast.LENGTH_SHORT).show();
        Intent newOneclickIntent = new Intent(Intent.ACTION_MAIN);
        newOneclickIntent.setClassName(ctx, WpOnekeyChangeActivity.class.getName());

        // setClass names the same component as the setClassName call above, so the target is
        // unchanged.
        newOneclickIntent.setClass(ctx, WpOnekeyChangeActivity.class);
        newOneclickIntent.setAction("android.intent.action.MAIN");
        newOneclickIntent.putExtra("duplicate", false);
        Intent addNewOneclickIntent;
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                ctx, R.drawable.icon2);
        addNewOneclickIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                icon);
        addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                ctx.getString(R.string.one_key_change_wallpaper_label));
        addNewOneclickIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                newOneclickIntent);
        addNewOneclickIntent.putExtra("duplicate", false);

        ctx.sendBroadcast(addNewOneclickIntent);

        // After the shortcut broadcast, an app broadcast asks for a one-key download, but only
        // when a network is available and it is Wi-Fi. An exception in the check is printed and no
        // download broadcast is sent.
        boolean isAvailable = false;
        try {
            isAvailable = NetUtil.isNetworkAvailable(ctx) && NetUtil.isWifiConnected(ctx);
            if (isAvailable) {
                CtxUtil.sendBroadcast(WpOnekeyChangeSetActivity.this,
                        "Picasso_ACTION_ONEKEY_DOWNLOAD");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
