/*
 * Exposes sharing helpers to Unity: an email chooser, an SMS composer, a chooser that offers
 * tailored send intents for a fixed set of messaging and social apps, and a clipboard copy. A
 * single lazily created instance holds the context captured in onCreate. Because shareContent and
 * copyToClipboard use that context, onCreate must run before them. The email, SMS and share
 * helpers start activities through unityActivity, and copyToClipboard posts its work to the UI
 * thread.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.pets.android.R;

import java.util.ArrayList;
import java.util.List;

public class SharePlugin extends UnityPlugin {

    private static SharePlugin instance;

    /**
     * Created on the first call and then reused for the rest of the process.
     */
    public static SharePlugin instance() {
        if (instance == null) {
            instance = new SharePlugin();
        }
        return instance;
    }

    /**
     * These are fragments matched anywhere within a package name, not whole names.
     */
    private String[] filterPackageName = {
        "android.mms",
        "android.apps.docs",
        "android.talk",
        "android.apps.plus",
        "android.email",
        "android.gm",
        "com.facebook",
        "com.twitter",
        "com.whatsapp",
        "android.apps.messaging"
    };
    /**
     * A substring test, so any package whose name contains "com.twitter" or "android.gm" anywhere
     * counts. Names that match none of the entries return false.
     */
    private boolean isShareApp(String packageName)
    {
        for(int i = 0; i < filterPackageName.length; i++)
        {
            if(packageName.contains(filterPackageName[i]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Null until onCreate has run.
     */
    private Context context;

    private SharePlugin() {
        TAG = "SharePlugin";
    }

    @Override
    public void onCreate(Activity inActivity, UnityPlayer player)
    {
        super.onCreate(inActivity, player);
        context = getRootContext();
    }

    public void sendEmail(String subject, String textToShare, String recipientsString, String attachedImagePath) {


        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // The recipients string is appended to the body after a newline instead of being set as
        // addresses.
        emailIntent.putExtra(Intent.EXTRA_TEXT, textToShare + "\n" + recipientsString);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("message/rfc822");

        // With an attachment the MIME type is replaced, so the chooser targets apps accepting
        // application/image rather than only mail apps.
        if(attachedImagePath != null) {
            Uri f = Uri.parse("file://" + attachedImagePath);
            if (f != null) {
                emailIntent.setType("application/image");
                emailIntent.putExtra(Intent.EXTRA_STREAM, f);
            }
        }

        unityActivity.startActivity(Intent.createChooser(emailIntent, "Send mail ..."));

    }

    public void sendSMS(String subject, String textToShare) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // smsto: with no number opens a blank recipient, and the body joins subject and text with
        // a newline.
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", subject + "\n" + textToShare);
        unityActivity.startActivity(intent);

    }

    public void shareContent(String subject, String textToShare, String substitutionUrl, String iconUrl, String picture) {

        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        // Email intent used as the base of the chooser
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, iconUrl + "\n" + textToShare);
        // substitutionUrl is the subject here and for every listed app, while iconUrl prefixes the
        // body here and for Gmail.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, substitutionUrl);
        emailIntent.setType("message/rfc822");

        Intent chooser = Intent.createChooser(emailIntent, context.getResources().getText(R.string.game_name));


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // List Installed Applications
        Uri pictureUri = null;
        // A picture is only attached below Android O; from O on, every listed app gets text only.
        if (picture != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            pictureUri = Uri.parse("file://" + picture);
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);


        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Log.i(TAG, packageName + " " + resInfo.activityInfo.name);

                // This is checked before isShareApp, so email apps only steer the base email
                // intent to their package. They are never added as separate entries, even though
                // "android.email" is also in the filter list.
                if (packageName.contains("android.email")) {
                    emailIntent.setPackage(packageName);

                } else if (isShareApp(packageName)) {

                    Log.i(TAG, "Share using: " + resInfo.activityInfo.name);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));

                    // Facebook entries always get plain text holding the text alone, with no
                    // subject and no picture.
                    if (packageName.contains("facebook")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                    } else {
                        // Attach the picture when available, otherwise share plain text
                        if (pictureUri != null) {
                            intent.setType("image/jpeg");
                            intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                        } else {
                            intent.setType("text/plain");
                        }


                        // skip upload to google docs
                        if (packageName.contains("android.apps.docs") && resInfo.activityInfo.name.contains("UploadSharedItemActivity")) {
                            // continue skips the add below, so this activity is never listed.
                            continue;
                        }


                        if (packageName.contains("android.gm")) // If Gmail shall be opened
                        {
                            // Gmail gets the same body as the base email intent, while other apps
                            // get subject then text.
                            intent.putExtra(Intent.EXTRA_TEXT, iconUrl + "\n" + textToShare);
                            intent.putExtra(Intent.EXTRA_SUBJECT, substitutionUrl);
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + textToShare);
                            intent.putExtra(Intent.EXTRA_SUBJECT, substitutionUrl);
                        }
                    }
                    // Each entry keeps the app's own label and icon in the chooser.
                    intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));

                }
            }
        }


        // An empty list gives an empty array, leaving the chooser with only the targets of the
        // base email intent.
        Intent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        unityActivity.startActivity(chooser);


    }

    public void copyToClipboard(final String label, final String text) {
        Log.i(TAG, "copyToClipboard");
        // The clip is set asynchronously on the UI thread, so this method returns before the
        // clipboard changes.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, text);
                clipboard.setPrimaryClip(clip);

            }
        });
    }
}
