package ch.melvelia.document_scanner.model;

/**
 * Holds the scanner defaults as public fields. Each field's initializer is its documented default.
 */
public class ScanSettings
{
    /** The default mode of the flash. If true then flash on. False off (default false) */
    public boolean flashOnByDefault = false;
    /**
     * Default mode of the auto snap. If true the scanner takes a picture automatically. False = manual mode
     * (default true)
     */
    public boolean autoSnapEnabledByDefault = true;

    /**
     * Enable multi page scan by default (default false)
     */
    public boolean MultiPageEnabledByDefault = false;
}
