// Stand-in for the simulation runtime library's EjsControl (not served here): holds a view's elements by name.
package org.colos.ejs.library.control;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

public class EjsControl {
	private static Rectangle screen;
	private final Map<String, ControlElement> elements = new HashMap<>();

	/** Windows open on that screen from now on, when it exists. */
	public static void setDefaultScreen(int number) {
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		if (number >= 0 && number < screens.length) screen = screens[number].getDefaultConfiguration().getBounds();
	}

	public ControlElement addElement(Object visual, String name) {
		if (visual instanceof Window && screen != null) ((Window) visual).setLocation(screen.x, screen.y);
		ControlElement element = new ControlElement(visual);
		elements.put(name, element);
		return element;
	}
	public ControlElement getElement(String name) { return elements.get(name); }
	public Component getComponent(String name) { return (Component) elements.get(name).visual; }
}
