// Stand-in for the host IDE's project natures: a nature that only marks the project.
package com.st.stm32cube.ide.mcu.projectnatures.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class MCURootProjectNature implements IProjectNature {
	public static final String NATURE_ID = "com.st.stm32cube.ide.mcu.MCURootProjectNature";

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
