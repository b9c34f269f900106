/*
 * Shows contacts in a searchable list grouped under sticky first-letter headers, lets the user
 * tick recipients, and hands their numbers and the message given to start2 to an SMS app. On
 * resume it asks the presenter for the contacts permission. Contacts arrive through showContacts,
 * which sorts them, lists them and preselects them all. Selection lives in each contact's selected
 * flag and is mirrored in selectedContacts, which the confirm button joins into a recipient
 * string. The select-all box reflects only the rows currently shown, and the search box changes
 * which rows those are.
 */
package com.belvalin.mvp.ui.promotion.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.NoLeakEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.stickyheader.decoration.StickyHeaderAdapter;
import com.stickyheader.decoration.StickyHeaderDecoration;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.PermissionUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsShareActivity extends BaseActivity implements View.OnClickListener, SmsShareView {

    /**
     * Logs the share event, then opens this screen with the message under the sms_content extra
     * that initViews reads back.
     */
    public static final void start2(Context context, String content) {
        AnalyticsEvents.logNamedEvent("share_with_sms");
        Intent intent = new Intent(context, SmsShareActivity.class);
        intent.putExtra("sms_content", content);
        context.startActivity(intent);
    }

    private NoLeakEditText searchInput;
    private Button clearSearchButton;

    private RecyclerView recyclerView;
    private ContactAdapter adapter;

    private SmsSharePresenter presenter;

    private View selectAllRow;   // 全选的行
    private CheckBox selectAllBox; // 全选的按钮

    private String smsContent;

    /**
     * Contacts ticked across every search, kept in step with each contact's selected flag; read
     * when confirming and when building recipients.
     */
    private List<NDContact> selectedContacts = new ArrayList<>();
    /**
     * Full sorted list from the last showContacts call; the search always filters against it.
     */
    private List<NDContact> allContacts = new ArrayList<>();
    /**
     * Matches for the current non-empty keyword, cleared and refilled on each text change.
     */
    private List<NDContact> filteredContacts = new ArrayList<>();

    /**
     * Scratch list rebuilt by updateSelectAllState to count the ticked rows on screen.
     */
    private List<NDContact> checkedContacts = new ArrayList<>();

    /**
     * Set once a permission request has been made, so onResume does not ask again after the user
     * refuses.
     */
    private boolean permissionRequested = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_share;
    }

    @Override
    protected void initViews() {
        smsContent = getIntent().getStringExtra("sms_content");

        findViewById(R.id.ib_contact_close).setOnClickListener(this);
        findViewById(R.id.tv_contact_confirm).setOnClickListener(this);

        selectAllRow = findViewById(R.id.rl_select_all);
        selectAllRow.setOnClickListener(this);
        selectAllBox = (CheckBox) findViewById(R.id.cb_contact_select_all);
        // The box only mirrors state; taps go to the whole row, which onClick turns into
        // setAllSelected.
        selectAllBox.setClickable(false);
        selectAllBox.setChecked(false);

        searchInput = (NoLeakEditText) findViewById(R.id.et_search_contact_keyword);
        // The cursor stays hidden until the field is tapped or holds text.
        searchInput.clearFocus();
        searchInput.setCursorVisible(false);
        searchInput.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                    searchInput.setCursorVisible(false);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchInput.setCursorVisible(true);
                }

                clearSearchButton.setVisibility(TextUtils.isEmpty(s)?View.INVISIBLE:View.VISIBLE);
                // Every keystroke rebuilds the visible list from allContacts.
                filterContacts(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearSearchButton = (Button) findViewById(R.id.btn_search_contact_clear);
        clearSearchButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_contacts_list);
        LinearLayoutManager layoutManager = new FixedLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // With no item animator, notifyItemChanged after a row tap redraws the row without a
        // change animation.
        recyclerView.setItemAnimator(null);
        adapter = new ContactAdapter();
        // The decoration draws a sticky letter header above each run of rows that share a header
        // id from ContactAdapter.
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        presenter = new SmsSharePresenter();
        presenter.attach(this, this);
    }

    /**
     * Matching lowercases the name but tests the address as stored against the lowercased keyword.
     * For example, "an" matches a contact named "Ann", and "555" matches any address containing
     * those digits. An empty keyword shows all contacts again. Ticks survive any filter because
     * the flags live on the shared contact objects.
     */
    private void filterContacts(CharSequence s) {
        filteredContacts.clear();
        adapter.clearItems();

        if (TextUtils.isEmpty(s)) {
            adapter.addItems(allContacts);
        } else {
            String keyword = s.toString().toLowerCase();
            for (NDContact contact : allContacts) {
                if (contact.name.toLowerCase().contains(keyword)
                    || contact.address.contains(keyword)) {
                    filteredContacts.add(contact);
                }
            }
            adapter.addItems(filteredContacts);
        }

        // With no rows, updateSelectAllState would find 0 ticked of 0 shown and tick the box, so
        // an empty result unticks it here instead.
        if (adapter.getItemCount() == 0) {
            selectAllBox.setChecked(false);
        } else {
            updateSelectAllState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_select_all) {
            // Tapping the row flips select-all for the rows now shown; a ticked box means this tap
            // deselects them.
            setAllSelected(!selectAllBox.isChecked());
        } else if (v.getId() == R.id.ib_contact_close) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_contact_confirm) {
            // Sending needs at least one ticked contact; otherwise only a toast appears.
            if (!ListUtils.isEmpty(selectedContacts)) {
                shareSms();
            } else {
                Toast.makeText(SmsShareActivity.this, getString(R.string.no_contact_tips), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_search_contact_clear) {
            searchInput.setText("");
        } else if (v.getId() == R.id.et_search_contact_keyword) {
            searchInput.setCursorVisible(true);
        }
    }

    /**
     * Runs after a row tap has already flipped contact.selected; the contains checks keep
     * selectedContacts free of duplicates and make a repeated call change nothing.
     */
    private void toggleContact(NDContact contact) {
        if (contact.selected && !selectedContacts.contains(contact)) {
            selectedContacts.add(contact);
        } else if (!contact.selected && selectedContacts.contains(contact)) {
            selectedContacts.remove(contact);
        }

        updateSelectAllState();
    }

    @Override
    protected void onDestroy() {
        allContacts.clear();
        selectedContacts.clear();
        filteredContacts.clear();
        checkedContacts.clear();
        adapter.getItems().clear();
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Send Sms
     */
    private void sendSms(String recipients) {
        // The smsto: URI carries the recipient string and the sms_body extra carries the text from
        // start2.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + recipients));
        smsIntent.putExtra("sms_body", smsContent);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(smsIntent);
    }

    /**
     * if set is true, then select all
     * otherwise deselect all
     */
    private void setAllSelected(boolean set) {
        // With nothing shown, the box is left as is; filterContacts unticks it itself in that
        // case.
        if (adapter.getItemCount() <= 0) return;
        selectAllBox.setChecked(set);

        // Only the shown rows change. After searching "an" and unticking select-all, contacts
        // hidden by the search stay selected and stay in selectedContacts.
        for (NDContact item : adapter.getItems()) {
            item.selected = set;
            if (set && !selectedContacts.contains(item)) {
                selectedContacts.add(item);
            } else  if (!set && selectedContacts.contains(item)){
                selectedContacts.remove(item);
            }
        }

        // One full refresh redraws every checkbox after the flags changed.
        adapter.notifyDataSetChanged();
    }

    private void shareSms() {
        // Recipient building and the SMS activity start run on a new thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String recepients = buildRecipients();
                sendSms(recepients);
            }
        }).start();
    }

    /**
     * Appends a semicolon after every selected address, so 5551 and 5552 give "5551;5552;". An
     * empty selection gives "", but onClick only reaches shareSms when the list is non-empty.
     */
    private synchronized String buildRecipients() {
        String recipients = "";

        for (NDContact contact : selectedContacts) {
            recipients += (contact.address + ";");
        }
        return recipients;
    }

    /**
     * Ticks select-all only when every shown row is selected; three shown with two ticked leaves
     * it unticked.
     */
    private void updateSelectAllState() {
        checkedContacts.clear();
        for (NDContact item : adapter.getItems()) {
            if (item.selected) {
                checkedContacts.add(item);
            }
        }

        if (checkedContacts.size() == adapter.getItemCount()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
    }

    @Override
    public void showContacts(List<NDContact> contacts) {
        // Sorts the caller's list in place by first letter, which places contacts sharing a header
        // letter next to each other for the sticky headers.
        Collections.sort(contacts);

        allContacts.clear();
        // Replaces rather than appends, so a repeated load does not duplicate rows. The
        // setAllSelected call below then adds every loaded contact to selectedContacts.
        adapter.clearItems();
        allContacts.addAll(contacts);
        adapter.addItems(contacts);

        // Every contact starts selected on each load.
        setAllSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns early if a request was already made and permission is still missing, so a
        // refusal is not asked again on every resume. It also returns early while
        // presenter.isFetchContacts() reports true.
        if ((!PermissionUtils.hasContactsPermission(this) && permissionRequested)
            || (null != presenter && presenter.isFetchContacts())) {
            return;
        }
        permissionRequested = true;
        if (null != presenter) {
            presenter.requestPermissionContact();
        }
    }

    /**
     * Adapter over the visible contacts that also supplies the sticky letter headers. Its items
     * are the same objects held in allContacts, so flipping a flag here is seen by every list.
     */
    private class ContactAdapter extends BaseListAdapter<NDContact, RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        protected void bindContact(final RecyclerView.ViewHolder holder, final int position, final NDContact contact) {
            ((TextView) holder.itemView.findViewById(R.id.tv_contact_name))
                    .setText(contact.name);
            ((TextView) holder.itemView.findViewById(R.id.tv_contact_mobile))
                    .setText(getString(R.string.mobile) + ": " + contact.address);

            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.cb_contact_select);
            // The row click, not the checkbox, flips the selection; the checkbox only displays
            // contact.selected.
            checkBox.setClickable(false);
            checkBox.setChecked(contact.selected);

            // The listener keeps the position from bind time. notifyItemChanged uses it to redraw
            // this row, then toggleContact syncs selectedContacts and the select-all box.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contact.selected = !contact.selected;

                    adapter.notifyItemChanged(position);
                    toggleContact(contact);
                }
            });
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, int position, NDContact item) {
            bindContact(holder, position, item);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View header = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_city_header, parent, false);
            return new RecyclerView.ViewHolder(header) {};
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contacts_list, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            NDContact contact = getContact(position);
            // The label is upper-cased, as is the header id, so "a" and "A" share one header.
            textView.setText(String.valueOf(contact.name.charAt(0)).toUpperCase());
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the code of the name's upper-cased first char. An empty name throws.
            return Character.toUpperCase(getContact(position).name.charAt(0));
        }

        /**
         * Typed access used by the header callbacks; getItem routes through it.
         */
        public NDContact getContact(int position) {
            return super.getItem(position);
        }

        @Override
        public NDContact getItem(int position) {
            return getContact(position);
        }
    }
}
