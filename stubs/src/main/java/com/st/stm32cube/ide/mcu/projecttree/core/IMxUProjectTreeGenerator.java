// Stand-in for the host IDE's project tree: where a project keeps its sources and headers.
package com.st.stm32cube.ide.mcu.projecttree.core;

import org.eclipse.core.resources.IProject;

public interface IMxUProjectTreeGenerator {
	String getApplicationRepository();

	String getIncludesRepository();

	String getNonUnderRootIncludesRepository(IProject rootProject);
}
