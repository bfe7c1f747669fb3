// Stand-in for the simulation runtime library's LauncherApplet (not served here): the applet of a web page
// is a plain Swing container here.
package org.colos.ejs.library;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

public class LauncherApplet extends JPanel {
	public LauncherApplet() { super(new BorderLayout()); }

	/** Takes the contents of the model's window of that name into the applet and hides the window. */
	public void captureWindow(Model model, String name) {
		Component window = model._getView().getComponent(name);
		removeAll();
		add(((RootPaneContainer) window).getContentPane());
		window.setVisible(false);
		revalidate();
	}
}
