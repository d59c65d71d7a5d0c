/*
 * Connects seven views inside a source view to one click handler on a ShareDialogFragment, and
 * later disconnects them. The constructor looks up each view by id, keeps a reference to it, and
 * gives it a debouncing listener that forwards the clicked view to onClickShare. unbind must come
 * after construction and may run only once: it clears the target, removes every listener and drops
 * the view references.
 */
package com.solsavia.ramees.tts.espeak;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ShareDialogFragment target;

  /**
   * Each view field is kept only so unbind can detach its listener.
   */
  private View btnCancelShare;

  private View shareFb;

  private View shareGplus;

  private View shareMail;

  private View shareTwitter;

  private View shareWhatsapp;

  private View fbLikeView;

  /**
   * Must run on the UI thread, and source must already contain all seven ids, or findRequiredView
   * throws.
   */
  @UiThread
  public ShareDialogFragment_ViewBinding(final ShareDialogFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_cancel_share, "method 'onClickShare'");
    btnCancelShare = view;
    // Every listener passes the clicked view on, so onClickShare must tell the seven views apart
    // by that argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_fb, "method 'onClickShare'");
    shareFb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_gplus, "method 'onClickShare'");
    shareGplus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_mail, "method 'onClickShare'");
    shareMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_twitter, "method 'onClickShare'");
    shareTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_whatsapp, "method 'onClickShare'");
    shareWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_like_view, "method 'onClickShare'");
    fbLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call fails here because the target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing listeners releases the anonymous classes that capture target.
    btnCancelShare.setOnClickListener(null);
    btnCancelShare = null;
    shareFb.setOnClickListener(null);
    shareFb = null;
    shareGplus.setOnClickListener(null);
    shareGplus = null;
    shareMail.setOnClickListener(null);
    shareMail = null;
    shareTwitter.setOnClickListener(null);
    shareTwitter = null;
    shareWhatsapp.setOnClickListener(null);
    shareWhatsapp = null;
    fbLikeView.setOnClickListener(null);
    fbLikeView = null;
  }
}
