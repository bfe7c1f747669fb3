// Stand-in for the runtime library's ODESolverInterpolator (not served here): a solver that moves its ODE's
// state on by one step of any size.
package org.opensourcephysics.numerics;

public interface ODESolverInterpolator {
	ODE getODE();
	void initialize(double stepSize);
	void setStepSize(double stepSize);
	void setInternalStepSize(double stepSize);
	void setTolerances(double absoluteTolerance, double relativeTolerance);
	/** Returns the step taken, or NaN when it fails, the state then left as it was. */
	double step();
	String getErrorMessage();
}
