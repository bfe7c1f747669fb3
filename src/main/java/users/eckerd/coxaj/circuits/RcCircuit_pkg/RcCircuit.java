/*
 * Simulates an RC circuit in which a square-wave or sine source charges a capacitor, and wires the
 * view's controls to that model. The capacitor charge Q and the time t are integrated together as
 * a two-element state by an adaptive Cash-Karp solver. That solver is wrapped in an event solver,
 * which flips the sign of V0 at each zero of sin(omega*t+phase) and so turns a constant source
 * into a square wave. Each model step runs the ODE step first and then _evolution2, which derives
 * VC and VS from the new Q and t. The solver, the crossing event, the plot methods and the control
 * callbacks all read and write the same public fields. _resetModel must create the ODE object
 * before any solver method is called.
 */
package users.eckerd.coxaj.circuits.RcCircuit_pkg;

import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.colos.ejs.library.LauncherApplet;
import org.colos.ejs.library.Model;
import org.colos.ejs.library.Simulation;
import org.colos.ejs.library.View;
import org.colos.ejs.library.control.EjsControl;
import org.colos.ejs.library.external.ExternalApp;
import org.colos.ejs.library.external.ExternalAppsHandler;
import org.opensourcephysics.display.OSPRuntime;
import org.opensourcephysics.numerics.GeneralStateEvent;
import org.opensourcephysics.numerics.ODE;
import org.opensourcephysics.numerics.ODEInterpolatorEventSolver;
import org.opensourcephysics.numerics.ODESolverInterpolator;
import org.opensourcephysics.numerics.rk.CashKarp45;
import org.opensourcephysics.tools.ResourceLoader;
import org.opensourcephysics.tools.ToolForData;
import org.opensourcephysics.tools.ToolForDataFull;

public class RcCircuit extends Model {

// ------------------------------
// Class method definitions
// ------------------------------

	public static String _getEjsModel() {
		return "users/eckerd/coxaj/circuits/RcCircuit.xml";
	}

	public static String _getModelDirectory() {
		return "users/eckerd/coxaj/circuits/";
	}

	public static Dimension _getEjsAppletDimension() {
		return new Dimension(770, 415);
	}

	/**
	 * Builds a new set on each call, so a caller can change the result without affecting later
	 * calls.
	 */
	public static Set<String> _getEjsResources() {
		Set<String> res = new HashSet<String> ();
		res.add("users/eckerd/coxaj/circuits/RcCircuit/ejsPage.css");
		res.add("users/eckerd/coxaj/circuits/RcCircuit/RcCircuit.gif");
		res.add("users/eckerd/coxaj/circuits/RcCircuit/RcCircuit.html");
		res.add("users/eckerd/coxaj/circuits/RcCircuit/rc_ode_eqn.gif");
		return res;
	}

	// ---------------------------------------------
	// Starting Execution
	// ---------------------------------------------


	static public void _common_initialization(String[] _args) {
		String lookAndFeel = null;
		boolean decorateFrames = true;
		if (_args != null) {
		  for (int i=0;i<_args.length;i++) {
			// This flag takes the next argument as its value, and the ++i makes the loop skip over
			// that value.
			if      (_args[i].equals("-_lookAndFeel"))           { lookAndFeel = _args[++i];}
			else if (_args[i].equals("-_decorateWindows"))       { decorateFrames = true;}
			else if (_args[i].equals("-_doNotDecorateWindows"))  { decorateFrames = false;}
		  }
		}
		// The look and feel is changed only when a name was given, so the decoration flags have no
		// effect without -_lookAndFeel.
		if (lookAndFeel != null) {
			OSPRuntime.setLookAndFeel(decorateFrames,lookAndFeel);
		}
		ResourceLoader.addSearchPath("users/eckerd/coxaj/circuits/");
		boolean ejs = false;
		// The osp_ejs property marks a run under EJS; if reading it or setting the path throws,
		// the run is treated as standalone.
		try {ejs = (System.getProperty("osp_ejs")!=null); if (ejs) Simulation.setPathToLibrary("C:/EJS_4.2/bin/config/"); }
		catch (Exception exc) { ejs = false; }
		// If the screen property is missing or not a number, parseInt throws and the default
		// screen is left unchanged.
		try { EjsControl.setDefaultScreen (Integer.parseInt(System.getProperty("screen"))); }
		catch (Exception exc) { /* no message at all */ }
		// Both branches end with the library path set.
		if (!ejs) Simulation.setPathToLibrary("C:/EJS_4.2/bin/config/");

	}

