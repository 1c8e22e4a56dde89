/*
 * Turns a share button's kind into one of four actions: a VK post through the SDK's share dialog,
 * the system share chooser, a direct send to the Instagram app, or a save to the gallery. Image
 * shares first insert the bitmap into MediaStore through saveImage and send the content Uri it
 * returns. VK needs a login first: while logged out, the bitmap and text wait in vkBitmap and
 * vkText during VKSdk.login. The hosting activity must pass its activity results to
 * activityResultVK, which then opens the dialog with them. Any other kind does nothing.
 */
package com.mireza.foodthing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

/**
 * The share buttons: VK through its SDK, the system's share chooser, Instagram and the gallery.
 */
public class Share {

    /**
     * A FragmentActivity because the VK dialog is a fragment shown through its support fragment
     * manager.
     */
    private final FragmentActivity activity;
    // What the VK button shares once the VK login comes back.
    private Bitmap vkBitmap;
    private String vkText;

    public Share(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * kind is "vk", "sh", "share", "in" or "save". bitmap is null until a game has ended.
     */
    public void shareButtons(Bitmap bitmap, String kind, String text) {
        // kind is compared as the receiver of equals, so a null kind throws NullPointerException
        // before any branch.
        if (kind.equals("vk")) {
            if (VKSdk.isLoggedIn()) {
                shareVK(bitmap, text);
            } else {
                // Only one share waits: a second VK tap before the login answers overwrites both
                // values.
                vkBitmap = bitmap;
                vkText = text;
                // The login runs as an activity started for its result, which comes back through
                // activityResultVK.
                VKSdk.login(activity, VKScope.WALL, VKScope.PHOTOS);
            }
        } else if (kind.equals("sh") || kind.equals("share")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // With no bitmap (the sh button from the menu before any game) the chooser sends the
            // text alone as text/plain, with no stream.
            if (bitmap == null) {
                intent.setType("text/plain");
            } else {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, saveImage(bitmap, text));
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } else if (kind.equals("in")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // setPackage limits the intent to that one app, so startActivity throws
            // ActivityNotFoundException when it is missing, and the toast below tells the user.
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, saveImage(bitmap, text));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.no_instagram, Toast.LENGTH_SHORT).show();
            }
        } else if (kind.equals("save")) {
            // The toast depends only on whether MediaStore returned a row for the image.
            Toast.makeText(activity, saveImage(bitmap, text) != null ? R.string.saved : R.string.not_saved,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the image into the gallery's pictures; the shares send it from there.
     */
    private Uri saveImage(Bitmap bitmap, String text) {
        // insertImage writes the bitmap to the external images store, titled with the app name and
        // described by the share text, and returns the new row's content URL as a string or null.
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                activity.getString(R.string.app_name), text);
        return url == null ? null : Uri.parse(url);
    }

    /**
     * The bitmap is attached as a PNG upload; the tag is how the dialog fragment can be found
     * again.
     */
    private void shareVK(Bitmap bitmap, String text) {
        new VKShareDialogBuilder()
                .setText(text)
                .setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())})
                .show(activity.getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }

    /**
     * Hands the result to the SDK; on a successful login it shares the bitmap and text kept in
     * shareButtons.
     */
    public void activityResultVK(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                shareVK(vkBitmap, vkText);
            }

            // On a failed or cancelled login nothing shows, and the kept values wait until the
            // next VK tap replaces them.
            @Override
            public void onError(VKError error) {
            }
        });
    }

    // VK SDK 1.6 keeps no state of the activity's own: it takes none of these moments.
    public void resumeVK() {
    }

    public void pauseVK() {
    }

    public void destroyVK() {
    }
}
