/*
 * Renders one channel tile with a name label and an edit icon, and reacts to drag selection from
 * the touch callback. In edit mode, every channel except the "rec" category hides its icon and
 * then fades it back in after a 250 ms delay. The pending task is kept in a field so that the next
 * bind of a recycled holder can cancel it. "rec" tiles get a transparent background and never show
 * the icon.
 */
package com.belvalin.mvp.ui.category.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.category.touch.ItemSelectionListener;
import com.belvalin.res.R;

public class ChannelHolder extends BaseCategoryHolder implements ItemSelectionListener {

    public TextView nameText;
    public ImageView editIcon;
    private Runnable showEditIconTask;

    public ChannelHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.tv_channel_name);
        editIcon = (ImageView) itemView.findViewById(R.id.iv_channel_edit);
    }

    @Override
    public void bind(final ChannelItem bean, final boolean editing) {

        nameText.setText(bean.name);
        nameText.setTag(bean.category);

        // This cancels the reveal posted by an earlier bind, so a recycled view does not show the
        // icon for the wrong item or mode.
        editIcon.removeCallbacks(showEditIconTask);

        if (editing && !"rec".equals(bean.category)) {

            // reset edit icon
            editIcon.setVisibility(View.INVISIBLE);

            // The task is stored before posting so the next bind can remove it through
            // removeCallbacks.
            editIcon.postDelayed(showEditIconTask = new Runnable() {
                @Override
                public void run() {
                    editIcon.setVisibility(View.VISIBLE);

                    // scale in icon
                    Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.channel_edit_scale_in);
                    editIcon.startAnimation(anim);
                }
            }, 250);

        } else {
            editIcon.setVisibility(View.INVISIBLE);
        }

        // This runs after the edit branch, so it overrides the background and icon for "rec" in
        // both modes.
        if (!TextUtils.isEmpty(bean.category) && "rec".equals(bean.category)) {
            nameText.setBackgroundResource(R.drawable.bg_channel_trans);
            editIcon.setVisibility(View.INVISIBLE);

        } else nameText.setBackgroundResource(R.drawable.bg_channel);
    }

    /**
     * == Drag selection callbacks == *
     */

    @Override
    public void onItemSelected() {
        // Selecting and clearing both set the standard background, whatever the category, so a
        // "rec" tile loses its transparent look here.
        nameText.setBackgroundResource(R.drawable.bg_channel);
    }

    @Override
    public void onItemCleared() {
        nameText.setBackgroundResource(R.drawable.bg_channel);
    }
}
