/*
 * Binds the activity_main layout to typed fields: inflate loads the layout and hands its root to
 * bind, which looks up each required child by resource id and builds one immutable holder, or
 * throws naming the first id it could not find. The root must be a DrawerLayout, and it is kept
 * both as the private root returned by getRoot and as the public contentRoot field. Callers take
 * views from the returned object rather than calling findViewById themselves, and every field is
 * non-null once construction succeeds.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vocabularium.R;
import com.example.vocabularium.ui.DefinitionPanelView;
import com.google.android.material.navigation.NavigationView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy, and the same object as contentRoot; getRoot exposes it to
   * satisfy the ViewBinding interface.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton bgChangeButton;

  @NonNull
  public final ConstraintLayout bottomBar;

  /**
   * Not a looked-up child: bind casts the root itself into this field, so it always refers to the
   * same object as getRoot().
   */
  @NonNull
  public final DrawerLayout contentRoot;

  @NonNull
  public final ImageButton dictionaryButton;

  @NonNull
  public final ImageButton exportButton;

  @NonNull
  public final ImageButton historyButton;

  @NonNull
  public final ImageButton importButton;

  @NonNull
  public final ImageButton keyValueButton;

  @NonNull
  public final ImageButton leftCancelButton;

  @NonNull
  public final NavigationView leftDrawer;

  @NonNull
  public final ImageButton leftSaveButton;

  @NonNull
  public final ImageButton leftStarButton;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final ImageButton nextButton;

  /**
   * panel1 and panel2 have the same view type and differ only by their layout ids.
   */
  @NonNull
  public final DefinitionPanelView panel1;

  @NonNull
  public final DefinitionPanelView panel2;

  @NonNull
  public final LinearLayout panelContainer;

  @NonNull
  public final ImageButton pencilButton;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final ImageButton qButton;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageButton textDecreaseButton;

  @NonNull
  public final ImageButton textIncreaseButton;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ImageButton ttsButton;

  /**
   * Private, so bind is the only way to build one, and bind calls it only after every view was
   * found. The parameter order must match the call in bind: many parameters share the ImageButton
   * type, so a swap would still compile and silently bind the wrong button.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton bgChangeButton,
      @NonNull ConstraintLayout bottomBar, @NonNull DrawerLayout contentRoot,
      @NonNull ImageButton dictionaryButton, @NonNull ImageButton exportButton,
      @NonNull ImageButton historyButton, @NonNull ImageButton importButton,
      @NonNull ImageButton keyValueButton, @NonNull ImageButton leftCancelButton,
      @NonNull NavigationView leftDrawer, @NonNull ImageButton leftSaveButton,
      @NonNull ImageButton leftStarButton, @NonNull ConstraintLayout mainContent,
      @NonNull ImageButton nextButton, @NonNull DefinitionPanelView panel1,
      @NonNull DefinitionPanelView panel2, @NonNull LinearLayout panelContainer,
      @NonNull ImageButton pencilButton, @NonNull ImageButton prevButton,
      @NonNull ImageButton qButton, @NonNull EditText searchEditText,
      @NonNull ImageButton textDecreaseButton, @NonNull ImageButton textIncreaseButton,
      @NonNull LinearLayout topBar, @NonNull ImageButton ttsButton) {
    this.rootView = rootView;
    this.bgChangeButton = bgChangeButton;
    this.bottomBar = bottomBar;
    this.contentRoot = contentRoot;
    this.dictionaryButton = dictionaryButton;
    this.exportButton = exportButton;
    this.historyButton = historyButton;
    this.importButton = importButton;
    this.keyValueButton = keyValueButton;
    this.leftCancelButton = leftCancelButton;
    this.leftDrawer = leftDrawer;
    this.leftSaveButton = leftSaveButton;
    this.leftStarButton = leftStarButton;
    this.mainContent = mainContent;
    this.nextButton = nextButton;
    this.panel1 = panel1;
    this.panel2 = panel2;
    this.panelContainer = panelContainer;
    this.pencilButton = pencilButton;
    this.prevButton = prevButton;
    this.qButton = qButton;
    this.searchEditText = searchEditText;
    this.textDecreaseButton = textDecreaseButton;
    this.textIncreaseButton = textIncreaseButton;
    this.topBar = topBar;
    this.ttsButton = ttsButton;
  }

  /**
   * Returns the same DrawerLayout that is also held in contentRoot.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent forced to false and adds the root by hand only when asked.
   * Passing parent still lets the inflater build the root's layout params from it. If
   * attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs in both branches, so a layout missing a required id throws here even after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Checks the children in a fixed order and stops at the first one that is absent. Later ids are
   * not checked, so fixing one missing view can expose the next one on the following call.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Labeled block: a successful pass returns from inside it, and any break drops to the throw
    // below with id still set to the lookup that failed.
    missingId: {
      id = R.id.bgChangeButton;
      // findChildViewById searches beneath rootView, not rootView itself, and returns null when
      // nothing matches. The result is assigned to the declared type, so a view with this id but
      // another class fails with ClassCastException rather than null.
      ImageButton bgChangeButton = ViewBindings.findChildViewById(rootView, id);
      if (bgChangeButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because the child search never matches the
      // root. A root of any other class throws ClassCastException here, before the remaining
      // lookups run.
      DrawerLayout contentRoot = (DrawerLayout) rootView;

      id = R.id.dictionaryButton;
      ImageButton dictionaryButton = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryButton == null) {
        break missingId;
      }

      id = R.id.exportButton;
      ImageButton exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.historyButton;
      ImageButton historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.importButton;
      ImageButton importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.keyValueButton;
      ImageButton keyValueButton = ViewBindings.findChildViewById(rootView, id);
      if (keyValueButton == null) {
        break missingId;
      }

      id = R.id.leftCancelButton;
      ImageButton leftCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (leftCancelButton == null) {
        break missingId;
      }

      id = R.id.leftDrawer;
      NavigationView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.leftSaveButton;
      ImageButton leftSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leftSaveButton == null) {
        break missingId;
      }

      id = R.id.leftStarButton;
      ImageButton leftStarButton = ViewBindings.findChildViewById(rootView, id);
      if (leftStarButton == null) {
        break missingId;
      }

      id = R.id.mainContent;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.panel1;
      DefinitionPanelView panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = R.id.panel2;
      DefinitionPanelView panel2 = ViewBindings.findChildViewById(rootView, id);
      if (panel2 == null) {
        break missingId;
      }

      id = R.id.panelContainer;
      LinearLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelContainer == null) {
        break missingId;
      }

      id = R.id.pencilButton;
      ImageButton pencilButton = ViewBindings.findChildViewById(rootView, id);
      if (pencilButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.qButton;
      ImageButton qButton = ViewBindings.findChildViewById(rootView, id);
      if (qButton == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.textDecreaseButton;
      ImageButton textDecreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (textDecreaseButton == null) {
        break missingId;
      }

      id = R.id.textIncreaseButton;
      ImageButton textIncreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (textIncreaseButton == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.ttsButton;
      ImageButton ttsButton = ViewBindings.findChildViewById(rootView, id);
      if (ttsButton == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The root is cast again for the
      // private rootView, so rootView and contentRoot hold the same object.
      return new ActivityMainBinding((DrawerLayout) rootView, bgChangeButton, bottomBar,
          contentRoot, dictionaryButton, exportButton, historyButton, importButton, keyValueButton,
          leftCancelButton, leftDrawer, leftSaveButton, leftStarButton, mainContent, nextButton,
          panel1, panel2, panelContainer, pencilButton, prevButton, qButton, searchEditText,
          textDecreaseButton, textIncreaseButton, topBar, ttsButton);
    }
    // Turns the numeric id into its full resource name; for example, a missing topBar yields a
    // message ending in com.example.vocabularium:id/topBar.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException because a required non-null field could not be filled.
    // Callers see it from either inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
