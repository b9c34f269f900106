/*
 * Colors, hides or makes transparent the status bar on each API level, and switches its icons
 * between dark and light. From API 21 the window's own status bar color and system UI flags are
 * used. On API 19 and 20 the bar is made translucent, a StatusBarView added as the decor view's
 * last child supplies its color, and the content's ViewGroup children are set to fit system
 * windows. setStatusBarBackground instead pads the content root by the bar height and colors that
 * root. The icon methods set window flags by reflection and return whether that worked; the color
 * and background methods do nothing below API 19.
 */
package com.belvalin.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvalin.utils.rom.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 给颜色添加透明度
     *
     * @param color
     * @param alpha 0-255
     * @return
     */
    private static int applyAlpha(int color, int alpha) {
        // Scales each channel by 1 - alpha/255, rounds it and forces full opacity, so the color
        // darkens toward black rather than becoming transparent. For example, red 200 with alpha
        // 51 gives 200 * 0.8 + 0.5 = 160.5, kept as 160. Alpha 0 keeps the color, 255 gives black,
        // and the input color's own alpha is dropped.
        float alphaPercent = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * alphaPercent + 0.5);
        int green = (int) (Color.green(color) * alphaPercent + 0.5);
        int blue = (int) (Color.blue(color) * alphaPercent + 0.5);
        return (0xff << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name and returns it in pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Sets fitsSystemWindows and clipToPadding on each ViewGroup child of the content view, so its
     * content is padded below the translucent bar instead of drawing under it; children that are
     * not ViewGroups are left alone.
     */
    private static void setChildrenFitSystemWindows(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id
                .content);
        for (int i = 0, len = content.getChildCount(); i < len; i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(true);
                ((ViewGroup) child).setClipToPadding(true);
            }
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColorAlpha(activity, color, 0);
    }

    /**
     * 设置状态栏颜色和透明度
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColorAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds and the translucent flag must be cleared
            // for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);

            activity.getWindow().setStatusBarColor(applyAlpha(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);

            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // Only the last decor child is checked, so a repeat call recolors the bar view added
            // earlier instead of adding another, as long as nothing was added after it.
            if (count > 0 && decorView.getChildAt(count - 1) instanceof StatusBarView) {
                decorView.getChildAt(count - 1).setBackgroundColor(applyAlpha(color, alpha));
            } else {
                StatusBarView statusBarView =
                        createStatusBarView(activity, color, alpha);
                decorView.addView(statusBarView);
            }
            setChildrenFitSystemWindows(activity);
        }
    }

    /**
     * 设置魅族状态栏图标颜色模式
     *
     * @param window  当前Activity窗口
     * @param dark    设置颜色布尔值，true：深色，false：白色
     * @return 是否设置成功
     */
    public static boolean setMeizuDarkStatusBarIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null target, while the flags come
                // from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes is what makes the changed flags reach the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置透明状态栏
     *
     * @param activity
     */
    private static void setTransparentStatusBarLayout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the transparent bar, and LAYOUT_STABLE
            // keeps the insets steady when bars change.
            activity.getWindow().getDecorView().setSystemUiVisibility
                    (View
                            .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 the translucent flag alone lets content draw under the bar.
            activity.getWindow().setFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 设置状态栏的可见性
     *
     * @param activity
     * @param visibility
     */
    public static void setStatusBarVisibility(Activity activity, int visibility) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //版本大于4.4小于5，状态栏是添加的 StatusBarView，直接设置它的可见性
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                int count = decorView.getChildCount();
                if (count <= 0) {
                    return;
                }
                // Scans from the last child, where setStatusBarColorAlpha puts the view, and
                // changes only the first StatusBarView it finds.
                for (int i = count - 1; i >= 0; i--) {
                    View v = decorView.getChildAt(i);
                    if (v == null) {
                        continue;
                    }
                    if (v instanceof StatusBarView) {
                        v.setVisibility(visibility);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置状态栏背景
     *
     * @param activity
     * @param color
     * @param alpha 0-255
     */
    public static void setStatusBarBackground(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup rootView =
                    (ViewGroup) activity.findViewById(android.R.id.content);
            // Only the first child of the content root is checked for a CoordinatorLayout.
            View contentView = rootView.getChildAt(0);
            if (contentView != null && contentView instanceof CoordinatorLayout) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Here the CoordinatorLayout draws the bar background itself, so the root gets
                    // no padding.
                    coordinatorLayout.setStatusBarBackgroundColor(applyAlpha(color, alpha));
                } else {
                    //版本大于4.4小于5，状态栏设置为透明，用内容区的 padding 和背景色代替状态栏
                    coordinatorLayout.setFitsSystemWindows(false);
                    rootView.setPadding(0, getStatusBarHeight(activity), 0, 0);
                    rootView.setBackgroundColor(applyAlpha(color, alpha));
                }
            } else {
                // Padding the root by the bar height (for example 72 px on a bar that tall) keeps
                // content below the bar, while the root's background shows through the transparent
                // bar above it.
                rootView.setPadding(0, getStatusBarHeight(activity), 0, 0);
                rootView.setBackgroundColor(applyAlpha(color, alpha));
            }
            // Runs after the padding so the bar turns transparent or translucent and the colored
            // root shows through it.
            setTransparentStatusBarLayout(activity);
        }
    }

    /**
     * 设置状态栏深色浅色切换
     */
    public static boolean setDarkStatusBarMode(Window window, boolean darkModeStatusBarIcon) {

        String rom = DeviceUtils.getMiuiVersionName();
        // A suffix that isn't an integer, such as "V9.5", throws NumberFormatException. This path
        // sets or clears the light-status-bar flag according to darkModeStatusBarIcon, keeping
        // other visibility flags.
        if (!TextUtils.isEmpty(rom) && rom.startsWith("V")
                && Integer.parseInt(rom.substring(1)) >= 9
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag only takes effect while the window draws system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(darkModeStatusBarIcon
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        }

            // This is the fallback when the version check fails. setExtraFlags takes a value and a
            // mask, so passing the flag or 0, with the flag as mask, sets or clears only that bit.
            if (window != null) {
                Class<? extends Window> clazz = window.getClass();
                try {
                    int darkModeFlag;
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(window, darkModeStatusBarIcon ? darkModeFlag : 0, darkModeFlag);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return false;
    }

    /**
     * The view is full width and colored through applyAlpha; setStatusBarColorAlpha adds it as the
     * decor view's last child.
     */
    private static StatusBarView createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(applyAlpha(color, alpha));
        return statusBarView;
    }

    public static void setStatusBarBackgroundColor(Activity activity, int color) {
        // Same as setStatusBarBackground with alpha 0, so the color is applied exactly as given.
        setStatusBarBackground(activity, color, 0);
    }
}
