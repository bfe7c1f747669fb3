// Stand-in for the runtime library's OSPRuntime (not served here): sets the Swing look and feel.
package org.opensourcephysics.display;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class OSPRuntime {
	/** Sets the installed look and feel whose name matches, case ignored, or a class name; a bad one is ignored. */
	public static void setLookAndFeel(boolean decorateFrames, String name) {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			if (info.getName().equalsIgnoreCase(name)) name = info.getClassName();
		try { UIManager.setLookAndFeel(name); }
		catch (Exception exc) { return; }
		JFrame.setDefaultLookAndFeelDecorated(decorateFrames);
		JDialog.setDefaultLookAndFeelDecorated(decorateFrames);
	}
}
