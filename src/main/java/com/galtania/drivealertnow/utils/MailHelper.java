/*
 * Shares the zipped logs by email or any other ACTION_SEND app. createMail asks Logger.getAll for
 * the archive Uri, then sendEmail shows a dialog with a text field. Pressing send builds a
 * plain-text intent holding the user's note, device and build details, and the attachment, and
 * opens a chooser. If getAll throws because storage is unavailable, the stack trace is printed and
 * no dialog appears.
 */
package com.galtania.drivealertnow.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtania.drivealertnow.R;

import java.io.IOException;
import java.util.List;

public class MailHelper {

    public static void createMail(AppCompatActivity activity) {
        try {
            List<Uri> list = Logger.getAll(activity.getApplicationContext());
            sendEmail(activity, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static void sendEmail(final AppCompatActivity context, final List<Uri> streamUri) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);

        String text=android.os.Build.MANUFACTURER+"\n";               //Get the manufacturer
        text+=android.os.Build.BOARD+"\n";                      //The name of the underlying hardware board
        text+=android.os.Build.BOOTLOADER+"\n";                 //The system bootloader version number
        text+=android.os.Build.DEVICE+"\n";                     //The name of the industrial design
        text+=android.os.Build.HARDWARE+"\n";                   //The name of the hardware
        text+=android.os.Build.BRAND+"\n";                      //The consumer-visible brand with which the product is associated
        // The OS line holds the release, incremental build, codename and SDK level, separated by
        // spaces.
        text+= Build.VERSION.RELEASE+" "+Build.VERSION.INCREMENTAL+" "+Build.VERSION.CODENAME+" "+Build.VERSION.SDK_INT+"\n";

        try {
            // The app's versionName is appended. If the package lookup fails, the line is skipped.
            text+= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+"\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        input.setHint(context.getResources().getString(R.string.send_dialog_hint));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        dialogBuilder.setView(input);
        // A final copy is needed so the click lambda can capture the text built above.
        final String finalText = text;
        dialogBuilder.setPositiveButton("send", (DialogInterface dialog, int which) -> {
            // The user's typed note comes first, followed by the device details.
            String textMessage = input.getText().toString() + "\n" + finalText;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            sendIntent.setType("text/plain");
            if (streamUri != null) {
                for (Uri item : streamUri) {
                    // putExtra replaces the value for the same key, so the intent carries the last
                    // Uri. getAll supplies a single zip.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, item);
                }
            }

            Intent shareIntent = Intent.createChooser(sendIntent, null);
            // The chooser is started only when some activity can handle the send intent. Otherwise
            // the click does nothing.
            if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        });
        AlertDialog values = dialogBuilder.create();
        values.show();

        // The window exists once show() has run, and setting its width to match the parent makes
        // the dialog span the screen.
        Window window = values.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
