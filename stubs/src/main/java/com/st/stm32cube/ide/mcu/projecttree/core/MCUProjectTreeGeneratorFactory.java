// Stand-in for the host IDE's project tree: a plain Core/, Core/Inc layout for every project.
package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.File;

import org.eclipse.core.resources.IProject;

public class MCUProjectTreeGeneratorFactory {
	public static IMxUProjectTreeGenerator createProjectTreeGenerator(IProject project, ITargetObject target) {
		return new IMxUProjectTreeGenerator() {
			@Override
			public String getApplicationRepository() {
				return "Core";
			}

			@Override
			public String getIncludesRepository() {
				return "Core" + File.separator + "Inc";
			}

			@Override
			public String getNonUnderRootIncludesRepository(IProject rootProject) {
				File base = rootProject.getLocation().toFile().getParentFile();
				File inc = new File(project.getLocation().toFile(), getIncludesRepository());
				return base.toPath().relativize(inc.toPath()).toString();
			}
		};
	}
}
