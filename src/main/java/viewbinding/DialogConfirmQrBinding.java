/*
 * Gives typed access to the dialog_confirm_qr layout: a ConstraintLayout root with a confirm
 * button, an image, and header and message texts. Both inflate overloads end in bind. bind finds
 * the four children by id in order and throws a NullPointerException carrying the resource name of
 * the first missing one.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldalia.authentication.sdk.R;

/**
 * All five references are final and non-null once construction succeeds.
 */
public final class DialogConfirmQrBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonConfirm;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatTextView textViewHeader;

  @NonNull
  public final AppCompatTextView textViewMessage;

  private DialogConfirmQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonConfirm, @NonNull ImageView imageView,
      @NonNull AppCompatTextView textViewHeader, @NonNull AppCompatTextView textViewMessage) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.imageView = imageView;
    this.textViewHeader = textViewHeader;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching.
   */
  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the dialog's own root instead of the parent, so bind
    // always gets that root. Attaching then happens here and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_confirm_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmQrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this labeled block skips the constructor and falls through to the throw, with
    // id still holding the failed lookup.
    missingId: {
      id = R.id.buttonConfirm;
      AppCompatButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textViewHeader;
      AppCompatTextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      AppCompatTextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      // The cast throws if the layout root is not a ConstraintLayout.
      return new DialogConfirmQrBinding((ConstraintLayout) rootView, buttonConfirm, imageView,
          textViewHeader, textViewMessage);
    }
    // getResourceName gives the id in package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
