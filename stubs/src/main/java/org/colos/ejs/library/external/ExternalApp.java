// Stand-in for the simulation runtime library's ExternalApp (not served here): no external application runs here.
package org.colos.ejs.library.external;

public interface ExternalApp {
}
