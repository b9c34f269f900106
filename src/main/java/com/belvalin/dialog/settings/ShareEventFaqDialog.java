/*
 * Follow-up dialog that shows the contest FAQ and terms as a single HTML-formatted block and
 * closes only through its close button.
 */
package com.belvalin.dialog.settings;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class ShareEventFaqDialog extends AutoDismissDialog {

    public ShareEventFaqDialog(Context context) {
        super(context, R.style.share_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_share_event_step2, null);
        setContentView(view);
        // Touches outside are ignored, as in the rules dialog, so the close button is the only way
        // to close it from within the dialog.
        setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_step2_title);
        // The whole FAQ is one black font span with bold questions and underlined headings. Double
        // line breaks separate the entries, and the apostrophe is written as a Unicode escape so
        // it renders as a typographic quote.
        titleView.setText(Html.fromHtml("<font color=\"black\"><u><b>FAQ for the Readwell Share League:</b></u></font><br><br>"
                + "<font color=\"black\"><b>Q1.Can I share it on other social media platforms also?</b><br>"
                + "<b>Ans</b>.The campaign is limited to Facebook, WhatsApp and Twitter.<br><br>"
                + "<b>Q2.Can I share more than one article to increase my chances of winning?</b><br>"
                + "<b>Ans</b>.To increase your chances of winning, it\u2019s better to share the same article link across multiple platforms rather than sharing different articles to increase your views.<br><br>"
                + "<b>Q3.How will the winner be decided?</b><br>"
                + "<b>Ans</b>.We have our tech geeks to help us track the number of views. <br><br>"
                + "<b>Q4.What is the start date and the end date?</b><br>"
                + "<b>Ans</b>.The contest starts on Thursday 12:00 p.m. IST and ends on Sunday on 05.06.2016 at 6:00 p.m IST<br><br>"
                + "<b>Q5.How and when the winner will be announced?</b><br>"
                + "<b>Ans</b>.A notification will be sent just to the Winners on Tuesday.07.06.2016. "
                + "Another notification will be sent to everyone with the names of 3 winners on Friday 10.06.2016.<br><br>"
                + "<b><u>Terms and conditions apply:</u></b><br>"
                + "Readwell reserves the right to amend the campaign policy at any time of the campaign. Not following the rules above will lead to exclusion from winning the prizes.</font><br>"));

        // Dismisses only this dialog; the rules dialog that opened it is not touched here.
        view.findViewById(R.id.dialog_step2_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
