/*
 * Gives tests a writable copy of the configuration that rtss.config.dir names. assembled reads the
 * property as it stands at that moment. copyTo copies that tree into target and then points the
 * property at the copy, so a later call to assembled returns the copy.
 */
package com.ibm.tscc.rtss.osgi;

import com.ibm.tscc.rtss.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: copies the assembled configuration, for tests that change it.
 */
class Configurations {

	static final String LAUNCH_PROPERTIES = "eclipse/launch.properties";

	/** @return the assembled configuration that the build hands to the tests */
	static Path assembled() {
		return Paths.get(System.getProperty(ConfigurationServiceFactory.CONFIG_DIR_PROPERTY));
	}

	/** Copies the assembled configuration into target and makes it the configuration in use. */
	static File copyTo(File target) throws IOException {
		Path source = assembled();
		try(Stream<Path> paths = Files.walk(source)) {
			// Files.walk yields each directory before its contents, so a directory exists before
			// files are copied into it. The root itself maps to target, which must be empty or the
			// copy with REPLACE_EXISTING fails.
			for(Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, target.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty(ConfigurationServiceFactory.CONFIG_DIR_PROPERTY, target.getPath());
		return target;
	}
}
