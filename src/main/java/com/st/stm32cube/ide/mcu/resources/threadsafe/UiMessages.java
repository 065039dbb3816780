/*
 * Holds localized error texts as public static strings, which NLS.initializeMessages fills from
 * the bundle named by this class's canonical name when the class is first loaded.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {
    private static final String BUNDLE_NAME = UiMessages.class.getCanonicalName();

    private UiMessages() {
    }

    static {
        // initialize resource bundle
    	NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
    }

    /**
     * Each field name is a bundle key, and its text is used as a format pattern taking one project
     * name or file name.
     */
    public static String ThreadSafeResourcesGenerator_LackingRootProject_Error_Text;
    public static String ThreadSafeResourcesGenerator_FailToAccessResourceTemplate_Error_Text;
    public static String ThreadSafeResourcesGenerator_FailToImportData_Error_Text;
    public static String ThreadSafeResourcesGenerator_FailToLinkData_Error_Text;
    public static String ThreadSafeResourcesGenerator_FailToGetIncludeRepository_Error_Text;
}
