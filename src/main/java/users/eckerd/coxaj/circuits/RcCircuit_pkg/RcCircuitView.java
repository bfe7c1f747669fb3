/*
 * Builds the Swing view of the RC circuit, registers every element by name so the simulation can
 * give it texts and formats and look it up, and binds each control to a variable or action of the
 * model. Input flows one way. A listener writes the model's variable, runs the matching model
 * action, then calls update(). update() pulls every shown value back from the model and appends
 * the current voltages to the chart. The updating flag guards the other direction: while it is
 * set, the slider and combo box listeners ignore change events that update() and setViewLocale()
 * cause themselves. Number fields read their DecimalFormat from the "format" client property, so
 * setViewLocale() must have set it before the first update() or Enter.
 */
package users.eckerd.coxaj.circuits.RcCircuit_pkg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.function.DoubleConsumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.colos.ejs.library.View;
import org.colos.ejs.library.control.EjsControl;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The view: every element that RcCircuitSimulation.setViewLocale() names, registered under that name and
 * bound to the model. Texts, formats, images and options come from setViewLocale().
 */
class RcCircuitView extends EjsControl implements View {
	private final RcCircuitSimulation _simulation;
	private final RcCircuit _model;
	/**
	 * Series 0 holds the source voltage and series 1 the capacitor voltage; each update() adds one
	 * point to both, with time as x.
	 */
	private final XYSeries VSTrail = new XYSeries("VS"), VCTrail = new XYSeries("VC");
	private final ChartPanel voltagePlottingPanel;
	private final JButton startStopButton;
	/**
	 * Slider units are hundredths of scaledF, so 0..1000 covers scaledF 0.00 to 10.00.
	 */
	private final JSlider fSlider = new JSlider(0, 1000);
	private final JTextField fField, RField, CField, QField, IField;
	private final JCheckBox squareWaveCheck = new JCheckBox();
	private final JComboBox<String> expBox = new JComboBox<>();
	/** True while update() sets the elements, and before the first update(), while setViewLocale() does. */
	private boolean updating = true;

