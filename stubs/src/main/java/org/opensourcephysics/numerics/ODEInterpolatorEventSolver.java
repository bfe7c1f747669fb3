// Stand-in for the runtime library's ODEInterpolatorEventSolver (not served here): steps a solver and stops
// at the zero crossings of its events, found by bisection.
package org.opensourcephysics.numerics;

import java.util.ArrayList;
import java.util.List;

public class ODEInterpolatorEventSolver {
	private final ODESolverInterpolator solver;
	private final List<GeneralStateEvent> events = new ArrayList<>();
	private double stepSize;
	private boolean enableExceptions = true;
	private String errorMessage = "";

	public ODEInterpolatorEventSolver(ODESolverInterpolator solver) { this.solver = solver; }

	/** Sets the step size and drops the events. */
	public void initialize(double stepSize) {
		this.stepSize = stepSize;
		events.clear();
		solver.initialize(stepSize);
	}
	public void reinitialize() { solver.initialize(stepSize); }
	public void addEvent(GeneralStateEvent event) { events.add(event); }
	public void setStepSize(double stepSize) { this.stepSize = stepSize; }
	public void setInternalStepSize(double stepSize) { solver.setInternalStepSize(stepSize); }
	public void setTolerances(double absoluteTolerance, double relativeTolerance) {
		solver.setTolerances(absoluteTolerance, relativeTolerance);
	}
	/** The stand-in interpolates in one way only, by stepping again from the start of the step. */
	public void setBestInterpolation(boolean best) {}
	/** The stand-in always starts from the internal step size that it is given. */
	public void setEstimateFirstStep(boolean estimate) {}
	/** True: a failed step throws; false: it returns NaN. */
	public void setEnableExceptions(boolean enable) { enableExceptions = enable; }
	public String getErrorMessage() { return errorMessage; }

	/**
	 * Moves the state on by the step size. Where an event's value changes sign (a value of exactly 0 at the
	 * start does not count), the state stops just past the crossing, the event's action runs and the rest
	 * of the step goes on from the state that it left.
	 */
	public double step() {
		double[] state = solver.getODE().getState();
		double left = stepSize;
		while (left > 0) {
			double[] start = state.clone();
			double[] before = new double[events.size()];
			for (int e = 0; e < before.length; e++) before[e] = events.get(e).evaluate(state);
			if (!advance(left)) return fail();
			int fired = -1;
			for (int e = 0; e < before.length && fired < 0; e++)
				if (before[e] != 0 && Math.signum(events.get(e).evaluate(state)) != Math.signum(before[e])) fired = e;
			if (fired < 0) return stepSize;
			GeneralStateEvent event = events.get(fired);
			double low = 0, high = left, atHigh = event.evaluate(state);
			for (int i = 0; i < event.getMaxIterations() && Math.abs(atHigh) > event.getTolerance(); i++) {
				double middle = (low + high) / 2;
				System.arraycopy(start, 0, state, 0, state.length);
				if (!advance(middle)) return fail();
				double value = event.evaluate(state);
				if (Math.signum(value) == Math.signum(before[fired])) low = middle;
				else { high = middle; atHigh = value; }
			}
			System.arraycopy(start, 0, state, 0, state.length);
			if (!advance(high)) return fail();
			event.action();
			left -= high;
		}
		return stepSize;
	}

	private boolean advance(double step) {
		solver.setStepSize(step);
		return !Double.isNaN(solver.step());
	}

	private double fail() {
		errorMessage = solver.getErrorMessage();
		if (enableExceptions) throw new IllegalStateException(errorMessage);
		return Double.NaN;
	}
}
