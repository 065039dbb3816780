/*
 * Exercises generate and update on real workspace projects on the shared runtime. Because the
 * workspace lives for the whole run, each test uses its own project name. Root projects get the
 * common templates under Core/ThreadSafe and, for the custom strategy, a user header under
 * Core/Inc. A child project located inside a root gets links to copies kept in the root's
 * ThreadSafe folder. Files are compared as text with the templates read from the resources folder.
 */
package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import static com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum.Generic_AllowLockFromIRQ;
import static com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum.Generic_Custom;
import static com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum.None;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;
import com.st.stm32cube.ide.mcu.resources.threadsafe.RuntimeTest;
import com.st.stm32cube.ide.mcu.resources.threadsafe.ThreadSafeExample;
import com.st.stm32cube.ide.mcu.resources.threadsafe.UiMessages;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

class MCUThreadSafeResourcesGeneratorTest extends RuntimeTest {
	/**
	 * A project carrying this id next to the root nature takes the include path resolved against
	 * the root's parent folder.
	 */
	private static final String NON_UNDER_ROOT = "com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature";

	private final MCUThreadSafeResourcesGenerator generator = new MCUThreadSafeResourcesGenerator();

	private static IProject root(String name) throws CoreException {
		return ThreadSafeExample.openProject(name, MCURootProjectNature.NATURE_ID);
	}

	private void generate(IProject project, ThreadSafeStrategyEnum strategy) throws CoreException {
		// Inputs carry no target, and a null progress monitor is passed; update below does the
		// same.
		generator.generate(new ThreadSafeInputs(project, null, strategy), null);
	}

	private void update(IProject project, ThreadSafeStrategyEnum strategy) throws CoreException {
		generator.update(new ThreadSafeInputs(project, null, strategy), null);
	}

	private static File file(IProject project, String path) {
		// Works on disk through the project location rather than the workspace tree, so it sees
		// what the generator wrote even without a refresh.
		return project.getLocation().append(path).toFile();
	}

	private static String read(IProject project, String path) throws Exception {
		return Files.readString(file(project, path).toPath());
	}

	@Test
	void generateCopiesCommonFilesIntoRoot() throws Exception {
		IProject project = root("Plain");
		generate(project, Generic_AllowLockFromIRQ);
		assertEquals(template("newlib_lock_glue.c"), read(project, "Core/ThreadSafe/newlib_lock_glue.c"));
		assertEquals(template("stm32_lock.h"), read(project, "Core/ThreadSafe/stm32_lock.h"));
		// Generic_AllowLockFromIRQ is not the custom strategy, so no user header is written.
		assertFalse(file(project, "Core/Inc/stm32_lock_user.h").exists());
	}

	@Test
	void generateCustomAddsUserHeader() throws Exception {
		IProject project = root("Custom");
		generate(project, Generic_Custom);
		assertEquals(template("stm32_lock_user.h"), read(project, "Core/Inc/stm32_lock_user.h"));
		// Also checks the workspace tree, not only the disk, so the generator must leave the
		// header registered as a resource.
		assertTrue(project.getFile("Core/Inc/stm32_lock_user.h").exists());
	}

	@Test
	void generateLinksRootCopiesIntoChild() throws Exception {
		IProject root = root("Parent");
		// Child is created at Parent/CM4 without natures, so the location-prefix root lookup finds
		// Parent as its root.
		IProject child = ResourcesPlugin.getWorkspace().getRoot().getProject("Child");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Child");
		description.setLocation(root.getLocation().append("CM4"));
		child.create(description, null);
		child.open(null);
		generate(child, Generic_Custom);
		for (String name : new String[] { "newlib_lock_glue.c", "stm32_lock.h" }) {
			IFile link = child.getFile("Core/ThreadSafe/" + name);
			assertTrue(link.isLinked());
			// The child's link targets the root's own ThreadSafe folder, not Core/ThreadSafe, and
			// the real copy there holds the template text.
			assertEquals(root.getLocation().append("ThreadSafe/" + name), link.getLocation());
			assertEquals(template(name), read(root, "ThreadSafe/" + name));
		}
		// The user header is written into the child's own Core/Inc rather than linked.
		assertTrue(file(child, "Core/Inc/stm32_lock_user.h").exists());
	}

