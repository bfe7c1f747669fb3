// Stand-in for the simulation runtime library's ControlElement (not served here): sets the properties of
// one element of a view.
package org.colos.ejs.library.control;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.text.DecimalFormat;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jfree.chart.ChartPanel;

public class ControlElement {
	final Object visual;

	ControlElement(Object visual) { this.visual = visual; }

	/**
	 * Sets title, size ("w,h", a 0 keeps that side), text, tooltip, image, options (";"-separated),
	 * value, titleX and titleY; any other property, such as format, imageOn and imageOff, is kept on the
	 * component for its view, a format as a DecimalFormat and an image as an icon.
	 */
	public ControlElement setProperty(String property, String value) {
		switch (property) {
			case "title": if (visual instanceof Frame) ((Frame) visual).setTitle(value); break;
			case "size": setSize(value.split(",")); break;
			case "text":
				value = value.replace("$\\Omega$", "\u03A9").replace("$\\micro$", "\u00B5");
				if (visual instanceof JLabel) ((JLabel) visual).setText(value);
				else ((AbstractButton) visual).setText(value);
				break;
			case "tooltip": ((JComponent) visual).setToolTipText(value); break;
			case "image": ((AbstractButton) visual).setIcon(icon(value)); break;
			case "options":
				((JComboBox<?>) visual).removeAllItems();
				for (String option : value.split(";")) ((JComboBox<Object>) visual).addItem(option);
				break;
			case "value": ((JComboBox<?>) visual).setSelectedItem(value); break;
			case "titleX": ((ChartPanel) visual).getChart().getXYPlot().getDomainAxis().setLabel(value); break;
			case "titleY": ((ChartPanel) visual).getChart().getXYPlot().getRangeAxis().setLabel(value); break;
			default: ((JComponent) visual).putClientProperty(property,
				property.equals("format") ? new DecimalFormat(value) : property.startsWith("image") ? icon(value) : value);
		}
		return this;
	}

	private void setSize(String[] sides) {
		Component component = (Component) visual;
		Dimension size = component instanceof Window ? component.getSize() : component.getPreferredSize();
		int width = Integer.parseInt(sides[0].trim()), height = Integer.parseInt(sides[1].trim());
		if (width > 0) size.width = width;
		if (height > 0) size.height = height;
		if (component instanceof Window) component.setSize(size);
		else component.setPreferredSize(size);
	}

	private static ImageIcon icon(String path) { return new ImageIcon(ControlElement.class.getResource(path)); }
}
