// Stand-in for the runtime library's ToolForData (not served here): no data tool here.
package org.opensourcephysics.tools;

public class ToolForData {
	/**
	 * Ignores the tool in this stub, unlike the library, which keeps it as the data tool to use.
	 */
	public static void setTool(ToolForData tool) {}
}
