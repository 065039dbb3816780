// Stand-in for the host IDE's target type: the plug-in only hands it on.
package com.st.stm32cube.ide.mcu.productdb.core;

public interface ITargetObject {
}
