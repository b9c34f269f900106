/*
 * A bottom-sheet chooser that lists the apps accepting a plain-text send intent, in a grid 60% of
 * the screen high. The targets live in a static cache shared by every dialog and guarded by
 * locking on that list; a background thread fills it and also posts the new list on EventBus.
 * setShareIntent starts a load and subscribes only when the cache is empty, initViews shows
 * whatever is cached, and the posted event fills the grid if it is still empty. Picking a target
 * closes the dialog, informs the listeners and starts the intent aimed at that target's package.
 */
package com.belvalin.dialog.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.list.BaseListAdapter;
import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemShareDialog extends BaseBottomDialog {

    private GridView gridView;
    private AppAdapter adapter = new AppAdapter();

    /**
     * Written only by LoadShareAppsThread and read by copying. Every access is synchronized on
     * this list, since the loader thread and the UI thread both touch it.
     */
    private static final List<ShareTarget> shareTargets = new ArrayList<>();

    /**
     * Set true when a grid item is tapped, just before the dialog dismisses.
     */
    public boolean itemPicked = false;

    private Intent shareIntent;

    private OnAppChosenListener callback;
    AdapterView.OnItemClickListener itemClickListener;
    List<String> excludedPackages = new ArrayList<>();

    private Context context;

    /**
     * Returns the input list itself when it or the exclusion list is empty. Otherwise it returns a
     * new list without any target whose package matches an excluded name, leaving the input
     * unchanged: targets [p1, p2, p1] with exclusions [p1] give [p2].
     */
    private List<ShareTarget> filterExcluded(List<ShareTarget> targets) {
        if (ListUtils.isEmpty(targets)) {
            return targets;
        }
        if (ListUtils.isEmpty(excludedPackages)) {
            return targets;
        }

        List<ShareTarget> result = new ArrayList<>(targets);

        for (String packageName : excludedPackages) {
            Iterator<ShareTarget> it = result.iterator();
            while (it.hasNext()) {
                if (it.next().packageName.equals(packageName)) {
                    it.remove();
                }
            }
        }
        return result;

    }

    /**
     * The caller's item listener runs first, then the chosen-app callback, which sees the intent
     * before this pick's package is set on it. The activity starts only if one resolves for the
     * package-bound intent. shareIntent must already be set, since it is used without a check.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }

        ShareTarget target = (ShareTarget) parent.getItemAtPosition(position);
        if (target != null) {
            if (this.callback != null) {
                this.callback.onAppChosen(target.packageName, shareIntent);
            }
            shareIntent.setPackage(target.packageName);
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        }
    }

    public static void loadShareTargets() {
        // The thread gets the application object rather than the dialog's context.
        new LoadShareAppsThread(BelvaLinApp.getInstance()).start();
    }

    private static class LoadShareAppsThread extends Thread {

        /**
         * Held weakly, so the thread does not keep the context reachable; run exits without
         * loading or posting if it is already gone.
         */
        WeakReference<Context> contextRef;

        public LoadShareAppsThread(Context context) {
            this.contextRef = new WeakReference(context);
        }

        @Override
        public void run() {
            if (contextRef.get() == null) {
                return;
            }
            // Collected locally and swapped into the cache in one locked step at the end.
            List<ShareTarget> loaded = new ArrayList<>();

            List<ShareTarget> githubTargets = new ArrayList<>();

            PackageManager pm = contextRef.get().getPackageManager();

            // Each activity that matches ACTION_SEND with text/plain becomes a target carrying its
            // icon, label and package.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            List<ResolveInfo> match = pm.queryIntentActivities(intent, 0);

            ShareTarget facebookTarget = null;
            ShareTarget whatsAppTarget = null;
            ShareTarget twitterTarget = null;
            ShareTarget hikeTarget = null;

            if(match != null) {
                for (int i = 0, to = match.size(); i < to; i++) {
                    ResolveInfo ri = match.get(i);
                    String name = ri.activityInfo.name;

                    // Four activity class names are held aside to be put first later; every other
                    // match goes to githubTargets in the order the package manager returned it. If
                    // a held-aside name matches twice, the later match replaces the earlier.
                    if (name.equals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                        facebookTarget = new ShareTarget(ri.loadIcon(pm), ri.loadLabel(pm).toString());
                        facebookTarget.packageName = ri.activityInfo.packageName;
                    } else if (name.equals("com.whatsapp.ContactPicker")) {
                        whatsAppTarget = new ShareTarget(ri.loadIcon(pm), ri.loadLabel(pm).toString());
                        whatsAppTarget.packageName = ri.activityInfo.packageName;
                    } else if (name.equals("com.twitter.android.composer.ComposerActivity")) {
                        twitterTarget = new ShareTarget(ri.loadIcon(pm), ri.loadLabel(pm).toString());
                        twitterTarget.packageName = ri.activityInfo.packageName;
                    } else if (name.equals("com.bsb.hike.ui.ComposeChatActivity")) {
                        hikeTarget = new ShareTarget(ri.loadIcon(pm), ri.loadLabel(pm).toString());
                        hikeTarget.packageName = ri.activityInfo.packageName;
                    } else {
                        ShareTarget target = new ShareTarget(ri.loadIcon(pm), ri.loadLabel(pm).toString());
                        target.packageName = ri.activityInfo.packageName;
                        githubTargets.add(target);
                    }
                }
            }

            // The final order is whatsAppTarget, facebookTarget, twitterTarget and hikeTarget,
            // each only when found, followed by all of githubTargets.
            if (whatsAppTarget != null) {
                loaded.add(whatsAppTarget);
            }

            if (facebookTarget != null) {
                loaded.add(facebookTarget);
            }

            if (twitterTarget != null) {
                loaded.add(twitterTarget);
            }

            if (hikeTarget != null) {
                loaded.add(hikeTarget);
            }

            loaded.addAll(githubTargets);

            // Readers that copy under the same lock never see a half-filled list.
            synchronized (shareTargets) {
                shareTargets.clear();
                shareTargets.addAll(loaded);
            }

            // Posts the locally built list, which no other thread changes afterwards.
            EventBus.getDefault().post(loaded);
        }
    }

    public SystemShareDialog(Context context) {
        super(context, R.style.system_share_dialog_style);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_system_share;
    }

    @Override
    protected void initViews() {

        // The grid height is 60% of the screen height, truncated: a 1920-pixel screen gives 1152.
        gridView = findView(R.id.grid_system_app);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(DeviceInfo.getScreenHeight(context)*0.6f));

        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(adapter);

        List<ShareTarget> cached;
        // The cache is copied under the lock, so filtering and filling the adapter run without
        // holding it and are not affected by a concurrent swap.
        synchronized (shareTargets) {
            cached = new ArrayList<>(shareTargets);
        }
        // When the cache is empty this adds nothing, and the grid waits for the posted event.
        adapter.addAll(filterExcluded(cached));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the launch, and dismiss also unregisters from EventBus.
                itemPicked = true;
                dismiss();

                onGridItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Duplicates are ignored. Exclusions apply only to later fills, in initViews or on the
     * posted event. Returns this for chaining.
     */
    public SystemShareDialog addExcludedPackage(String packageName) {
        if (!excludedPackages.contains(packageName)) {
            excludedPackages.add(packageName);
        }

        return this;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;

        // Loads and subscribes only when the cache is empty; otherwise initViews uses the cached
        // list.
        boolean empty;
        // Checked under the lock because the loader thread may be swapping the cache at the same
        // time.
        synchronized (shareTargets) {
            empty = shareTargets.isEmpty();
        }
        if(empty) {
            loadShareTargets();
            EventBus.getDefault().register(this);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnAppChosenListener(OnAppChosenListener listener) {
        this.callback = listener;
    }

    @Override
    public void dismiss() {
        // Unregisters only when registered, since setShareIntent registers only when it starts a
        // load.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    // receives the targets posted by LoadShareAppsThread
    public void onEventMainThread(List<ShareTarget> targets) {

        // Fills only an empty grid, so a list already shown from the cache or from an earlier
        // event is not replaced. The EventBus naming convention delivers this call on the main
        // thread.
        if (adapter.getItems().size() <= 0) {
            adapter.clear();
            adapter.addAll(filterExcluded(targets));
        }
    }

    /**
     * A plain holder for one launchable target. packageName is set after construction and is the
     * field that exclusion and launching match on.
     */
    private static class ShareTarget {
        public String label;
        public Drawable icon;
        public String packageName;

        public ShareTarget(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    public interface OnAppChosenListener {
        void onAppChosen(String packageName, Intent shareIntent);
    }

    final class AppViewHolder extends BaseViewHolder {

        ImageView iconView;
        TextView nameView;

        public AppViewHolder(View v) {
            super(v);

            iconView = findView(R.id.iv_app_icon);
            nameView = findView(R.id.tv_app_name);
        }
    }

    final class AppAdapter extends BaseListAdapter<ShareTarget, AppViewHolder> {

        Context context;

        @Override
        protected AppViewHolder createViewHolder(ViewGroup parent, ShareTarget item) {
            // Stores the parent's context in a field each time a holder is made.
            context = parent.getContext();
            return new AppViewHolder(inflate(R.layout
                    .item_system_share_app, parent));
        }

        @Override
        protected void bindViewHolder(AppViewHolder holder, int position, ShareTarget item) {
            // The icon is set as the view's background, not as its image content.
            holder.iconView.setBackgroundDrawable(item.icon);
            holder.nameView.setText(item.label);
        }
    }
}