	/** The main method simply builds the first Model instance. */
	public static void main(String[] _args) {
		_common_initialization(_args);
		new RcCircuit(_args); // Builds the first instance
	}

	/** This is to obtain the graphical interface as a component,
	  embeddable in a running program. */
	public static JComponent getModelPane(String[] _args, JFrame theCallingFrame) {
		_common_initialization(_args);
		// Built with the name "mainFrame", the caller's frame and autoplay on; the pane is that
		// named window's component.
		RcCircuit theModel = new RcCircuit("mainFrame",theCallingFrame,null,null,_args,true);
		return (JComponent) theModel._getView().getComponent("mainFrame");
	}

  /**
   * This empty constructor builds the model without arguments and without autoplay.
   */
	public RcCircuit() {
		this(null,null,null,null,null,false);
	}

  /**
   * This constructor is used for the main method
   */
	public RcCircuit(String[] _args) {
		this(null,null,null,null,_args,true);
	}

  /**
   * This full constructor is finally used by the model pane object.
   */
	public RcCircuit(String _simName, Frame _frame, URL _codebase, LauncherApplet _applet, String[] _args, boolean _autoplay) {
		__theArguments = _args;
		__theApplet = _applet;
		NumberFormat nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			((DecimalFormat) nf).setDecimalFormatSymbols(symbols);
		}

		// The simulation constructor also stores itself and the new view into this model's fields
		// before it returns.
		_simulation = new RcCircuitSimulation(this,_simName,_frame,_codebase,_autoplay);
		_view = (RcCircuitView) _simulation.getView();
		_simulation.processArguments(_args);
	}

	public View _getView() {	return _view;	}
	public Simulation _getSimulation() {	return _simulation;	}

	/**
	 * RcCircuitSimulation passes this value to setStepsPerDisplay, so two model steps run per
	 * redraw.
	 */
	public int _getPreferredStepsPerDisplay() {	return 2;	}

	/**
	 * Restores the same defaults as the field initialisers, with the derived values recomputed:
	 * scaledC = 30e-6*1e6/1 = 30, scaledR = 10/1 = 10, and omega = 2*pi*1900, about 11938 rad/s.
	 */
	public void _resetModel() {
		_isEnabled_evolution1 = true;
		_isEnabled_evolution1_Event1 = true;
		_isEnabled_evolution2 = true;
		 R = 10;
		 C = 30.0E-6;
		 m = 1.0;
		 scaledC = ((C*1.0E6/m));
		 f = 1900.0;
		 scaledF = 1.9;
		 omega = ((2*Math.PI*f));
		 tol = 1.0E-6;
		 selectExp = "Show";
		 unknownC = false;
		 n = 1.0;
		 unknownR = false;
		 scaledR = ((R/n));
		 squareWave = true;
		 VC = 0;
		 VS = 0;
		 V0 = 10;
		 phase = 0;
		 Q = 0;
		 t = 0;
		 dt = 5.0E-6;
		// The new ODE object registers itself under "ODE Solver method", replacing the entry left
		// by any earlier reset.
		_ODEi_evolution1 = new _ODE_evolution1 ();
	}

	public void _initializeSolvers() {
		// Each registered ODE re-reads dt and tol and adds the crossing event again if that event
		// is enabled.
		for (__PrivateODE ode : _privateOdesList.values()) ode.__initializeSolver();
	}

	public void _initializeModel() {
		_resetSolvers();
	}

	public void _resetSolvers() {
		// Only sets a flag; the solver is reinitialised at the start of the next __stepODE.
		_ODEi_evolution1.__resetSolver();
		_external.resetIC();
	}

	public void _stepModel() {
		// Integration runs first so that _evolution2 computes VC and VS from the Q and t just
		// produced.
		if (_isEnabled_evolution1) _ODEi_evolution1.__stepODE();
		if (_isEnabled_evolution2) _evolution2();
	}

	public void _updateModel() {
	}

	public void _freeMemory() {
		_ODEi_evolution1 = null;
		System.gc();
	}

	/**
	 * Keyed by page name; the _ODE_evolution1 constructor fills this table.
	 */
	protected Hashtable<String,__PrivateODE> _privateOdesList = new Hashtable<String,__PrivateODE> ();

	public ODEInterpolatorEventSolver _getEventSolver(String name) {
		// For an unknown name, get returns null; the NullPointerException that follows is caught
		// and null is returned.
		try { return _privateOdesList.get(name).__getEventSolver(); }
		catch (Exception exc) { return null; }
	}

	public void _setSolverClass(String name, Class<?> _class) {
		try { _privateOdesList.get(name).__setSolverClass(_class); }
		catch (Exception exc) { System.err.println("There is no ODE with this name "+name); }
	}

	public String _externalInitCommand(String name) { return null; }
	public void _externalSetValues(boolean reset, ExternalApp ext) {}
	public void _externalGetValues(boolean reset, ExternalApp ext) {}

