/*
 * start prints the launched screen, then runs each step: it types or taps, waits for an activity
 * start whose intent names a component and, if one comes, retires the old controller and takes
 * over the new activity. After every step it prints the current screen. The print pair walks the
 * decor view of the activity and of every showing dialog. Visible edit fields print as "[hint:
 * text]" and other non-empty text views as their text. A toast line appears only when the
 * shown-toast count has grown since the last print, which the static toasts counter tracks.
 */
package com.melbenor.kimbaktii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test): does the host's part. It runs the server stand-in with the accounts of
 * -Daccounts, starts the launcher activity that the manifest names and prints what the screen
 * shows. -Dsteps drives it as a user would: "id=text" types into the view of that id, "id" taps
 * it; the screen is printed after each step.
 */
public class Start extends Host {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> controller = startController(launchIntent());
        Activity activity = controller.get();
        print(activity);
        // Steps are separated by commas, so typed text cannot contain one; an unset property
        // splits into a single empty string, which the next line skips.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            // The limit of 2 splits at the first '=' only, so "name=a=b" types "a=b" into the view
            // called name.
            String[] parts = step.split("=", 2);
            System.out.println("> " + step);
            if (parts.length == 2) ((TextView) view(activity, parts[0])).setText(parts[1]);
            else view(activity, parts[0]).performClick();
            // A one-slot array and the copy current are needed because the lambda may only capture
            // effectively final locals.
            Intent[] next = new Intent[1];
            Activity current = activity;
            // The assignment inside the condition keeps the last polled intent; intents without a
            // component, such as implicit ones, do not count as a change of screen.
            settle(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null && next[0].getComponent() != null);
            if (next[0] != null && next[0].getComponent() != null) {
                // The screen left behind stops, and goes if it finished.
                if (activity.isFinishing()) controller.pause().stop().destroy();
                else controller.pause().stop();
                controller = startController(next[0]);
                activity = controller.get();
            }
            print(activity);
        }
    }

    /**
     * Shown-toast count at the last print; static because print is static, so it lasts as long as
     * the class.
     */
    private static int toasts = 0;

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  == dialog");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
        // Only the latest toast text is printed, so two toasts shown within one step appear as a
        // single line.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    private static void print(View view, String indent) {
        // Children of a GONE or INVISIBLE view are never visited, so a hidden subtree is skipped
        // whole.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so it must be tested first; otherwise an edit field would
        // print its text without the hint.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the layout nesting is flattened in the output.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
