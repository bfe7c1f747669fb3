// Stand-in for the runtime library's GeneralStateEvent (not served here): a zero-crossing event of a state.
package org.opensourcephysics.numerics;

public interface GeneralStateEvent {
	/** The event happens where this changes sign. */
	double evaluate(double[] state);
	/** Runs at the event; it may change the state. */
	boolean action();
	double getTolerance();
	int getMaxIterations();
}