// ------------------------------
// Model variables
// ------------------------------

	private ExternalAppsHandler _external = new ExternalAppsHandler(this);

	  public double  R = 10;
	  public double  C = 30.0E-6;
	  /**
	   * m scales capacitance: C = m*scaledC*1e-6, so the C field shows scaledC while the circuit
	   * uses m times that many microfarads.
	   */
	  public double  m = 1.0;
	  public double  scaledC = ((C*1.0E6/m));
	  public double  f = 1900.0;
	  public double  scaledF = 1.9;
	  /**
	   * Kept consistent with f by adjustFrequency.
	   */
	  public double  omega = ((2*Math.PI*f));
	  /**
	   * Used for both solver tolerances and for the event's root-finding tolerance.
	   */
	  public double  tol = 1.0E-6;
	  public String  selectExp = "Show";
	  public boolean  unknownC = false;
	  /**
	   * n scales resistance the same way: R = n*scaledR.
	   */
	  public double  n = 1.0;
	  public boolean  unknownR = false;
	  public double  scaledR = ((R/n));
	  public boolean  squareWave = true;
	  public double  VC = 0;
	  public double  VS = 0;
	  /**
	   * In square-wave mode the crossing event negates V0, so its sign is the present level of the
	   * wave.
	   */
	  public double  V0 = 10;
	  /**
	   * Offset that keeps the sine angle continuous when the frequency changes.
	   */
	  public double  phase = 0;
	  public double  Q = 0;
	  public double  t = 0;
	  /**
	   * Fixed step size for the solver and its internal steps; the plot spans 200 of these steps.
	   */
	  public double  dt = 5.0E-6;
	private boolean  _isEnabled_evolution1 = true;
	private boolean  _isEnabled_evolution1_Event1 = true;
	private boolean  _isEnabled_evolution2 = true;
	private _ODE_evolution1 _ODEi_evolution1;

	static {
		ToolForData.setTool(new ToolForDataFull());
	}

