/*
 * Shares a Play Store link for the running package: onClickShare picks a target from the clicked
 * view's id, starts the intent and dismisses the dialog, or shows a toast and keeps the dialog
 * open when no installed app can take the intent.
 */
package com.solsavia.ramees.tts.espeak;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Offers to share the app's store link by mail or through another app.
 */
public class ShareDialogFragment extends DialogFragment {
    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released here while the fragment object may live on; unbinder was set in
        // onCreateView, which runs before this.
        unbinder.unbind();
    }

    public void onClickShare(View view) {
        // Built from the package name, e.g. ending in details?id=com.solsavia.ramees.tts.espeak
        // for this app.
        String link = "https://play.google.com/store/apps/details?id=" + requireContext().getPackageName();
        String message = "Try this app: " + link;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
        // Cancel returns before startActivity; an id not listed here falls through and sends the
        // plain text intent with no package, so any app that handles text/plain may take it.
        switch (view.getId()) {
            case R.id.btn_cancel_share:
                dismiss();
                return;
            case R.id.share_fb:
                // Pinning a package makes startActivity throw ActivityNotFoundException when that
                // app is not installed, which the catch below turns into a toast.
                intent.setPackage("com.facebook.katana");
                break;
            case R.id.share_gplus:
                intent.setPackage("com.google.android.apps.plus");
                break;
            case R.id.share_twitter:
                intent.setPackage("com.twitter.android");
                break;
            case R.id.share_whatsapp:
                intent.setPackage("com.whatsapp");
                break;
            case R.id.share_mail:
                // ACTION_SENDTO with mailto: data lets only mail apps respond; the subject is the
                // app name.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, message);
                break;
            case R.id.fb_like_view:
                // Opens the web sharer instead, with the link percent-encoded so that its own ?
                // and = stay inside the u parameter.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)));
                break;
        }
        try {
            startActivity(intent);
            dismiss();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "No app found to share with", Toast.LENGTH_SHORT).show();
        }
    }
}
