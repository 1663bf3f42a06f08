// Stand-in of the PSPDFKit SDK's controller that shows and removes property inspectors, telling its lifecycle listener.
package com.pspdfkit.ui.inspector;

public class PropertyInspectorCoordinatorLayoutController {
    public interface PropertyInspectorLifecycleListener {
        void onPreparePropertyInspector(PropertyInspector propertyInspector);

        void onDisplayPropertyInspector(PropertyInspector propertyInspector);

        void onRemovePropertyInspector(PropertyInspector propertyInspector);
    }

    private PropertyInspectorLifecycleListener listener;
    private PropertyInspector shownInspector;

    public void setPropertyInspectorLifecycleListener(PropertyInspectorLifecycleListener listener) {
        this.listener = listener;
    }

    public void showPropertyInspector(PropertyInspector inspector) {
        shownInspector = inspector;
        listener.onPreparePropertyInspector(inspector);
        listener.onDisplayPropertyInspector(inspector);
    }

    public void hidePropertyInspector() {
        if (shownInspector != null) {
            listener.onRemovePropertyInspector(shownInspector);
            shownInspector = null;
        }
    }
}
