/*
 * Chooses the form layout: when the form controller knows about unit itineraries, it renders the
 * itinerary as a centered row of HTML fragments separated by icons; otherwise it falls back to the
 * standard variform layout. The itinerary comes from the controller's getItineraryVaa, and each
 * entry is turned into HTML by extractHtmlString with that same controller.
 */
package com.talbero.inventory.zk.server.application.controller.form;

import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy;
import com.talbero.inventory.presentation.api.IUnitItineraryAwareController;
import com.talbero.inventory.presentation.view.IUnitItineraryLayoutStrategy;

import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Html;
import org.zkoss.zul.Image;

public class ZkUnitItineraryFormLayoutStrategy extends ZFormVariformUiCommandLayoutStrategy implements IUnitItineraryLayoutStrategy {


    /**
     * {@inheritDoc}
     */
    @Override
    public HtmlBasedComponent createComponent() {
        // The instanceof test is false for a null controller, so only itinerary-aware controllers
        // get the route pane.
        if (getFormController() != null && getFormController() instanceof IUnitItineraryAwareController) {
            Object vaa = ((IUnitItineraryAwareController) getFormController()).getItineraryVaa();
            return buildRoutePane(vaa);
        } else {
            return super.createComponent();
        }
    }
    
    /**
     * Returns an Hbox filling its parent with content centered; if the value is not a ValueHolder
     * array, including null, the Hbox stays empty.
     */
    private HtmlBasedComponent buildRoutePane(Object inValue) {
        Hbox root = new Hbox();
        root.setHflex("1");
        root.setVflex("1");
        root.setPack("center");
        root.setAlign("center");

        if(inValue instanceof  ValueHolder[]) {
            // One buffer serves the whole loop; each Html component is built from the buffer's
            // content after extractHtmlString has been given the current entry.
            StringBuffer callHtml = new StringBuffer();

            ValueHolder[] callVaa = (ValueHolder[]) inValue;
            Hlayout itinBox = new Hlayout();
            // An empty array still appends an empty Hlayout to the root.
            if (callVaa.length > 0) {
                for (int i = 0; i < callVaa.length; i++) {
                    ValueHolder callVao = callVaa[i];
                    extractHtmlString(callHtml, callVao, (IUnitItineraryAwareController) getFormController());
                    Html callHtmlAsString = new Html(callHtml.toString());
                    // The icon goes only between entries: with three entries the layout gets Html,
                    // Image, Html, Image, Html, five children in all.
                    if (i > 0) {
                        itinBox.appendChild(new Image("/images/apply_16x16.png"));
                    }
                    itinBox.appendChild(callHtmlAsString);
                }
            }
            root.appendChild(itinBox);
        }
        return root;
    }


}
