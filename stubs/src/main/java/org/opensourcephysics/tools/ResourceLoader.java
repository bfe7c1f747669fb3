// Stand-in for the runtime library's ResourceLoader (not served here): resources come from the class path.
package org.opensourcephysics.tools;

public class ResourceLoader {
	/**
	 * Does nothing in this stub, unlike the library, which adds the path to those searched for
	 * resources.
	 */
	public static void addSearchPath(String path) {}
}
