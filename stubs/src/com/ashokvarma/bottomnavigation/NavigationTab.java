package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.mvp.ui.main.widgets.VideoTabTipsAnimator;

/**
 * Stand-in for the bottom navigation fork's tab view: icon over title, with a badge dot, drawn in
 * the selected or unselected look; startItemAnimation() plays the tab's tip animation.
 */
public class NavigationTab extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final android.view.View badgeView;
    private VideoTabTipsAnimator animator;

    public NavigationTab(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        column.addView(iconView, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        badgeView = new android.view.View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        badgeView.setBackground(dot);
        LayoutParams badgeParams = new LayoutParams((int) (8 * density), (int) (8 * density),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = (int) (4 * density);
        badgeParams.leftMargin = (int) (14 * density);
        addView(badgeView, badgeParams);
        badgeView.setVisibility(GONE);
    }

    void bind(BottomNavigationItem item, boolean selected, int activeColor, int inactiveColor) {
        iconView.setImageResource(selected ? item.activeIcon : item.inactiveIcon);
        int titleRes = selected ? item.activeTitleRes : item.inactiveTitleRes;
        if (titleRes != 0) {
            titleView.setText(titleRes);
        } else {
            titleView.setText(item.activeTitle);
        }
        titleView.setVisibility(titleView.getText().length() > 0 ? VISIBLE : GONE);
        titleView.setTextColor(selected ? activeColor : inactiveColor);
        if (item.badge != null) {
            item.badge.attach(badgeView);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    public void setItemAnimator(VideoTabTipsAnimator animator) {
        this.animator = animator;
    }

    /**
     * Plays the tip animation set with setItemAnimator.
     */
    public void startItemAnimation() {
        if (animator != null) {
            animator.start(this);
        }
    }
}
