/*
 * Promotional dialog that sets out a sharing contest's prizes and rules as colour-styled HTML
 * text. It closes only through its close button, not by a touch outside, and tapping the rules
 * text opens the FAQ dialog on top.
 */
package com.belvalin.dialog.settings;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class ShareEventDialog extends AutoDismissDialog {
    private TextView titleView;
    private TextView rulesView;

    /**
     * The context is final because the click listener below captures it to build the FAQ dialog.
     */
    public ShareEventDialog(final Context context) {
        super(context, R.style.share_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_share_event_step1, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) view.findViewById(R.id.dialog_step1_title1);
        rulesView = (TextView) view.findViewById(R.id.dialog_step1_title2);
        // Html.fromHtml turns the font, bold and line-break tags into styled spans; the rupee sign
        // is written as a Unicode escape.
        titleView.setText(Html.fromHtml("<font color=\"black\" ><b>Readwell Share League 2016 Champion: Amazon/Flipkart vouchers worth</font><font color=\"#f53e23\"> \u20B9 2000</b> </font><br>"
                + "<font color=\"black\"><b>2nd winner: 2 movie tickets for</font><font color=\"#f53e23\"> \u20B9 500</b> </font><br>"
                + "<font color=\"black\"><b>3rd winner: Mobile recharge of</font><font color=\"#f53e23\"> \u20B9 200</b></font>"));

        rulesView.setText(Html.fromHtml("<font color=\"#727272\"><b>Rules:</b></font><br>"
                + "<font color=\"#727272\">1.Click on Facebook, WhatAapp or Twitter icon to share an article with your friends.</font><br>"
                + "<font color=\"#727272\">2.The person who gets the maximum views on the shared article wins!</font><br>"
                + "<font color=\"#727272\">3.A notification will be sent to the winners on Friday 07.06.2016</font><br>"
                + "<font color=#727272>4.For further questions Check </font><font color=\"#4a90e2\"><u>FAQ for the Readwell Share League</u></font>"));

        view.findViewById(R.id.dialog_step1_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // The listener covers the whole rules view, so a tap anywhere in it, not only on the
        // underlined FAQ line, opens the FAQ, and each tap creates a new FAQ dialog.
        view.findViewById(R.id.dialog_step1_title2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareEventFaqDialog(context).show();

            }
        });

    }
}