	@Test
	void nonUnderRootIncludeRepositoryIsResolvedAgainstRootParent() throws Exception {
		IProject project = ThreadSafeExample.openProject("Outside", MCURootProjectNature.NATURE_ID, NON_UNDER_ROOT);
		// Without the flag the path is relative to the root's parent folder, so it starts with the
		// project name; with true it is project-relative.
		assertEquals("Outside/Core/Inc", generator.getIncludeRepository(project, project, null, false));
		assertEquals("Core/Inc", generator.getIncludeRepository(project, project, null, true));
		generate(project, Generic_Custom);
		assertTrue(file(project, "Core/Inc/stm32_lock_user.h").exists());
	}

	@Test
	void commonRepository() throws Exception {
		// A null project gives the bare ThreadSafe folder used inside a root for children; a root
		// project gets it under Core, as the other tests read it.
		assertEquals("ThreadSafe", generator.getCommonThreadSafeComponentRepository(null, null));
		assertEquals("Core/ThreadSafe", generator.getCommonThreadSafeComponentRepository(root("Common"), null));
	}

	@Test
	void generateNoneWritesNothing() throws Exception {
		IProject project = root("Nothing");
		generate(project, None);
		// None creates not even the Core folder.
		assertFalse(file(project, "Core").exists());
	}

	@Test
	void noRootProjectFails() throws Exception {
		// Opened with no natures and located beside, not inside, the other projects, so no root
		// project can be found.
		IProject project = ThreadSafeExample.openProject("Orphan");
		String message = String.format(UiMessages.ThreadSafeResourcesGenerator_LackingRootProject_Error_Text, "Orphan");
		// Both generate and update, even update with None, fail with the formatted lacking-root
		// message that names the project.
		assertEquals(message, assertThrows(CoreException.class, () -> generate(project, Generic_Custom)).getMessage());
		assertEquals(message, assertThrows(CoreException.class, () -> update(project, None)).getMessage());
	}

	@Test
	void updateRemovesOnlyAnUnchangedUserHeader() throws Exception {
		IProject project = root("Switch");
		generate(project, Generic_Custom);
		// Leaving the custom strategy deletes the user header while it still equals the template;
		// the common files stay.
		update(project, Generic_AllowLockFromIRQ);
		assertFalse(file(project, "Core/Inc/stm32_lock_user.h").exists());
		assertTrue(file(project, "Core/ThreadSafe/stm32_lock.h").exists());
		// Recreates the header with other text; the next update must keep it, so only a header
		// equal to the template is removed.
		Files.writeString(file(project, "Core/Inc/stm32_lock_user.h").toPath(), "/* edited */");
		update(project, Generic_AllowLockFromIRQ);
		assertEquals("/* edited */", read(project, "Core/Inc/stm32_lock_user.h"));
	}

	@Test
	void updateKeepsAnExistingUserHeaderThatGenerateOverwrites() throws Exception {
		IProject project = root("Edited");
		generate(project, Generic_Custom);
		Files.writeString(file(project, "Core/Inc/stm32_lock_user.h").toPath(), "/* edited */");
		// update with the custom strategy keeps an edited header, while generate below puts the
		// template back.
		update(project, Generic_Custom);
		assertEquals("/* edited */", read(project, "Core/Inc/stm32_lock_user.h"));
		generate(project, Generic_Custom);
		assertEquals(template("stm32_lock_user.h"), read(project, "Core/Inc/stm32_lock_user.h"));
	}

	@Test
	void updateNoneDeletesThreadSafeFolder() throws Exception {
		IProject project = root("Cleaned");
		generate(project, Generic_AllowLockFromIRQ);
		// update to None removes the ThreadSafe folder from both the disk and the workspace tree.
		update(project, None);
		assertFalse(file(project, "Core/ThreadSafe").exists());
		assertFalse(project.getFolder("Core/ThreadSafe").exists());
	}
}
