/*
 * Shows a canned question and answer for the issue key in the "choose" extra from reportActivity,
 * with a button that opens a mail chooser to report the issue for the passed title. For "five",
 * "six" and "eight" the report prompt and button are hidden, so only the answer is offered. "five"
 * also loads a remote image into the image view with Glide.
 */
package com.syvitix.dramastream;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class showReportActivity extends AppCompatActivity {

    TextView question, answer, reportTxt;
    Button reportBtn;
    ImageView imageView;
    String titleS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_report);

        question = findViewById(R.id.question);
        answer = findViewById(R.id.answer);
        imageView = findViewById(R.id.download_img);
        reportBtn = findViewById(R.id.report_again);
        reportTxt = findViewById(R.id.report_txt);

        String choice = getIntent().getStringExtra("choose");
        titleS = getIntent().getStringExtra("title");


        // Keys are the radio-button names "one" to "eight". A key with no case leaves the layout's
        // default text, image and button visibility.
        switch (choice)
        {
            case "one":
                question.setText(R.string.one_question);
                answer.setText(R.string.one_answer);
                break;

            case "two":
                question.setText(R.string.two_question);
                answer.setText(R.string.two_answer);
                break;

            case "three":
                question.setText(R.string.three_question);
                answer.setText(R.string.three_answer);
                break;

            case "four":
                question.setText(R.string.four_question);
                answer.setText(R.string.four_answer);
                break;

            case "five":
                String url = "https://i.imgur.com/uxr7unv.jpeg";
                // Glide fetches the image asynchronously and sets it on imageView when it arrives.
                Glide.with(this).load(url).into(imageView);
                question.setText(R.string.five_question);
                answer.setText(R.string.five_answer);
                // Hiding both the prompt and the button removes the report path for this answer.
                reportTxt.setVisibility(View.GONE);
                reportBtn.setVisibility(View.GONE);
                break;

            case "six":
                question.setText(R.string.six_question);
                answer.setText(R.string.six_answer);
                reportTxt.setVisibility(View.GONE);
                reportBtn.setVisibility(View.GONE);
                break;

            case "seven":
                question.setText(R.string.seven_question);
                answer.setText(R.string.seven_answer);
                break;

            case "eight":
                question.setText(R.string.eight_question);
                answer.setText(R.string.eight_answer);
                reportTxt.setVisibility(View.GONE);
                reportBtn.setVisibility(View.GONE);
                break;

        }
        
        // The listener is set for every choice but can only fire where the button stays visible.
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceMode = Build.MODEL;

                Intent j = new Intent(Intent.ACTION_SEND);
                j.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@dramastream.example"});
                j.putExtra(Intent.EXTRA_SUBJECT, "DramaStream : Mobile Model: "+ deviceMode);
                // The body holds only the title header, unlike reportActivity's free-text path,
                // which appends the user's description.
                j.putExtra(Intent.EXTRA_TEXT, "Issue on "+ titleS+ ": \n");
                j.setType("text/html");
                j.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(j, "Send mail"));
                // Closes this screen once the mail chooser has been started.
                finish();
            }
        });


    }

}
