package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import net.renlano.apps.desktopsmslite.R;

/** Used to wrap a given context with an overlay theme. */
public class ThemeOverlayHelper {

  /**
   * Index 0 is the platform android:theme and index 1 is the app-namespace theme;
   * getThemeOverlayId reads them by these positions.
   */
  private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

  private ThemeOverlayHelper() {}

  /**
   * Returns the android:theme style if set, else the app theme style, else 0.
   */
  @StyleRes
  private static int getThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
    TypedArray themeTypedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int themeOverlayId = themeTypedArray.getResourceId(0, 0);
    int appThemeOverlayId = themeTypedArray.getResourceId(1, 0);
    // The array must be recycled before returning; the ids are already copied into locals.
    themeTypedArray.recycle();
    return themeOverlayId != 0 ? themeOverlayId : appThemeOverlayId;
  }

  /**
   * Resolves materialThemeOverlay from attrs, then defStyleAttr, then defStyleRes, returning 0
   * when none sets it.
   */
  @StyleRes
  private static int getThemeStyleId(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    TypedArray overlayTypedArray =
        context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    int themeStyleId = overlayTypedArray.getResourceId(0, 0);
    overlayTypedArray.recycle();
    return themeStyleId;
  }

  /** Wraps the given context in a new ContextThemeWrapper with an overlay theme applied on top. */
  @NonNull
  public static Context wrapContext(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    int themeStyleId = getThemeStyleId(context, attrs, defStyleAttr, defStyleRes);

    // If the theme id is invalid, or the context is already wrapped with the theme, don't apply the
    // theme wrapper.
    if (themeStyleId != 0
        && !(context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == themeStyleId)) {
      // Built on top of the given context, so attributes the overlay leaves unset still come from
      // the outer theme.
      Context wrappedContext = new ContextThemeWrapper(context, themeStyleId);
      // The overlay id is read from the original context, not from the wrapper.
      int themeOverlayId = getThemeOverlayId(context, attrs);
      // Applied with force=true so the view's theme overrides the values set by themeStyleId.
      if (themeOverlayId != 0) {
        wrappedContext.getTheme().applyStyle(themeOverlayId, true);
      }
      return wrappedContext;
    }
    // Returning the same instance avoids stacking a second wrapper with the identical style.
    return context;
  }
}
