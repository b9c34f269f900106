/*
 * Shows a non-cancelable dialog with the text from the launching intent's "msg" extra and closes
 * this activity once the dialog goes away; pressing "Read" also opens the main screen.
 */
package com.belvalin.mvp.ui.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;

/**
 * show alert dialog
 */
public class AlertActivity extends Activity{

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.animation_tip_dialog_style);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Read",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Tapping the button also dismisses the dialog, so the dismiss listener
                        // below runs after this and calls finish again.
                        finish();
                        startActivity(new Intent(AlertActivity.this, MainActivity.class));
                    }
                });
        AlertDialog alert=builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alert.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so the title bar is
        // dropped ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String message=getIntent().getStringExtra("msg");
        showAlertDialog(message);
    }
}
