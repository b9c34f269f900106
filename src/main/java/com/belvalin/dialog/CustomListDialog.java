/*
 * A list dialog with an optional title, confirm and cancel buttons, and single or multi selection.
 * Callers chain setters (items, confirm text and listener, hiding cancel, multi-select) that only
 * store values; onCreate reads them when it inflates the layout, binds the views and builds a
 * DialogOptionAdapter over the shared items list. Item taps from the adapter go to onItemClick,
 * which either moves a single check mark or toggles entries in selectedItems. getSelectedItems
 * hands back that map, keyed by position.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.adapters.list.DialogOptionAdapter;
import com.belvalin.adapters.viewholder.base.TitleImageViewHolder;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListDialog extends AutoDismissDialog {

    private TextView emptyView;

    private CharSequence titleText;

    private CharSequence confirmText;

    private CharSequence cancelText;

    private String emptyText;

    private TextView titleView = null;
    private TextView confirmView = null;
    private TextView cancelView = null;
    private ListView listView = null;
    /**
     * Built in initAdapter over the dialog's own items list and given selectedPosition as its
     * initial selection.
     */
    protected DialogOptionAdapter adapter = null;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private List<String> items = new ArrayList<String>();
    private boolean showTitle = true;
    private boolean showCancelButton = true;
    private boolean multiSelect = false;

    public CustomListDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Unchecks the row at the first index unless it is -1, then checks the row at the second.
     * onItemClick passes its position argument as the first index and id as the second.
     */
    private void switchSelection(int preSelected, int position) {
        if (preSelected != -1) {
            TitleImageViewHolder holder = getViewHolder(preSelected);
            holder.showUnchecked();
        }
        TitleImageViewHolder holder = getViewHolder(position);
        holder.showChecked();
    }
    /**
     * Multi-select result, keyed by row index. A row counts as selected whenever a value (possibly
     * "") is stored for it.
     */
    private SparseArray<String> selectedItems = new SparseArray<>();
    /**
     * -1 means no preselected row. It is handed to the adapter when the adapter is created.
     */
    public int selectedPosition = -1;

    /**
     * A row with a stored value is removed and unchecked. Otherwise a value is derived from its
     * text and stored. Row 2 keeps the part after ":" only when the split yields exactly two
     * parts: "Port:8080" stores "8080", "a:b:c" stores "". Rows above 2 store their full text, and
     * rows 0 and 1 store "".
     */
    private void toggleItem(int position) {
        TitleImageViewHolder holder = getViewHolder(position);
        String selectedValue = selectedItems.get(position);
        if (selectedValue != null) {
            // toggle off
            selectedItems.remove(position);
            holder.showUnchecked();
        } else {
            // toggle on
            String itemValue = "";
            String itemText = items.get(position);
            if (position == 2) {
                String[] items = itemText.split(":");
                if (items.length == 2) {
                    itemValue = items[1];
                } else {
                    itemValue = "";
                }
            } else {
                if (position > 2) {
                    itemValue = itemText;
                }
            }
            selectedItems.put(position, itemValue);
            holder.showChecked();
        }
    }

    /**
     * Reads the view holder from the tag of the ListView child at that index.
     */
    private TitleImageViewHolder getViewHolder(int index) {
        View view = listView.getChildAt(index);
        return (TitleImageViewHolder) view.getTag();
    }


    private void initContent() {
        setContentView(getLayoutResId());
        // Must run before initViews, which attaches cancelListener to the cancel view; otherwise
        // the button would get null.
        createCancelListener();
        initViews();
    }

    private void createCancelListener() {
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private void initAdapter() {
        adapter = new DialogOptionAdapter(items);
        adapter.setSelectedPosition(selectedPosition);
        listView.setAdapter(adapter);
        adapter.setOnItemSelectedListener(new DialogOptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onItemSelected(int position, int id) {
                onItemClick(position, id);
            }
        });
        applyTexts();
    }

    /**
     * Only non-empty texts overwrite the layout's defaults. Hiding the cancel button also hides
     * the divider view.
     */
    private void applyTexts() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!showTitle) {
            titleView.setVisibility(View.GONE);
        }
        if (!showCancelButton) {
            cancelView.setVisibility(View.GONE);
            View dividerView = findViewById(R.id.divider);
            dividerView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(emptyText)) {
            if (emptyView != null) {
                emptyView.setText(emptyText);
            }
        }
    }
    /**
     * Subclasses can swap the layout, but it must still contain the ids that initViews and
     * applyTexts look up.
     */
    protected int getLayoutResId() {
        return R.layout.custom_dialog;
    }

    /**
     * Resolves the string resource at once, so the dialog's context must already have its
     * resources.
     */
    public CustomListDialog setConfirmText(int confirmText) {
        this.confirmText = getContext().getResources().getString(confirmText);
        return this;
    }

    public CustomListDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CustomListDialog addItems(List<String> items) {
        this.items.addAll(items);
        return this;
    }

    protected void onItemClick(int position, int id) {

        if (multiSelect) {
            toggleItem(id);
        } else {
            switchSelection(position, id);
        }
    }
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        confirmView = (TextView) findViewById(R.id.confirm_textview);
        // The listener is copied into the view here, so setConfirmListener has to be called before
        // onCreate to take effect.
        confirmView.setOnClickListener(confirmListener);
        cancelView = (TextView) findViewById(R.id.cancel_textview);
        cancelView.setOnClickListener(cancelListener);
    }

    public CustomListDialog hideCancelButton() {
        showCancelButton = false;
        return this;
    }

    public CustomListDialog enableMultiSelect() {
        multiSelect = true;
        return this;
    }

    public SparseArray<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
        initAdapter();
    }
}
