/*
 * Holds integer constants for drawables and styleable attributes, grouped by nested class. In
 * Styleable, each int[] lists the attribute ids for one styleable, and each int constant whose
 * name starts with that array's name is a position in that array. For example,
 * CoordinatorLayout_statusBarBackground = 1 selects the second entry of CoordinatorLayout.
 */
package com.belvalin.resources;

public final class ResourceIds {
    /**
     * Drawable ids used by code that refers to them by name. As static final int constants they
     * are copied into callers at compile time, so changing a value means recompiling every user.
     */
    public static final class Drawable2 {
          public static final int background_tab = 0x7f08006b;
          public static final int notification_action_background = 0x7f080191;
          public static final int notification_bg = 0x7f080192;
          public static final int notification_bg_low = 0x7f080193;
          public static final int notification_bg_low_normal = 0x7f080194;
          public static final int notification_bg_low_pressed = 0x7f080195;
          public static final int notification_bg_normal = 0x7f080196;
          public static final int notification_bg_normal_pressed = 0x7f080197;
          public static final int notification_icon_background = 0x7f080198;
          public static final int notification_template_icon_bg = 0x7f08019a;
          public static final int notification_template_icon_low_bg = 0x7f08019b;
          public static final int notification_tile_bg = 0x7f08019c;
          public static final int notify_panel_notification_icon_bg = 0x7f0801a1;
      }

      public static final class Styleable {
          /**
           * Indexes 0 to 6 address the seven entries of CoordinatorLayout_Layout, in declaration
           * order.
           */
          public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
          public static final int CoordinatorLayout_Layout_layout_anchor = 1;
          public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
          public static final int CoordinatorLayout_Layout_layout_behavior = 3;
          public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
          public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
          public static final int CoordinatorLayout_Layout_layout_keyline = 6;
          /**
           * Indexes 0 and 1 address the two entries of the CoordinatorLayout array.
           */
          public static final int CoordinatorLayout_keylines = 0;
          public static final int CoordinatorLayout_statusBarBackground = 1;
          public static final int[] CoordinatorLayout = new int[]{2130968916,2130969115};
          public static final int[] CoordinatorLayout_Layout = new int[]{16842931,2130968922,2130968923,2130968924,2130968927,2130968928,2130968929};
          /**
           * Here positions do not follow declaration order: android_fontWeight is 1 and
           * android_fontStyle is 2. Code must use these constants rather than counting lines.
           */
          public static final int FontFamilyFont_android_font = 0;
          public static final int FontFamilyFont_android_fontStyle = 2;
          public static final int FontFamilyFont_android_fontWeight = 1;
          public static final int FontFamilyFont_font = 3;
          public static final int FontFamilyFont_fontStyle = 4;
          public static final int FontFamilyFont_fontWeight = 5;
          /**
           * Indexes 0 to 5 map in declaration order onto the six entries of FontFamily.
           */
          public static final int FontFamily_fontProviderAuthority = 0;
          public static final int FontFamily_fontProviderCerts = 1;
          public static final int FontFamily_fontProviderFetchStrategy = 2;
          public static final int FontFamily_fontProviderFetchTimeout = 3;
          public static final int FontFamily_fontProviderPackage = 4;
          public static final int FontFamily_fontProviderQuery = 5;
          public static final int[] FontFamily = new int[]{2130968863,2130968864,2130968865,2130968866,2130968867,2130968868};
          public static final int[] FontFamilyFont = new int[]{16844082,16844083,16844095,2130968861,2130968869,2130968870};
          /**
           * Indexes 0 to 11 map in declaration order onto the twelve entries of
           * PagerSlidingTabStrip.
           */
          public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
          public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
          public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
          public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
          public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
          public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
          public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
          public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
          public static final int PagerSlidingTabStrip_pstsTabTextSize = 8;
          public static final int PagerSlidingTabStrip_pstsTextAllCaps = 9;
          public static final int PagerSlidingTabStrip_pstsUnderlineColor = 10;
          public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 11;
          /**
           * Reordering this array without renumbering the index constants above would make each
           * lookup read a different attribute.
           */
          public static final int[] PagerSlidingTabStrip = new int[]{2130969033,2130969034,2130969035,2130969036,2130969037,2130969038,2130969039,2130969040,2130969041,2130969042,2130969043,2130969044};
      }
}
