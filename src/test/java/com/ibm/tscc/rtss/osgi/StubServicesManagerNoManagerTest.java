/*
 * Checks that StubServicesManager.init fails, and leaves the stub uninitialized, when the launch
 * properties start no bundle, so nothing registers a services manager. The failure must carry the
 * NO_REGISTERED_SVCMGR text on its cause.
 */
package com.ibm.tscc.rtss.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StubServicesManagerNoManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopPlatform() throws Exception {
		EclipseController.getInstance().stop();
	}

	@Test
	public void failsWhenNoBundleRegistersAManager() throws Exception {
		Path launchProperties = Configurations.copyTo(folder.getRoot()).toPath().resolve(Configurations.LAUNCH_PROPERTIES);
		// Replacing the key with # turns the line into a comment: for example,
		// osgi.bundles=x@start becomes #x@start, so no bundle is listed to start.
		Files.write(launchProperties, Files.readString(launchProperties).replace("osgi.bundles=", "#").getBytes());

		StubServicesManager stub = (StubServicesManager) StubServicesManager.getInstance();
		try {
			stub.init();
			fail("init() succeeded without a services manager");
		} catch(RuntimeException e) {
			// The text is checked on the cause rather than on the thrown exception, so init is
			// expected to wrap the original failure.
			assertEquals(MsgUtil.getString(SecurityCoreMessages.class.getName(), "NO_REGISTERED_SVCMGR"), e.getCause().getMessage());
		}
		assertFalse(stub.isInitialized());
	}
}
