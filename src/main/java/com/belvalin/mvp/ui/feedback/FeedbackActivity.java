package com.belvalin.mvp.ui.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.beans.ItemData;
import com.belvalin.config.FeedbackConfig;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.feedback.presenter.FeedbackPresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.Validator;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.CenterRadioButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActionBarActivity implements  CompoundButton.OnCheckedChangeListener,
        FeedbackView{
    String contactInfo;
    String feedbackContent;
    private String contactType = "whatsapp";
    private EditText feedbackEdit;
    private EditText contactEdit;
    private String selectedType = "help";
    private CenterRadioButton bugRadio;
    private CenterRadioButton helpRadio;
    private CenterRadioButton suggestionRadio;
    private CenterRadioButton emailRadio;
    private CenterRadioButton whatsappRadio;
    private CenterRadioButton phoneRadio;
    private LinearLayout picLayout;
    private ImageButton addPicButton;
    Map<View, String> viewPathMap = new HashMap<View, String>();
    /**
     * Rebuilt from the thumbnails by collectImagePaths before reviewing or sending, and replaced
     * by the review result in syncImageViews.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    private FeedbackPresenter presenter;
    private ProgressDialog sendingDialog;
    List<JSONObject> uploadedResults = new ArrayList<JSONObject>();
    /**
     * Counts every upload answer, failed or not, while uploadedResults keeps only the successes;
     * comparing both to imagePaths.size() tells when uploads are done and whether all worked.
     */
    private int uploadResponses = 0;

    /**
     * Refreshes imagePaths first so the review screen gets the paths in display order; position is
     * the tapped view's tag, and 9898 is matched in onActivityResult.
     */
    private void openReviewImage(int position) {
        collectImagePaths();

        Intent intent = new Intent(FeedbackActivity.this, ReviewImageActivity.class);
        intent.putStringArrayListExtra("image_path", imagePaths);
        intent.putExtra("image_pos", position);
        startActivityForResult(intent, 9898);
    }

    /**
     * Retags existing thumbnails with their indices, then gives the new one the old child count as
     * tag; with thumbnails tagged 0 and 1, the new one gets 2, so each tag equals its position.
     */
    private void addImageView(String path) {
        int count = picLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = picLayout.getChildAt(i);
            v.setTag(i);
        }
        ImageView cv = new ImageView(FeedbackActivity.this);
        cv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cv.setLayoutParams(addPicButton.getLayoutParams());
        cv.setTag(count);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                openReviewImage(pos);
            }
        });

        // The prefixed form is what ImageLoader displays and what the review screen receives;
        // uploadImages strips it again.
        path = "file://" + path;
        ImageLoader.getInstance().displayImage(path, cv, ImageOptions.getDefaultOptions());
        viewPathMap.put(cv, path);
        picLayout.addView(cv);
        updateAddButton();
    }

    /**
     * An empty list clears every thumbnail and shows the add button; otherwise thumbnails whose
     * path is not in the list are dropped and the rest are retagged with their new positions so
     * taps open the right page.
     */
    private void syncImageViews(List<String> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
        if (paths.size() == 0) {
            viewPathMap.clear();
            picLayout.removeAllViews();
            addPicButton.setVisibility(View.VISIBLE);
            return;
        }
        // there is at least one view; walk backwards so removals don't skip views
        int count = picLayout.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View v = picLayout.getChildAt(i);
            String tag = viewPathMap.get(v);
            if (!paths.contains(tag)) {
                viewPathMap.remove(v);
                picLayout.removeView(v);
            }
        }

        count = picLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = picLayout.getChildAt(i);
            v.setTag(i);
        }
        updateAddButton();
    }

    private void submit() {
        // Stays -1 only on the path that returns early; every other path sets a message before the
        // toast.
        int stringId = -1;

        // Do pre-checking
        if (!DeviceInfo.isNetworkAvailable(FeedbackActivity.this)) {
            stringId = R.string.no_network;
        } else {
            feedbackContent = feedbackEdit.getText().toString().trim();
            if (TextUtils.isEmpty(feedbackContent)) {
                stringId = R.string.feedback_is_empty;
            } else {
                contactInfo = contactEdit.getText().toString().trim();

                boolean shouldContinue = true;
                // Validate contact info
                if (!TextUtils.isEmpty(contactInfo)) {
                    if (contactType.equalsIgnoreCase("email")) {
                        if (!Validator.isEmail(contactInfo)) {
                            shouldContinue = false;
                            stringId = R.string.email_invalid;
                        }
                    }

                    if (shouldContinue && contactType.equalsIgnoreCase("whatsapp")) {
                        if (!Validator.isPhoneNumber(contactInfo)) {
                            shouldContinue = false;
                            stringId = R.string.phone_number_invalid;
                        }
                    }

                    if (shouldContinue && contactType.equalsIgnoreCase("phone")) {
                        if (!Validator.isPhoneNumber(contactInfo)) {
                            shouldContinue = false;
                            stringId = R.string.phone_number_invalid;
                        }
                    }
                }

                if (shouldContinue) {
                    // With images, submitting waits for onImageUploaded; without them the feedback
                    // goes straight to the presenter.
                    collectImagePaths();
                    if (imagePaths.size() > 0) {
                        uploadImages();
                    } else {
                        submitToPresenter();
                    }
                    return;
                }
            }
        }

        ToastUtils.showShortToast(FeedbackActivity.this, getString(stringId));
    }

    private void pickImage() {
        Intent img = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(img, 8989);
    }

    private void updateAddButton() {
        // Hides the add button once picLayout holds three thumbnails and shows it again when one
        // is removed.
        addPicButton.setVisibility(picLayout.getChildCount() >= 3 ? View.GONE : View.VISIBLE);
    }

    private void collectImagePaths() {
        // empty old.
        imagePaths.clear();

        // Order follows picLayout so paths match thumbnail positions; views with an empty or
        // missing path are skipped.
        int count = picLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = picLayout.getChildAt(i);
            String path = viewPathMap.get(v);

            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
            }
        }
    }

    private void uploadImages() {
        uploadResponses = 0;
        uploadedResults.clear();
        for (String path : imagePaths) {
            String corrected = path;
            if (path.startsWith("file://")) {
                corrected = path.substring("file://".length(), path.length());
            }

            presenter.handleImage(corrected);
        }
    }

    private void submitToPresenter() {
        ItemData data = buildFeedbackBean();
        presenter.submitFeedback(data);
    }

    /**
     * Packs the form into generic ItemData fields: subtitle is the category, title the text,
     * summary the contact type, imageUrl the contact itself, and images the upload results as a
     * JSONArray, or null when nothing was uploaded.
     */
    private ItemData buildFeedbackBean() {
        JSONArray arr = null;
        if (uploadedResults.size() > 0) {
            arr = new JSONArray();
            for (JSONObject obj : uploadedResults) {
                arr.put(obj);
            }
        }

        ItemData data = ItemData.create();
        data.subtitle = selectedType;
        data.title = feedbackContent;
        data.summary = contactType;
        data.imageUrl = contactInfo;
        data.images = arr;

        return data;
    }

    /**
     * Called only after a successful send, so the next visit's restoreContactPrefs preselects the
     * same contact type and text.
     */
    private void saveContactPrefs() {
        FeedbackConfig.getInstance().setContactType(contactType);
        FeedbackConfig.getInstance().setContact(contactInfo);
    }

    /**
     * Checking a radio button fires onCheckedChanged, which sets contactType; a stored type
     * matching none of the three leaves the default "whatsapp".
     */
    private void restoreContactPrefs() {
        String type = FeedbackConfig.getInstance().getContactType();
        String contact = FeedbackConfig.getInstance().getContact();
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("phone")) {
                phoneRadio.setChecked(true);
            } else if (type.equalsIgnoreCase("whatsapp")) {
                whatsappRadio.setChecked(true);
            } else if (type.equalsIgnoreCase("email")) {
                emailRadio.setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(contact)) {
            contactEdit.setText(contact);
        }
    }

    /**
     * Resolves a picked content URI to a file path through the MediaStore DATA column, falling
     * back to the URI's own path when the query yields no cursor, no row or no such column.
     */
    public String getImagePath(Uri sels) {
        Uri selectedImage = sels;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        String fileName = sels.getPath();

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                fileName = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return fileName;
    }

    @Override
    public void onImageUploaded(JSONObject data) {
        // A null result is a failed image. Once every image has answered, the feedback is sent
        // if all of them uploaded; otherwise the send fails.
        uploadResponses++;
        if (data != null) {
            uploadedResults.add(data);
        }
        // With three images, the first two answers return here; on the third, three successes
        // submit while two fail the send.
        if (uploadResponses < imagePaths.size()) {
            return;
        }
        if (uploadedResults.size() == imagePaths.size()) {
            submitToPresenter();
        } else {
            // onTabSwitched clears the collected results and dismisses the sending dialog before
            // the failure toast.
            onTabSwitched();
            ToastUtils.showShortToast(this, R.string.feedback_send_failed);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onViewsCreated() {
        TextView title = findViewByIdAndCast(R.id.toolbar_title);
        title.setText(R.string.feedback);
        feedbackEdit = findViewByIdAndCast(R.id.feedback_edittext);
        contactEdit = findViewByIdAndCast(R.id.contact_edittext);
        presenter = new FeedbackPresenter();
        presenter.attach(this, this);
        picLayout = findViewByIdAndCast(R.id.ll_fb_pic_layout);

        bugRadio = findViewByIdAndCast(R.id.rb_fb_bug);
        helpRadio = findViewByIdAndCast(R.id.rb_fb_help);
        suggestionRadio = findViewByIdAndCast(R.id.rb_fb_suggestion);
        emailRadio = findViewByIdAndCast(R.id.rb_fb_email);
        whatsappRadio = findViewByIdAndCast(R.id.rb_fb_whatsapp);
        phoneRadio = findViewByIdAndCast(R.id.rb_fb_phone);

        bugRadio.setOnCheckedChangeListener(this);
        helpRadio.setOnCheckedChangeListener(this);
        suggestionRadio.setOnCheckedChangeListener(this);
        emailRadio.setOnCheckedChangeListener(this);
        whatsappRadio.setOnCheckedChangeListener(this);
        phoneRadio.setOnCheckedChangeListener(this);

        addPicButton = findViewByIdAndCast(R.id.ib_fd_add_pic);
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        View v = findViewById(R.id.tv_fb_send);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        restoreContactPrefs();
    }

    @Override
    public void showLoading() {
        // Avoids stacking a second dialog over a showing one and showing one on a finishing
        // activity.
        if (sendingDialog != null && sendingDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        sendingDialog = new ProgressDialog(FeedbackActivity.this);
        sendingDialog.setMessage(getString(R.string.feedback_sending));
        sendingDialog.setCanceledOnTouchOutside(false);
        sendingDialog.show();
    }

    @Override
    public void onActivityResult(int rc, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (rc) {
            // A picked image becomes a thumbnail; a review result is applied only when its size
            // differs, since the review screen only deletes.
            case 8989:
                Uri img = intent.getData();
                String path = getImagePath(img);
                addImageView(path);
                break;

            case 9898:
                ArrayList<String> paths = intent.getStringArrayListExtra("image_path");
                if (paths.size() != imagePaths.size()) {
                    syncImageViews(paths);
                }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Unchecked events are ignored, so each value follows the button last checked; category
        // and contact type share this one listener.
        if (isChecked) {
            if (id == R.id.rb_fb_bug) {
                selectedType = "bug";
            } else if (id == R.id.rb_fb_help) {
                selectedType = "help";
            } else if (id == R.id.rb_fb_suggestion) {
                selectedType = "suggestion";
            } else if (id == R.id.rb_fb_whatsapp) {
                contactType = "whatsapp";
            } else if (id == R.id.rb_fb_email) {
                contactType = "email";
            } else if (id == R.id.rb_fb_phone) {
                contactType = "phone";
            }
        }
    }

    @Override
    public void onSendSuccess() {
        // dismiss loading dialog
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }

        saveContactPrefs();
        // Finish with delay.
        picLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onTabSwitched() {
        uploadedResults.clear(); // empty uploads.

        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }
}
