/*
 * Collects an issue report for a title. The radio button's resource entry name drives the routing:
 * "one" through "eight" open showReportActivity with that name as "choose" plus the title, while
 * "nine" requires typed text and opens a mail chooser with the device model and description. The
 * text box is shown only while "nine" is checked, and every successful path closes this screen.
 */
package com.syvitix.dramastream;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class reportActivity extends AppCompatActivity {

    RadioGroup radioGroup;
    Button button;
    EditText editText;
    String titleS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        radioGroup = findViewById(R.id.radio_group);
        editText = findViewById(R.id.report_edittext);
        button = findViewById(R.id.send_report_btn);

        // The title is passed on to the help screen or put into the mail body.
        titleS = getIntent().getStringExtra("title");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any selection other than nine hides the free-text box, so it is visible only for
                // the option that uses it.
                if (checkedId != R.id.nine) {
                    editText.setVisibility(View.GONE);
                } else {
                    editText.setVisibility(View.VISIBLE);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NO_ID means nothing is checked; a toast asks for a choice and the screen stays
                // open.
                if (radioGroup.getCheckedRadioButtonId()==View.NO_ID){
                    Toast.makeText(getApplicationContext(), "Select your issue", Toast.LENGTH_SHORT).show();
                }
                else {

                    int selectedRadioId=radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=findViewById(selectedRadioId);
                    // Turns the checked button's id into its layout name; for example, R.id.three
                    // gives "three". That string both selects the case and becomes the "choose"
                    // extra. A name matching no case starts nothing and only reaches finish below.
                    String choice = getResources().getResourceEntryName(radioButton.getId());

                    Intent i = new Intent(reportActivity.this, showReportActivity.class);
                    i.putExtra("title", titleS);

                    switch (choice)
                    {
                        case "one":
                            i.putExtra("choose", "one");
                            startActivity(i);
                            break;

                        case "two":
                            i.putExtra("choose", "two");
                            startActivity(i);
                            break;

                        case "three":
                            i.putExtra("choose", "three");
                            startActivity(i);
                            break;

                        case "four":
                            i.putExtra("choose", "four");
                            startActivity(i);
                            break;

                        case "five":
                            i.putExtra("choose", "five");
                            startActivity(i);
                            break;

                        case "six":
                            i.putExtra("choose", "six");
                            startActivity(i);
                            break;

                        case "seven":
                            i.putExtra("choose", "seven");
                            startActivity(i);
                            break;

                        case "eight":
                            i.putExtra("choose", "eight");
                            startActivity(i);
                            break;

                        case "nine":
                            // Empty text shows a toast, and the return skips the finish below so
                            // the user can type a description.
                            if(!editText.getText().toString().isEmpty()){

                                String deviceMode = Build.MODEL;

                                Intent j = new Intent(Intent.ACTION_SEND);
                                j.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@dramastream.example"});
                                // The subject carries the device model, and the body prefixes the
                                // description with the title.
                                j.putExtra(Intent.EXTRA_SUBJECT, "DramaStream : Mobile Model: "+ deviceMode);
                                j.putExtra(Intent.EXTRA_TEXT, "Issue on "+ titleS+ ": \n" + editText.getText().toString());
                                j.setType("text/html");
                                j.setPackage("com.google.android.gm");
                                startActivity(Intent.createChooser(j, "Send mail"));
                                finish();
                            }
                            else {
                                Toast.makeText(reportActivity.this, "Describe your issue", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;

                    }
                    // Closes the form once the next screen has started, so going back from it
                    // skips this form.
                    finish();
                }
            }
        });

    }


}
