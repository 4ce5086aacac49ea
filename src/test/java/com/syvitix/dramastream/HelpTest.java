/*
 * Drives Home's help dialog and the report screens through Robolectric. report() opens
 * reportActivity with a title extra. send() checks a radio option and presses send. mail() unwraps
 * the chooser that an activity started into the send intent it offers. The help test goes through
 * HomeTest.main(), so it calls SiteStandIn.start() and Host.createProviders() first; the report
 * tests start reportActivity directly without those calls. Every check reads started intents from
 * the activity's shadow, where getNextStartedActivity removes the intent it returns.
 */
package com.syvitix.dramastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/** Home's help dialog and links, and the report screens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HelpTest {

    /**
     * The title extra ends up in the mailed body, which is expected to begin with "Issue on "
     * followed by this title.
     */
    static Activity report() {
        return Host.start(reportActivity.class, new Intent().putExtra("title", "Night Ward Episode 2"));
    }

    /** The mail that a chooser started by the activity offers. */
    static Intent mail(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call in the
        // same test sees the following start or null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT; asserting both actions
        // means a send started without a chooser fails here.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    /**
     * The button must be checked before the click because the send handler reads the checked
     * option; with nothing checked it only shows a toast, as the last test shows.
     */
    static void send(Activity report, int option) {
        ((RadioButton) report.findViewById(option)).setChecked(true);
        report.findViewById(R.id.send_report_btn).performClick();
    }

    @Test
    public void helpDialogMailsTheReportAndHomeLinksOpen() {
        // Home needs the site and the image provider in place before HomeTest.main() can load its
        // rows.
        SiteStandIn.start();
        Host.createProviders();
        Activity main = HomeTest.main();
        main.findViewById(R.id.help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.report_issue_btn).performClick();
        // The chooser is queued on MainActivity's shadow, not the dialog's, because the dialog
        // starts it through its activity.
        Intent mail = mail(main);
        assertEquals("support@dramastream.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must hold both Build.MODEL and Build.MANUFACTURER, so a report identifies
        // the device.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(Build.MODEL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(Build.MANUFACTURER));
        help.findViewById(R.id.close_dialogue).performClick();
        assertFalse(help.isShowing());

        main.findViewById(R.id.support_bn).performClick();
        // Only the action is checked for the support button; its data is not asserted.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.join_telegram).performClick();
        assertEquals("https://t.me/example_channel", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void answerOptionShowsItsQuestionAndAnswer() {
        Activity report = report();
        // Option one has a stored answer: sending finishes the report screen and queues
        // showReportActivity, which Host.follow builds from that intent.
        send(report, R.id.one);
        assertTrue(report.isFinishing());
        Activity answer = Host.follow(report);
        assertEquals(answer.getString(R.string.one_question), LaunchTest.text(answer, R.id.question));
        assertEquals(answer.getString(R.string.one_answer), LaunchTest.text(answer, R.id.answer));
        answer.findViewById(R.id.report_again).performClick();
        // The body still starts with the episode title, so the report screen must pass the title
        // on to the answer screen.
        assertTrue(mail(answer).getStringExtra(Intent.EXTRA_TEXT).startsWith("Issue on Night Ward Episode 2"));
        assertTrue(answer.isFinishing());

        // Started with only choose set to "six" and no title; the answer still shows, but
        // report_again is GONE.
        Activity faq = Host.start(showReportActivity.class, new Intent().putExtra("choose", "six"));
        assertEquals(faq.getString(R.string.six_answer), LaunchTest.text(faq, R.id.answer));
        assertEquals(View.GONE, faq.findViewById(R.id.report_again).getVisibility());
    }

    @Test
    public void optionNineMailsTheTypedText() {
        Activity report = report();
        ((RadioButton) report.findViewById(R.id.nine)).setChecked(true);
        // Checking option nine is what makes the free-text field visible.
        EditText text = report.findViewById(R.id.report_edittext);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("No sound after ten minutes");
        report.findViewById(R.id.send_report_btn).performClick();
        // Exact body: title, a colon and a space, a newline, then the typed text.
        assertEquals("Issue on Night Ward Episode 2: \nNo sound after ten minutes", mail(report).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(report.isFinishing());
    }

    @Test
    public void sendingWithNothingChosenOrNothingTypedSaysSo() {
        Activity report = report();
        // With no option checked, the click shows "Select your issue" and the screen stays open.
        report.findViewById(R.id.send_report_btn).performClick();
        assertEquals("Select your issue", ShadowToast.getTextOfLatestToast());
        // Option nine with an empty field gives a different toast, "Describe your issue".
        send(report, R.id.nine);
        assertEquals("Describe your issue", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // Null proves that neither click started a chooser.
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }
}
