/*
 * Copies thread safe lock resources (a newlib glue C file, a lock header and, for the custom
 * strategy, a user lock header) from the URLs given by ThreadSafeInputs into project folders. Both
 * generate and update lead into doGenerateThreadSafeResources, which writes the common files under
 * the root project, links them into a child project, then writes the project-specific header into
 * the include repository. Before that, update deletes an unmodified user header when the strategy
 * is no longer custom, and for None deletes the common folder instead of generating. Folder paths
 * come from the project tree generator through getIncludeRepository and
 * getCommonThreadSafeComponentRepository.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;
import com.st.stm32cube.ide.mcu.projecttree.core.IMxUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.MCUThreadSafeResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.threadsafe.UiMessages;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class MCUThreadSafeResourcesGenerator {
	/**
	 * Name of the common folder: used alone, or appended under the tree generator's application
	 * repository.
	 */
	private static String DEST__THREADSAFE_DIRECTORY = "ThreadSafe";

	/**
	 * Destination names equal the template names in ThreadSafeInputs, so each copy keeps its
	 * template's file name.
	 */
	private static String DEST__LOCK_NEWLIB_GLUE__C_FILE = "newlib_lock_glue.c";
	private static String DEST__LOCK_USER_GLUE__HEADER_FILE = "stm32_lock_user.h";
	private static String DEST__LOCK_GLUE__HEADER_FILE = "stm32_lock.h";

	/**
	 * Public entry point for generating the thread safe resource files to the appropriate
	 * user project folder
	 *
	 * @param threadSafeInputs parameters indicating the appropriate files
	 * @param monitor          the progress monitor
	 * @throws CoreException if the resources cannot be generated
	 */
	public void generate(ThreadSafeInputs threadSafeInputs, IProgressMonitor monitor) throws CoreException {
		// Check if any thread safe resources needs to be generated.
		if (ThreadSafeStrategyEnum.None.equals(threadSafeInputs.getThreadSafeStrategy()) == true) {
			// For None, generate leaves any existing files as they are; only update removes them.
			return;
		}

		// Passing force=true overwrites an existing user header; the common files are overwritten
		// in every case.
		doGenerateThreadSafeResources(threadSafeInputs, monitor, true);
	}

	/**
	 * Public entry point for updating the thread safe resource files in the appropriate
	 * user project folder
	 *
	 * @param threadSafeInputs parameters indicating the appropriate files
	 * @param monitor          the progress monitor
	 * @throws CoreException if the resources cannot be updated
	 */
	public void update(ThreadSafeInputs threadSafeInputs, IProgressMonitor monitor) throws CoreException {
		IProject project = threadSafeInputs.getProject();
		// A project with this nature is in non under root mode, and its include folder is resolved
		// beside the root project's folder rather than inside the project.
		boolean underRootMode = !ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature");
		ITargetObject target = threadSafeInputs.getTarget();
		// The root project holds the common files; without it neither the common folder nor the
		// include path can be resolved, so the call fails.
		IProject rootProject = ProjectUtilities.getRootProjectFromChild(project, MCURootProjectNature.NATURE_ID);
		if (rootProject == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_LackingRootProject_Error_Text, project.getName())));
		}

		// If not a 'Custom' thread safe project, remove any non-modified 'stm32_lock_user.h' file
		if (ThreadSafeStrategyEnum.Generic_Custom.equals(threadSafeInputs.getThreadSafeStrategy()) == false) {
			// The user header is deleted only when its MD5 equals the reference header's MD5, so a
			// copy the user edited stays in place; for example, switching from Generic_Custom to
			// FreeRTOS_DenyLockFromIRQ removes an untouched copy.
			try {
				String refLockUserGlueHFileMd5;
				// The reference is the custom user file if one was set, otherwise the bundled
				// template.
				try (InputStream is = threadSafeInputs.getUserHeaderFileUrl().openStream()) {
					byte[] arr = IOUtils.toByteArray(is);
					refLockUserGlueHFileMd5 = FileUtils.getMd5(arr);
				}

				String lastSegmentsThreadSafeRepository = getIncludeRepository(rootProject, project, target, underRootMode);
				if (lastSegmentsThreadSafeRepository == null) {
					throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
							String.format(UiMessages.ThreadSafeResourcesGenerator_FailToGetIncludeRepository_Error_Text, project.getName())));
				}
				// In under root mode the path is relative to the project location. In non under
				// root mode it is relative to the parent of the root project's folder: with the
				// root at /ws/Root and repository A/B, the result is /ws/A/B.
				File threadSafeRepository = new File(project.getLocation().toFile(), lastSegmentsThreadSafeRepository);
				if (underRootMode == false) {
					threadSafeRepository = new File(
							rootProject.getLocation().toFile().getParent(),
							lastSegmentsThreadSafeRepository);
				}

				File currentLockUserGlueHFile = new File(threadSafeRepository, DEST__LOCK_USER_GLUE__HEADER_FILE);
				// A null MD5 skips the deletion.
				String currentLockUserGlueHFileMd5 = FileUtils.getFileMd5(currentLockUserGlueHFile.getAbsolutePath());
				if ((currentLockUserGlueHFileMd5 != null)
						&& currentLockUserGlueHFileMd5.equals(refLockUserGlueHFileMd5)) {
					try {
						// The boolean result of delete is ignored, so a failed delete leaves the
						// file without any report.
						currentLockUserGlueHFile.delete();
					} catch (Exception e) {
					}
				}
			} catch (IOException error) {
				throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), error.getMessage(), error));
			}
		}

		// For None, the common folder as seen from this project is deleted: the real folder in a
		// root project, or the folder holding the links in a child project.
		if (ThreadSafeStrategyEnum.None.equals(threadSafeInputs.getThreadSafeStrategy()) == true) {
			// * Clean the common thread safe resources of the project
			IFolder commonThreadSafeComponentRepository = project
					.getFolder(getCommonThreadSafeComponentRepository(project, target));
			if ((commonThreadSafeComponentRepository != null) && commonThreadSafeComponentRepository.exists()) {
				try {
					// Failures are only logged, so the refresh below still runs.
					commonThreadSafeComponentRepository.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					MCULoggerPlugin.logException(MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), e);
				}
			}

			// * Refresh both root and underlying projects
			try {
				// The files were changed through java.io.File, so both projects are refreshed to
				// bring the workspace in line with the disk.
				rootProject.refreshLocal(IResource.DEPTH_INFINITE, null);
				if (rootProject.equals(project) == false) {
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), e);
			}
		} else {
			// Passing force=false keeps an existing user header, so edits to a custom
			// stm32_lock_user.h survive an update.
			doGenerateThreadSafeResources(threadSafeInputs, monitor, false);
		}
	}

	private void doGenerateThreadSafeResources(ThreadSafeInputs threadSafeInputs, IProgressMonitor monitor, boolean force)
			throws CoreException {
		// The None check is repeated because update also reaches this method, and nothing must be
		// written for None.
		if (ThreadSafeStrategyEnum.None.equals(threadSafeInputs.getThreadSafeStrategy()) == true) {
			return;
		}

		IProject project = threadSafeInputs.getProject();

		boolean underRootMode = !ProjectUtilities.hasProjectNature(threadSafeInputs.getProject(),
				"com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature");

		ITargetObject target = threadSafeInputs.getTarget();
		IProject rootProject = ProjectUtilities.getRootProjectFromChild(project, MCURootProjectNature.NATURE_ID);
		if (rootProject == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_LackingRootProject_Error_Text, project.getName())));

		}

		// Add resources at root level
		File root = rootProject.getLocation().toFile();

		// Maps source URL to destination name; if two inputs resolve to the same URL, the later
		// put replaces the earlier name.
		Map<URL, String> commonThreadSafeFileMap = new HashMap<>();
		try {
			commonThreadSafeFileMap.put(threadSafeInputs.getGlueFileUrl(), DEST__LOCK_NEWLIB_GLUE__C_FILE);
		} catch (FileNotFoundException error) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), error.getMessage(), error));
		}

		try {
			commonThreadSafeFileMap.put(threadSafeInputs.getHeaderFileUrl(), DEST__LOCK_GLUE__HEADER_FILE);
		} catch (FileNotFoundException error) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), error.getMessage(), error));
		}

		// When called for a child project, null selects the bare ThreadSafe folder under the root;
		// when the project is the root, its tree generator's application repository is used.
		String lastSegmentsCommonRepository = getCommonThreadSafeComponentRepository(rootProject.equals(project) ? rootProject : null, target);
		if (lastSegmentsCommonRepository == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_FailToImportData_Error_Text, rootProject.getName())));
		}
		File commonThreadSafeComponentRepository = new File(root, lastSegmentsCommonRepository);
		// The common files are always overwritten (force=true), so they follow the current glue
		// and header inputs.
		if (importResources(commonThreadSafeComponentRepository, commonThreadSafeFileMap, true) == false) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_FailToImportData_Error_Text,
							rootProject.getName())));
		}
		// A child project does not get copies: each regular file in the root's common folder is
		// linked into the child's own common repository path, and subfolders are skipped.
		if (project.equals(rootProject) == false) {
			String lastSegmentsLinkRepository = getCommonThreadSafeComponentRepository(project, target);
			if (lastSegmentsLinkRepository == null) {
				throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
						String.format(UiMessages.ThreadSafeResourcesGenerator_FailToLinkData_Error_Text, rootProject.getName())));
			}
			for (File f : commonThreadSafeComponentRepository.listFiles()) {
				if (f.isFile()) {
					if (linkResources(project, f,
							lastSegmentsLinkRepository + File.separator + f.getName()) == false) {
						throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
								String.format(UiMessages.ThreadSafeResourcesGenerator_FailToLinkData_Error_Text, rootProject.getName())));
					}
				}
			}
		}

		// Add the project specific resources to the include repository
		// For strategies other than Generic_Custom this map stays empty, so the import below
		// copies nothing, though the include repository is still looked up and checked.
		Map<URL, String> threadSafeFileMap = new HashMap<>();
		try {
			if (ThreadSafeStrategyEnum.Generic_Custom.equals(threadSafeInputs.getThreadSafeStrategy()) == true) {
				threadSafeFileMap.put(threadSafeInputs.getUserHeaderFileUrl(), DEST__LOCK_USER_GLUE__HEADER_FILE);
			}
		} catch (FileNotFoundException error) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), error.getMessage(), error));
		}

		// A null result means no tree generator exists for this project and target, and it is
		// reported as an error.
		String lastSegmentsThreadSafeRepository = getIncludeRepository(rootProject, project, target, underRootMode);
		if (lastSegmentsThreadSafeRepository == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_FailToGetIncludeRepository_Error_Text, project.getName())));
		}

		File threadSafeRepository = new File(project.getLocation().toFile(), lastSegmentsThreadSafeRepository);
		if (underRootMode == false) {
			// Non under root project
			threadSafeRepository = new File(
					rootProject.getLocation().toFile().getParent(), 
					lastSegmentsThreadSafeRepository);
		}

		// For strategies other than Generic_Custom the map is empty, so this import always
		// succeeds without copying anything.
		if (importResources(threadSafeRepository, threadSafeFileMap, force) == false) {
			throw new CoreException(new Status(IStatus.ERROR, MCUThreadSafeResourcesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.ThreadSafeResourcesGenerator_FailToImportData_Error_Text, project.getName())));
		}

		try { // Refresh both root and underlying projects
			// As in update, both projects are refreshed after the disk writes, and failures are
			// only logged.
			rootProject.refreshLocal(IResource.DEPTH_INFINITE, null);
			if (rootProject.equals(project) == false) {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), e);
		}
	}

	/**
	 * Wraps the link call so that a CoreException is logged and turned into false, which the
	 * caller raises as a link error.
	 */
	private boolean linkResources(IProject project, File srcFile, String destFile) {
		try {
			ProjectUtilities.addProjectLinkedFileResource(project, srcFile, destFile, true);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), e);
			return false;
		}

		return true;
	}

	/**
	 * Copies each URL to destRepository/name. With force=false an existing destination is skipped.
	 * The first IOException stops the loop and returns false, and files copied before it stay on
	 * disk.
	 */
	private boolean importResources(File destRepository, Map<URL, String> fileMap, boolean force) {
		try {
			for (URL srcFile : fileMap.keySet()) {
				File destFile = new File(destRepository, fileMap.get(srcFile));
				// Avoid erasing existing resource
				if ((force == true) || (!destFile.exists())) {
					try ( InputStream is = srcFile.openStream()) {
						FileUtils.copyFileTo(is, destFile);
					}
				}
			}
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUThreadSafeResourcesPlugin.getUniqueIdentifier(), e);
			return false;
		}
		return true;
	}

	/**
	 * @param project project to get include repository
	 * @param underRootMode TRUE means under root mode, FALSE means non under root mode
	 * @return Include repository based on project location and root mode
	 */
	public String getIncludeRepository(IProject rootProject, IProject project, ITargetObject target, boolean underRootMode) {
		// Returns null when no tree generator exists for this project and target;
		// generate and update turn that into a CoreException.
		IMxUProjectTreeGenerator projectTreeGenerator = MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(project, target);

		if (null == projectTreeGenerator) {
			return null;
		}

		// Chooses the project-relative include folder in under root mode, or the root-based one
		// otherwise, to match how the callers build the File.
		return underRootMode ?
				projectTreeGenerator.getIncludesRepository() : 
					projectTreeGenerator.getNonUnderRootIncludesRepository(rootProject);
	}

	/**
	 * @param project project to get the common thread safe repository, or null for the default directory
	 * @return Path to the directory used for common thread safe files
	 *         Note: This variable is independent of the root mode usage
	 */
	public String getCommonThreadSafeComponentRepository(IProject project, ITargetObject target) {
		// Null selects the bare ThreadSafe folder, with no tree generator lookup.
		if (null == project) {
			return DEST__THREADSAFE_DIRECTORY;
		}

		IMxUProjectTreeGenerator projectTreeGenerator = MCUProjectTreeGeneratorFactory
				.createProjectTreeGenerator(project, target);

		if (null == projectTreeGenerator) {
			return null;
		}

		// For example, application repository App gives App/ThreadSafe with the platform
		// separator; a null or empty one gives ThreadSafe.
		String applicationRepository = projectTreeGenerator.getApplicationRepository();
		return ((applicationRepository != null) && (applicationRepository.isEmpty() == false)) ?
				applicationRepository + File.separator + DEST__THREADSAFE_DIRECTORY :
					DEST__THREADSAFE_DIRECTORY;
	}
}
