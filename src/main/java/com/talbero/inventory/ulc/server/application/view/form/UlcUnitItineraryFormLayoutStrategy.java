/*
 * Replaces the usual form layout with a route view whenever the form controller can supply
 * itinerary data, and otherwise falls back to the inherited layout. The itinerary arrives as an
 * array of value holders, one per call. Each call becomes an HTML pane, with an icon label between
 * neighbouring panes, and the whole row is wrapped in a scroll pane.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.form.UlcFormVariformUiCommandLayoutStrategy;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.presentation.api.IUnitItineraryAwareController;
import com.talbero.inventory.presentation.view.IUnitItineraryLayoutStrategy;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCScrollPane;

import org.jetbrains.annotations.Nullable;

public class UlcUnitItineraryFormLayoutStrategy extends UlcFormVariformUiCommandLayoutStrategy implements IUnitItineraryLayoutStrategy {
  /**
   * The instanceof test picks the branch: only controllers implementing
   * IUnitItineraryAwareController get the route pane, and their itinerary value is passed to
   * buildRoutePane without a type check, since that method handles any type.
   */
  @Override
  @Nullable
  public ULCComponent createComponent() {
    if (getFormController() != null && getFormController() instanceof IUnitItineraryAwareController) {
      Object vaa = ((IUnitItineraryAwareController) getFormController()).getItineraryVaa();
      return buildRoutePane(vaa);
    }
    return super.createComponent();
  }

  /**
   * When the value is not a ValueHolder array, including when it is null, the scroll pane wraps an
   * empty box. For three calls the box receives pane, icon, pane, icon, pane, since an icon
   * precedes every pane after the first.
   */
  private ULCContainer buildRoutePane(Object inValue) {
    ULCBoxPane routePane = new ULCBoxPane(false);
    if (inValue instanceof ValueHolder[]) {
      ValueHolder[] callVaa = (ValueHolder[]) inValue;

      StringBuffer callHtml = new StringBuffer();
      for (int i = 0; i < callVaa.length; i++) {
        ValueHolder callVao = callVaa[i];
        // The same buffer is passed on every pass and its current text is then set on the new
        // pane, so each pane shows whatever extractHtmlString has left in callHtml after handling
        // this call.
        extractHtmlString(callHtml, callVao, (IUnitItineraryAwareController) getFormController());
        ULCHtmlPane callPane = new ULCHtmlPane();
        callPane.setOpaque(false);
        callPane.setText(callHtml.toString());
        if (i > 0) {
          routePane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(FrameworkIcons.APPLY_16x16_NORMAL.getIcon()));
        }
        routePane.add(ULCBoxPane.BOX_LEFT_TOP, callPane);
      }
    }
    // vertical and horizontal scroll bar policies
    ULCScrollPane scrollPane = new ULCScrollPane(21, 30);
    scrollPane.add(routePane);
    return scrollPane;
  }


}
