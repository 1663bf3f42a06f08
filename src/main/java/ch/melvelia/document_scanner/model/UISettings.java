package ch.melvelia.document_scanner.model;

/**
 * Public flags that choose which controls the scanner screens show. Every icon defaults to
 * visible, while the detailed name field and camera button tint default to off.
 * editBorderShowButtonBackground applies to the border editing screen and defaults to showing
 * button backgrounds.
 */
public class UISettings
{
       /** Name of the font if a custom is desired (if empty use system font) */
       public String fontName = "";

       //region SMScannerMainActivityFragment
       /** Shows the icon to open the page gallery */
       public boolean scannerShowGalleryIcon = true;
       /** Shows the icon to change between single and multi shot */
       public boolean scannerShowSinglePageMultiPageIcon = true;
       /** Shows the icon with the manual/auto snap designations and lets the user toggle between the two modes */
       public boolean scannerShowAutoManualSnapIcon = true;
       /** Shows the icon with which the user can toggle the flash */
       public boolean scannerShowFlashOnOffIcon = true;
       /** Shows a text field after pressing add (take picture) for a name for the current scanned pages */
       public boolean scannerShowEnterDetailedName = false;
       /**
        * Tints the camera button within the main ui
        */
       public boolean scannerTintCameraButton = false;
       //endregion

        //region SMOverViewDialogFragment
        /** If true shows the icon which lets the user edit the colors */
        public boolean scanOverviewShowEditColorsIcon = true;
         /** If true shows the icon which lets the user adjusts the scan border */
        public boolean scanOverviewShowEditBorderIcon = true;
        /** If true shows the icon which lets the user rotate the image 90° clockwise */
        public boolean scanOverviewShowRotateRightIcon = true;
        /** If true shows the icon which lets the user rotate the image 90° counterclockwise */
        public boolean scanOverviewShowRotateLeftIcon = true;
        /** If true shows  icon to delete a page */
        public boolean scanOverviewShowDeletePageIcon = true;
        //endregion

        //region SMScanFrameFragment
        public boolean editBorderShowButtonBackground = true;
        //endregion
}
