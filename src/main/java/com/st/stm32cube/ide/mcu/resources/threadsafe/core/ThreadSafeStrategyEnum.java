package com.st.stm32cube.ide.mcu.resources.threadsafe.core;

import java.util.Locale;

/**
 * Enumeration of the possible thread safe strategies.
 * <ul>
 * <li><b>{@link #None None}</b> No thread safe strategy required.</li>
 * <li><b>{@link #Generic_Custom Generic_Custom}</b> Custom implementation.</li>
 * <li><b>{@link #Generic_AllowLockFromIRQ Generic_AllowLockFromIRQ}</b> Allow lock usage from interrupts.</li>
 * <li><b>{@link #Generic_DenyLockFromIRQ Generic_DenyLockFromIRQ}</b> Deny lock usage from interrupts.</li>
 * <li><b>{@link #FreeRTOS_AllowLockFromIRQ FreeRTOS_AllowLockFromIRQ}</b> FreeRTOS strategy with lock usage from interrupts.</li>
 * <li><b>{@link #FreeRTOS_DenyLockFromIRQ FreeRTOS_DenyLockFromIRQ}</b> FreeRTOS strategy that deny lock usage from interrupts.</li>
 * </ul>
 */
public enum ThreadSafeStrategyEnum {
	None("0"                                              , "No thread safe strategy required"),
    Generic_Custom("1"                                    , "Generic Strategy #1 - Custom implementation"),
    Generic_AllowLockFromIRQ("2"                          , "Generic Strategy #2 - Allow lock usage from interrupts"),
    Generic_DenyLockFromIRQ("3"                           , "Generic Strategy #3 - Deny lock usage from interrupts"),
    FreeRTOS_AllowLockFromIRQ("4"                         , "FreeRTOS Strategy #4 - Allow lock usage from interrupts"),
    FreeRTOS_DenyLockFromIRQ("5"                          , "FreeRTOS Strategy #5 - Deny lock usage from interrupts");

    /**
     * Macro name placed before "=value", e.g. Generic_DenyLockFromIRQ gives
     * "STM32_THREAD_SAFE_STRATEGY=3".
     */
    public static final String THREAD_SAFE_STRATEGY__CDEFINE = "STM32_THREAD_SAFE_STRATEGY";

	private String cDefine;
    private String label;

    ThreadSafeStrategyEnum(String cDefine, String label) {
    	this.cDefine = cDefine;
        this.label = label;
    }

    /**
     * @return the C define that corresponds to the current enumerated item, without any tag.
     * <ul>
     * <li>"" for {@link #None}</li>
     * <li>THREAD_SAFE_STRATEGY__CDEFINE=_value_ for the other possible choices</li>
     * </ul>
     */
    public String getCDefine() {
    	// None gives an empty string, so no define is emitted at all rather than
    	// "STM32_THREAD_SAFE_STRATEGY=0".
    	return equals(None) ? "" : THREAD_SAFE_STRATEGY__CDEFINE + "=" + cDefine;
    }

    /**
     * @return the label associated to the current enumerated item.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Converts string into the ThreadSafeStrategyEnum instance
     *
     * @param threadSafeStrategyStr string to be converted
     * @return ThreadSafeStrategyEnum
     */
    public static ThreadSafeStrategyEnum fromString(String threadSafeStrategyStr) {
        if (threadSafeStrategyStr != null) {
            // Matching ignores case against the constant names; Locale.ENGLISH keeps lowercasing
            // of the "I" in names like FreeRTOS_AllowLockFromIRQ stable under locales such as
            // Turkish.
            switch (threadSafeStrategyStr.toLowerCase(Locale.ENGLISH)) {
	            case "none":
	            		return None;
                case "generic_custom":
                    return Generic_Custom;
                case "generic_allowlockfromirq":
                    return Generic_AllowLockFromIRQ;
                case "generic_denylockfromirq":
                    return Generic_DenyLockFromIRQ;
                case "freertos_allowlockfromirq":
                    return FreeRTOS_AllowLockFromIRQ;
                case "freertos_denylockfromirq":
                    return FreeRTOS_DenyLockFromIRQ;
                default:
                    // Continue to the exception thrown out of the switch
                    break;
            }
        }
        // Null and unknown strings both end here, so this method never returns null.
        throw new IllegalArgumentException("Unknown thread safe strategy: " + threadSafeStrategyStr);
    }
}
