// Stand-in for the simulation runtime library's TranslatorUtil (not served here): no translation tool here.
package org.colos.ejs.library.utils;

public class TranslatorUtil {
}
