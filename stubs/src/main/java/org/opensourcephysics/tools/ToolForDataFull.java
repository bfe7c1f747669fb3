// Stand-in for the runtime library's ToolForDataFull (not served here): no data tool here.
package org.opensourcephysics.tools;

public class ToolForDataFull extends ToolForData {
}
