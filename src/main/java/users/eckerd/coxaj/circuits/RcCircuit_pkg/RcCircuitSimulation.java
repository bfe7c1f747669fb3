/*
 * Builds the simulation that ties the RC model to its view. The constructor decides whether it
 * runs under EJS, links model and view in both directions, and takes over the window when running
 * as an applet. It then sets the frame rate and steps per frame, resets with autoplay off, and
 * adds the description page. setViewLocale looks up view elements by name and sets their titles,
 * labels, formats, tooltips and button images before handing over to the superclass.
 */
package users.eckerd.coxaj.circuits.RcCircuit_pkg;

class RcCircuitSimulation extends org.colos.ejs.library.Simulation {
	public RcCircuitSimulation (RcCircuit _model, String _name, java.awt.Frame _frame, java.net.URL _codebase, boolean _withControl) {
		translatorUtil = new org.colos.ejs.library.utils.TranslatorUtil();
		videoUtil = new org.colos.ejs.library.utils.VideoUtilClass();
		// The osp_ejs property must equal "true". If it is missing, equals is called on null and
		// the exception leads to setUnderEjs(false).
		try { setUnderEjs (System.getProperty("osp_ejs").equals("true")); }
		catch (Exception exc) { setUnderEjs(false); }
		setCodebase(_codebase);

		setModel(_model);
		// The simulation is stored in the model before the view is built.
		_model._simulation = this;

		// The new view goes into the model's field and the simulation at once.
		setView (_model._view = new RcCircuitView (this,_name,_frame));
		if (_model._isApplet()) _model._getApplet().captureWindow(_model,"mainFrame");
		setFPS(20);
		// At the target 20 frames per second and two steps per frame, the model takes 40 steps a
		// second, which is 0.2 ms of simulated time at dt = 5 µs.
		setStepsPerDisplay(_model._getPreferredStepsPerDisplay());
		// Both branches reset and leave autoplay off; they differ only in whether autoplay is
		// cleared before or after the reset.
		if (_withControl) { setAutoplay(false); reset(); }
		else {    reset(); setAutoplay(false); }
		addDescriptionPage("RC Circuit", "users/eckerd/coxaj/circuits/RcCircuit/RcCircuit.html", 558, 355);
	}

	/**
	 * mainFrame is the only window; getModelPane and the applet capture also look it up by this
	 * name.
	 */
	public java.util.List<String> getWindowsList() {
		java.util.List<String> list = new java.util.ArrayList<String>();
		list.add("mainFrame");
		return list;
	}
	public String getMainWindow() { return "mainFrame"; }
	protected void setViewLocale() {
	getView().getElement("mainFrame")
			.setProperty("title","RC Circuit")
			.setProperty("size","780,425");
	getView().getElement("voltagePlottingPanel")
			.setProperty("titleX","time")
			.setProperty("titleY","voltage");
	getView().getElement("VSTrail");
	getView().getElement("VCTrail");
	getView().getElement("controlPanel");
	getView().getElement("buttonPanel")
			.setProperty("size","160,22");
	getView().getElement("startStopButton")
			.setProperty("imageOn","/org/opensourcephysics/resources/controls/images/play.gif")
			.setProperty("imageOff","/org/opensourcephysics/resources/controls/images/pause.gif");
	getView().getElement("stepButton")
			.setProperty("image","/org/opensourcephysics/resources/controls/images/stepforward.gif");
	getView().getElement("resetTimeButton")
			.setProperty("image","/org/opensourcephysics/resources/controls/images/reset1.gif");
	getView().getElement("resetButton")
			.setProperty("image","/org/opensourcephysics/resources/controls/images/reset.gif");
	getView().getElement("fPanel");
	getView().getElement("fLabel")
			.setProperty("text","   f = ");
	getView().getElement("fSlider");
	getView().getElement("fieldPanel");
	getView().getElement("fField")
			.setProperty("format","0.00")
			.setProperty("size","0,23");
	getView().getElement("fUnitsLabel")
			.setProperty("text","KHz  ");
	getView().getElement("squareWaveCheck")
			.setProperty("text"," square wave");
	getView().getElement("circuitPanel");
	getView().getElement("RPanel");
	getView().getElement("RFieldPanel");
	getView().getElement("RLabel")
			.setProperty("text"," R = ");
	getView().getElement("RField")
			.setProperty("format","0.0");
	getView().getElement("RUnknownPanel");
	getView().getElement("RMultiplyLabel")
			.setProperty("text"," * ");
	getView().getElement("RMulitplier")
			.setProperty("tooltip","Unknown multiplier");
	getView().getElement("RUnitsLabel")
			.setProperty("text"," $\\Omega$");
	getView().getElement("CPanel");
	getView().getElement("CFieldPanel");
	getView().getElement("CLabel")
			.setProperty("text"," C = ");
	getView().getElement("CField")
			.setProperty("format","0.00");
	getView().getElement("CUnknownPanel");
	getView().getElement("CMultiplyLabel")
			.setProperty("text"," * ");
	getView().getElement("CMulitplier")
			.setProperty("tooltip","Unknown multiplier");
	getView().getElement("CUnitsLabel")
			.setProperty("text"," $\\micro$F");
	getView().getElement("QPanel");
	getView().getElement("QFieldPanel");
	getView().getElement("QLabel")
			.setProperty("text"," Q = ");
	getView().getElement("QField")
			.setProperty("format","0.00")
			.setProperty("tooltip","Charge on capacitor.");
	getView().getElement("QMultiplierPanel");
	getView().getElement("QMultiplyLabel")
			.setProperty("text"," * ");
	getView().getElement("QMultiplier")
			.setProperty("tooltip","Unknown multiplier");
	getView().getElement("QUnitsLabel")
			.setProperty("text"," $\\micro$C");
	getView().getElement("IPanel");
	getView().getElement("IFieldPanel");
	getView().getElement("ILabel")
			.setProperty("text"," I = ");
	getView().getElement("IField")
			.setProperty("format","0.00")
			.setProperty("tooltip","Current through components.");
	getView().getElement("IMultiplierPanel");
	getView().getElement("IMultiplyLabel")
			.setProperty("text"," * ");
	getView().getElement("IMultiplier")
			.setProperty("tooltip","Unknown multiplier");
	getView().getElement("IUnitsLabel")
			.setProperty("text"," mA");
	getView().getElement("expPanel");
	// Options are separated by ";". "Unknown C" and "Unknown R" match the strings that
	// selectExperiment tests, and "Known R & C" falls through to its default branch.
	getView().getElement("expBox")
			.setProperty("options","Known R & C;Unknown C;Unknown R")
			.setProperty("value","Known R & C");
	// Called last, after all the element properties above have been set.
	super.setViewLocale();
	}

}
