// Stand-in for the simulation runtime library's VideoUtilClass (not served here): no video tool here.
package org.colos.ejs.library.utils;

public class VideoUtilClass {
}