// ------------------------------
// Model Functions
// ------------------------------

	public void _setPageEnabled(String pagename, boolean enable) {
	    // The page name must match exactly; an unmatched name only prints a warning.
	    boolean found = false;
		if ("ODE Solver method".equals(pagename)) {
			found = true; _isEnabled_evolution1 = enable; _resetSolvers();
		}
		if ("Sqare Wave Crossing".equals(pagename)) {
			// Re-initialising applies the new flag, because __initializeSolver adds the event only
			// when it is enabled.
			found = true; _isEnabled_evolution1_Event1 = enable; 		_ODEi_evolution1.__initializeSolver();
		}
		if ("Compute Voltage".equals(pagename)) {
			found = true; _isEnabled_evolution2 = enable;
		}
		if (!found) System.out.println("_setPageEnabled() warning. Page not found: "+pagename);
	}

	private interface __PrivateODE extends ODE {
		ODEInterpolatorEventSolver __getEventSolver();
		void __setSolverClass(Class<?> solveClass);
		void __initializeSolver();
	}

	/**
	 * The state is {Q, t}. Time is carried as a state with rate 1 so the solver advances it and
	 * event roots can be located in time.
	 */
	private class _ODE_evolution1 implements __PrivateODE {
		private ODESolverInterpolator __solver = null;
		private ODEInterpolatorEventSolver __eventSolver = null;
		private Class<?> __solverClass = null;
		private double[] __state = null;
		/**
		 * Set whenever the solver's inputs change from outside; the next __stepODE consumes it.
		 */
		private boolean __ignoreErrors = false, __mustReinitialize = true;

		_ODE_evolution1 () {
			__solverClass = CashKarp45.class;
			__instantiateSolver();
			_privateOdesList.put("ODE Solver method",this);
		}

		public ODEInterpolatorEventSolver __getEventSolver() {
			return __eventSolver;
		}

		/**
		 * Builds a new solver and a new event solver, then reapplies dt, the tolerances and the
		 * event to them.
		 */
		public void __setSolverClass(Class<?> solveClass) {
			__solverClass = solveClass;
			__instantiateSolver();
			__initializeSolver();
		}

		private void __instantiateSolver() {
			// The array starts at zero, so __pushState flags a reinitialise unless both Q and t
			// are zero.
			__state = new double[2];
			__pushState();
			try {
				Class[] types = {ODE.class};
				Object[] values = {this};
				// The solver class must declare a constructor taking an ODE. If construction
				// fails, the stack trace is printed and __solver keeps its previous value.
				__solver = (ODESolverInterpolator) __solverClass.getDeclaredConstructor(types).newInstance(values);
			} catch(Exception exc) {
				exc.printStackTrace();
								}
			__eventSolver = new ODEInterpolatorEventSolver(__solver);
		}

		public void __initializeSolver ()
		{
			__eventSolver.initialize(dt);
			__eventSolver.setBestInterpolation(false);
			if (_isEnabled_evolution1_Event1) __eventSolver.addEvent(  new _ODE_evolution1_Event1()  );
			__eventSolver.setEstimateFirstStep(false);
			__eventSolver.setEnableExceptions(false);
			__eventSolver.setTolerances (tol, tol);
			__mustReinitialize = true;
		}

		/**
		 * Any difference between the model fields and the stored state means they were changed
		 * from outside, for example by resetTime, so the solver must restart from the new values.
		 */
		private void __pushState () {
			int i = 0;
			if (__state[i]!=Q) {
				__mustReinitialize = true;
			}
			__state[i++] = Q;
			if (__state[i]!=t) {
				__mustReinitialize = true;
			}
			__state[i++] = t;
		}

		public void __resetSolver() {  __mustReinitialize = true; }

		/**
		 * In the dialog, Yes suppresses any later error reports, Cancel pauses the simulation, and
		 * No simply continues.
		 */
		private void __errorAction() {
			if (__ignoreErrors) return; 			System.err.println(__eventSolver.getErrorMessage());

			int chosen = JOptionPane.showConfirmDialog(
				_view.getComponent(_simulation.getMainWindow()),
				_simulation.getEjsString("ODEError.Continue"),
				_simulation.getEjsString("Error"),
				JOptionPane.YES_NO_CANCEL_OPTION);
			if (chosen==JOptionPane.YES_OPTION) __ignoreErrors = true;
			else if (chosen==JOptionPane.CANCEL_OPTION) _pause();
		}
		void __stepODE () {
			// dt and tol are read again on every step, so edits from the view take effect on the
			// next step.
			__eventSolver.setStepSize(dt);
			__eventSolver.setInternalStepSize(dt);
			__eventSolver.setTolerances (tol, tol);
			__pushState();
			if (__mustReinitialize) {
				__eventSolver.reinitialize();
				__mustReinitialize = false;
			}
			// This local t holds the solver's return value; a NaN result means the step failed.
			double t = __eventSolver.step();
			int i = 0;
			Q = __state[i++];
			// The solver's updated state is copied back into the model fields that the view and
			// _evolution2 read.
			RcCircuit.this.t = __state[i++];
			if (Double.isNaN(t)) __errorAction();
		}
		public double[] getState() { return __state; }
		public void getRate (double[] _state_, double[] _rate_) {
			_rate_[_rate_.length -1] = 0.0;
			int s = 0;
			double Q = _state_[s++];
			double t = _state_[s++];
			s = 0;
		  // dQ/dt = (VS - Q/C)/R, the current. For example, with Q = 0, V0 = 10 and R = 10, the
		  // rate is 1 C/s.
		  _rate_[s++] = ((-Q/C/R+voltageSource(t)/R));
		  _rate_[s++] = (1);
		}

		/**
		 * In square-wave mode, evaluate changes sign every half period. At f = 1900 Hz that is
		 * every 1/3800 s, about 263 µs or roughly 53 steps of 5 µs. In sine mode it returns a
		 * constant 1 and never crosses zero.
		 */
		private class _ODE_evolution1_Event1 implements GeneralStateEvent {
			public int getTypeOfEvent() { return 1;  }
			public int getRootFindingMethod() {  return 1; }
			public int getMaxIterations() {  return 100; }
			public String toString() {   return "Sqare Wave Crossing"; }
			public double getTolerance() { return tol; }
			/**
			 * The state is copied into the fields before the action and back afterwards, so any
			 * change the action makes to Q or t reaches the solver.
			 */
			public boolean action() {
				int i = 0;
				Q = __state[i++];
				RcCircuit.this.t = __state[i++];
				boolean res = userDefinedAction();
				i = 0;
				__state[i++] = Q;
				__state[i++] = RcCircuit.this.t;
				return res;
			}
			public double evaluate(double[] _state_) {
				int s = 0;
				double Q = _state_[s++];
				double t = _state_[s++];
				if (squareWave) {
 return  Math.sin(omega*t+phase);
				} else {
                  return 1;
				}
			}

			private boolean userDefinedAction() {
				  // Negating V0 makes voltageSource alternate between +V0 and -V0.
				  V0 =  -V0 ;
 return  true ;
			}
		}
	}

	public void _evolution2() {
	  VC=Q/C;
	  VS=voltageSource(t);
	}

	/**
	 * Setting Q and t here makes the next __stepODE see a changed state and reinitialise the
	 * solver.
	 */
	public void resetTime() {
	  t=0;
	  Q=0;
	    VC=Q/C;
	    VS=voltageSource(t);
	  phase=0;
	    _view.clearData();
	}

	/**
	 * The parameter t shadows the field. Square mode returns V0, whose sign the event flips; sine
	 * mode returns V0*sin(omega*t+phase).
	 */
	public double voltageSource(double t) {
	  if (squareWave)
return V0;
	  return V0*Math.sin(omega*t+phase);
	}

	/**
	 * Keeps the source's angle continuous. With t = 1e-4 s and f changed from 1900 to 2000 Hz, the
	 * old angle is 1.1938 rad and the new omega*t is 1.2566, so phase becomes -0.0628 and the
	 * angle stays at 1.1938.
	 */
	public void adjustFrequency() {
	  double dphase=(omega*t+phase)%(2*Math.PI);
	  // scaledF is clamped to the range 0 to 10 kHz.
	  scaledF=Math.max(scaledF,0);
	  scaledF=Math.min(scaledF,10);
	  f=scaledF*1000.0;
	  omega=2*Math.PI*f;
	  phase=dphase-(omega*t)%(2*Math.PI);
	}

	/**
	 * Every choice sets both R and C. "Unknown C" gives scaledC = 10 and m = 2, so C = 20e-6 F
	 * while the field shows 10. "Unknown R" gives scaledR = 4 and n = 5, so R = 20 ohms. Any other
	 * string restores R = 10 and C = 30e-6.
	 */
	public void selectExperiment() {
	  if (selectExp.equals("Unknown C")) {
	    unknownC=true;
	    unknownR=false;
	    scaledC=10;
	    m=2;
	    C=m*scaledC*1E-6;
	    scaledR=10;
	    n=1;
	    R=scaledR*n;
	  } else if (selectExp.equals("Unknown R")) {
	    unknownR=true;
	    scaledR=4;
	    n=5;
	    R=scaledR*n;
	    unknownC=false;
	    m=1;
	    scaledC=30;
	    C=m*scaledC*1E-6;
	  } else {
	    unknownC=false;
	    unknownR=false;
	    m=1;
	    scaledC=30;
	    C=m*scaledC*1E-6;
	    scaledR=10;
	    n=1;
	    R=scaledR*n;
	  }
	}

	public double _method_for_voltagePlottingPanel_maximumX() {
		// At the default dt this is 1 ms.
		return 200*dt;
	}

	public double _method_for_voltagePlottingPanel_minimumY() {
		// Uses abs because V0 changes sign at each crossing, and the y range should stay symmetric
		// and fixed.
		return -Math.abs(V0);
	}

	public double _method_for_voltagePlottingPanel_maximumY() {
		return Math.abs(V0);
	}

	public void _method_for_startStopButton_actionOn() {
		_play();
	}

	public void _method_for_startStopButton_actionOff() {
		_pause();
	}

	public void _method_for_stepButton_action() {
		_step();
	}

	public void _method_for_resetTimeButton_action() {
		resetTime();
	}

	public void _method_for_resetButton_action() {
		_reset();
	}

	public void _method_for_fSlider_dragaction() {
		// The slider and the text field both go through adjustFrequency, so both keep the phase
		// continuous.
		adjustFrequency();
	}

	public void _method_for_fField_action() {
		adjustFrequency();
	}

	public void _method_for_RField_action() {
		// The 0.1 floor keeps R positive, since getRate and the current divide by R.
		scaledR=Math.max(0.1,scaledR);
	  R=n*scaledR;
	}

	public String _method_for_RMulitplier_variable() {
		return " Y";
	}

	public void _method_for_CField_action() {
		// C gets the same floor as R, applied before the m scaling.
		scaledC=Math.max(scaledC,0.1);
	  C=m*scaledC*1E-6;
	}

	public String _method_for_CMulitplier_variable() {
		return " X";
	}

	public double _method_for_QField_variable() {
		// Shown in the same scaled units as C. For example, with m = 2, a charge of 20e-6 C
		// displays as 10.
		return Q*1E6/m;
	}

	public String _method_for_QMultiplier_variable() {
		return " X";
	}

	public double _method_for_IField_variable() {
		return (VS-VC)/R/n;
	}

	public String _method_for_IMultiplier_variable() {
		return " Y";
	}

	public void _method_for_expBox_action() {
		selectExperiment();
	}

			// ---------------------------------------------
			// Variable Declarations
			// ---------------------------------------------

			// Simulation
			public RcCircuitSimulation _simulation = null;

			// View
			public RcCircuitView _view = null;

			// Model
			public RcCircuit _model = this;

		}