	RcCircuitView(RcCircuitSimulation _sim, String _replaceName, Frame _replaceOwnerFrame) {
		_simulation = _sim;
		_model = (RcCircuit) _sim.getModel();
		XYSeriesCollection trails = new XYSeriesCollection(VSTrail);
		trails.addSeries(VCTrail);
		// Title and axis labels start as null; registering the chart under a name lets the titleX
		// and titleY properties label its axes.
		voltagePlottingPanel = add(new ChartPanel(ChartFactory.createXYLineChart(null, null, null, trails)), "voltagePlottingPanel");
		addElement(VSTrail, "VSTrail");
		addElement(VCTrail, "VCTrail");

		// The choice follows the simulation's state at click time; button() then calls update(),
		// which swaps the icon to match the new state.
		startStopButton = button("startStopButton", () -> {
			if (_simulation.isPlaying()) _model._method_for_startStopButton_actionOff();
			else _model._method_for_startStopButton_actionOn();
		});
		add(fSlider, "fSlider").addChangeListener(e -> {
			// update() sets the slider value itself; without this return, that change would write
			// the rounded value back to the model and call update() from within update().
			if (updating) return;
			// For example, a value of 190 gives scaledF 1.90.
			_model.scaledF = fSlider.getValue() / 100.0;
			_model._method_for_fSlider_dragaction();
			update();
		});
		fField = field("fField", value -> _model.scaledF = value, _model::_method_for_fField_action);
		// setSelected() in update() fires no action event, so this listener needs no updating
		// check.
		add(squareWaveCheck, "squareWaveCheck").addActionListener(e -> {
			_model.squareWave = squareWaveCheck.isSelected();
			update();
		});
		JPanel controlPanel = panel("controlPanel", new FlowLayout(),
			panel("buttonPanel", new GridLayout(1, 0), startStopButton,
				button("stepButton", _model::_method_for_stepButton_action),
				button("resetTimeButton", _model::_method_for_resetTimeButton_action),
				button("resetButton", _model::_method_for_resetButton_action)),
			panel("fPanel", new FlowLayout(), label("fLabel"), fSlider,
				panel("fieldPanel", new FlowLayout(), fField, label("fUnitsLabel"))),
			squareWaveCheck);

		RField = field("RField", value -> _model.scaledR = value, _model::_method_for_RField_action);
		CField = field("CField", value -> _model.scaledC = value, _model::_method_for_CField_action);
		// Read-only fields: with no variable they get no listener, and update() fills them from
		// the model's charge and current.
		QField = field("QField", null, null);
		IField = field("IField", null, null);
		add(expBox, "expBox").addActionListener(e -> {
			// update() selecting an index and setViewLocale() replacing the options both fire this
			// listener; only a user's choice may reach the model.
			if (updating) return;
			_model.selectExp = (String) expBox.getSelectedItem();
			_model._method_for_expBox_action();
			update();
		});
		JPanel circuitPanel = panel("circuitPanel", new GridLayout(0, 1),
			row("R", RField, "RUnknownPanel", "RMulitplier"), row("C", CField, "CUnknownPanel", "CMulitplier"),
			row("Q", QField, "QMultiplierPanel", "QMultiplier"), row("I", IField, "IMultiplierPanel", "IMultiplier"),
			panel("expPanel", new FlowLayout(FlowLayout.LEFT), expBox));

		// The chart takes the centre, so it gets any extra space when the window grows.
		JPanel contents = new JPanel(new BorderLayout());
		contents.add(voltagePlottingPanel);
		contents.add(circuitPanel, BorderLayout.EAST);
		contents.add(controlPanel, BorderLayout.SOUTH);
		// getModelPane asks for the contents alone, as a panel
		if ("mainFrame".equals(_replaceName)) add(contents, "mainFrame");
		else {
			// Registering the frame before setting its contents moves it onto the default screen,
			// if one was chosen.
			JFrame mainFrame = add(new JFrame(), "mainFrame");
			mainFrame.setContentPane(contents);
			// Closing ends the program, or under EJS only disposes the window; the model frees its memory first.
			mainFrame.setDefaultCloseOperation(_simulation.isUnderEjs() ? JFrame.DISPOSE_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
			mainFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Stopping the timer first means no timer step runs after the model frees its
					// memory.
					_simulation.pause();
					_model._freeMemory();
				}
			});
		}
	}

	/** Pushes the model's values to every element and adds the current point to both trails. */
	public void update() {
		// Set first so that each setter below that fires a listener leaves the model alone.
		updating = true;
		XYPlot plot = voltagePlottingPanel.getChart().getXYPlot();
		// Axis ranges are set on every call, so bounds that the model changes while running take
		// effect at once.
		plot.getDomainAxis().setRange(0, _model._method_for_voltagePlottingPanel_maximumX());
		plot.getRangeAxis().setRange(_model._method_for_voltagePlottingPanel_minimumY(), _model._method_for_voltagePlottingPanel_maximumY());
		// An XYSeries made from a name alone keeps duplicate x values, so two updates at the same
		// t, such as a field entry while paused, add two points at that t.
		VSTrail.add(_model.t, _model.VS);
		VCTrail.add(_model.t, _model.VC);
		// The icon shows what a click will do: imageOff while playing and imageOn while paused,
		// both icons kept as client properties.
		startStopButton.setIcon((Icon) startStopButton.getClientProperty(_simulation.isPlaying() ? "imageOff" : "imageOn"));
		// For example, scaledF 1.90 gives 190; the slider keeps any value outside 0..1000 within
		// its range.
		fSlider.setValue((int) Math.round(_model.scaledF * 100));
		show(fField, _model.scaledF);
		show(RField, _model.scaledR);
		show(CField, _model.scaledC);
		show(QField, _model._method_for_QField_variable());
		show(IField, _model._method_for_IField_variable());
		squareWaveCheck.setSelected(_model.squareWave);
		((JLabel) getComponent("RMulitplier")).setText(_model._method_for_RMulitplier_variable());
		((JLabel) getComponent("CMulitplier")).setText(_model._method_for_CMulitplier_variable());
		((JLabel) getComponent("QMultiplier")).setText(_model._method_for_QMultiplier_variable());
		((JLabel) getComponent("IMultiplier")).setText(_model._method_for_IMultiplier_variable());
		getComponent("RUnknownPanel").setVisible(_model.unknownR);
		getComponent("IMultiplierPanel").setVisible(_model.unknownR);
		getComponent("CUnknownPanel").setVisible(_model.unknownC);
		getComponent("QMultiplierPanel").setVisible(_model.unknownC);
		// The model starts with selectExp "Show", no option: the first option, which its rules treat alike, stands for it.
		expBox.setSelectedIndex(Math.max(0, ((DefaultComboBoxModel<String>) expBox.getModel()).getIndexOf(_model.selectExp)));
		updating = false;
	}

	/**
	 * Leaves the axes as they are; the next update() adds the first point of the new run.
	 */
	public void clearData() {
		VSTrail.clear();
		VCTrail.clear();
	}

	/** Shows the value in the field's format, unless the user is typing into the field. */
	private void show(JTextField field, double value) {
		// This is null after an Enter, so the next show() rewrites the field even while it has
		// focus.
		Object shown = field.getClientProperty("shown");
		// For example, with "1.90" shown and the user having typed "2", the focused field keeps
		// "2".
		if (field.isFocusOwner() && shown != null && !shown.equals(field.getText())) return;
		String text = ((DecimalFormat) field.getClientProperty("format")).format(value);
		field.setText(text);
		field.putClientProperty("shown", text);
	}

	/** A number field; on Enter it sets the model's variable and runs the action, unless it is read only. */
	private JTextField field(String name, DoubleConsumer variable, Runnable action) {
		JTextField field = add(new JTextField(5), name);
		field.setEditable(variable != null);
		if (variable != null) field.addActionListener(e -> {
			try {
				// DecimalFormat.parse reads the number at the start of the text, so "12abc" sets
				// 12, while text that starts with no number throws.
				variable.accept(((DecimalFormat) field.getClientProperty("format")).parse(field.getText()).doubleValue());
				action.run();
			}
			catch (ParseException exc) { /* not a number: the model keeps its value */ }
			// Clearing the record makes update() show the model's value in the still-focused
			// field, replacing input that was rejected or adjusted by the action.
			field.putClientProperty("shown", null);
			update();
		});
		return field;
	}

	private JButton button(String name, Runnable action) {
		JButton button = add(new JButton(), name);
		// Every click ends with update(), so whatever the action changed shows at once.
		button.addActionListener(e -> {
			action.run();
			update();
		});
		return button;
	}

	private JLabel label(String name) { return add(new JLabel(), name); }

	/**
	 * Quantity "R" gives the panels RPanel and RFieldPanel and the labels RLabel, RMultiplyLabel
	 * and RUnitsLabel; the multiplier panel's name is passed in because update() toggles its
	 * visibility.
	 */
	private JPanel row(String quantity, JTextField field, String multiplierPanel, String multiplier) {
		return panel(quantity + "Panel", new FlowLayout(FlowLayout.LEFT),
			panel(quantity + "FieldPanel", new FlowLayout(), label(quantity + "Label"), field),
			panel(multiplierPanel, new FlowLayout(), label(quantity + "MultiplyLabel"), label(multiplier)),
			label(quantity + "UnitsLabel"));
	}

	/**
	 * Children are added in argument order, which is their order on screen.
	 */
	private JPanel panel(String name, LayoutManager layout, Component... children) {
		JPanel panel = add(new JPanel(layout), name);
		for (Component child : children) panel.add(child);
		return panel;
	}

	/**
	 * Returns its argument with its own type, so an element can be registered and assigned in one
	 * expression.
	 */
	private <T> T add(T element, String name) {
		addElement(element, name);
		return element;
	}
}
