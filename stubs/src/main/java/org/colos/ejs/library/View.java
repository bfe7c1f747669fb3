// Stand-in for the simulation runtime library's View (not served here): what the host asks of a view.
package org.colos.ejs.library;

import java.awt.Component;

import org.colos.ejs.library.control.ControlElement;

public interface View {
	ControlElement getElement(String name);
	Component getComponent(String name);
	void update();
	void clearData();
}
