// Stand-in for the host IDE's project utilities: natures, root projects and linked files.
package com.st.stm32cube.common.projectcreation.core;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ProjectUtilities {
	public static boolean hasProjectNature(IProject project, String natureId) {
		try {
			return project.isOpen() && project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}

	/** @return the project itself or the open project with that nature whose location holds it, else null */
	public static IProject getRootProjectFromChild(IProject project, String natureId) {
		if (hasProjectNature(project, natureId)) {
			return project;
		}
		for (IProject candidate : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (hasProjectNature(candidate, natureId) && candidate.getLocation().isPrefixOf(project.getLocation())) {
				return candidate;
			}
		}
		return null;
	}

	public static void addProjectLinkedFileResource(IProject project, File src, String projectRelativeDest,
			boolean force) throws CoreException {
		IFile file = project.getFile(projectRelativeDest);
		if (file.getParent() instanceof IFolder folder) {
			createFolders(folder);
		}
		file.createLink(new Path(src.getAbsolutePath()), force ? IResource.REPLACE : IResource.NONE, null);
	}

	private static void createFolders(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}
		if (folder.getParent() instanceof IFolder parent) {
			createFolders(parent);
		}
		folder.create(false, true, null);
	}
}
