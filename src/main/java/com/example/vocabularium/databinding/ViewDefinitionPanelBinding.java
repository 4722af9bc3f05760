/*
 * Binds the view_definition_panel layout in the same way: inflate loads it, and bind finds the
 * required children below a LinearLayout root. The resulting holder exposes them as non-null
 * fields, or the lookup throws naming the first missing id.
 */
package com.example.vocabularium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vocabularium.R;
import com.example.vocabularium.ui.DebugEditText;

public final class ViewDefinitionPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Typed as DebugEditText, so the view with this id in the layout must be of that class, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final DebugEditText definitionContent;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final EditText headerSearch;

  @NonNull
  public final ImageButton promoteButton;

  private ViewDefinitionPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton closeButton, @NonNull DebugEditText definitionContent,
      @NonNull LinearLayout headerRow, @NonNull EditText headerSearch,
      @NonNull ImageButton promoteButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.definitionContent = definitionContent;
    this.headerRow = headerRow;
    this.headerSearch = headerSearch;
    this.promoteButton = promoteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDefinitionPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params unless attachToParent is true; in that case parent must
   * be non-null, because addView is called on it.
   */
  @NonNull
  public static ViewDefinitionPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_definition_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDefinitionPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Ids are tried in field-name order. The first one not found breaks out with its id still set,
    // and it is the only one reported.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.definitionContent;
      DebugEditText definitionContent = ViewBindings.findChildViewById(rootView, id);
      if (definitionContent == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.headerSearch;
      EditText headerSearch = ViewBindings.findChildViewById(rootView, id);
      if (headerSearch == null) {
        break missingId;
      }

      id = R.id.promoteButton;
      ImageButton promoteButton = ViewBindings.findChildViewById(rootView, id);
      if (promoteButton == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a LinearLayout
      // fails here with ClassCastException rather than a missing-view error.
      return new ViewDefinitionPanelBinding((LinearLayout) rootView, closeButton, definitionContent,
          headerRow, headerSearch, promoteButton);
    }
    // Same message form as the activity binding; for example, a missing header search field ends
    // in com.example.vocabularium:id/headerSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
