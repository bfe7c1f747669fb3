// Stand-in for the runtime library's CashKarp45 (not served here): the Cash-Karp embedded Runge-Kutta 4(5)
// method with an adaptive internal step.
package org.opensourcephysics.numerics.rk;

import org.opensourcephysics.numerics.ODE;
import org.opensourcephysics.numerics.ODESolverInterpolator;

/**
 * Advances the ODE's state by stepSize through internal Cash-Karp trials, each resized by its
 * fifth- against fourth-order error in tolerance units; accepted trials update a copy that is
 * written back only at the end, so a failure returns NaN with a message and leaves the state
 * unchanged.
 */
public class CashKarp45 implements ODESolverInterpolator {
	private static final double[][] A = { {}, {1.0/5}, {3.0/40, 9.0/40}, {3.0/10, -9.0/10, 6.0/5},
		{-11.0/54, 5.0/2, -70.0/27, 35.0/27}, {1631.0/55296, 175.0/512, 575.0/13824, 44275.0/110592, 253.0/4096} };
	private static final double[] B5 = {37.0/378, 0, 250.0/621, 125.0/594, 0, 512.0/1771};
	private static final double[] B4 = {2825.0/27648, 0, 18575.0/48384, 13525.0/55296, 277.0/14336, 1.0/4};
	private final ODE ode;
	private double stepSize = 0.1, internalStepSize = 0.1, absoluteTolerance = 1e-6, relativeTolerance = 1e-6;
	private String errorMessage = "";

	public CashKarp45(ODE ode) { this.ode = ode; }

	public ODE getODE() { return ode; }
	public void initialize(double stepSize) { this.stepSize = internalStepSize = stepSize; }
	public void setStepSize(double stepSize) { this.stepSize = stepSize; }
	public void setInternalStepSize(double stepSize) { internalStepSize = stepSize; }
	public void setTolerances(double absoluteTolerance, double relativeTolerance) {
		this.absoluteTolerance = absoluteTolerance;
		this.relativeTolerance = relativeTolerance;
	}
	public String getErrorMessage() { return errorMessage; }

	public double step() {
		double[] state = ode.getState(), y = state.clone(), next = new double[y.length];
		double done = 0, h = Math.abs(internalStepSize);
		while (done < stepSize) {
			boolean last = h >= stepSize - done;
			if (last) h = stepSize - done;
			double error = trial(y, h, next);
			if (!Double.isFinite(error)) return fail("the state or its error estimate is not finite at h = " + h);
			if (error <= 1) {
				System.arraycopy(next, 0, y, 0, y.length);
				done = last ? stepSize : done + h;
			}
			h *= Math.min(5, Math.max(0.2, 0.9 * Math.pow(error, -0.2)));
			if (done < stepSize && h < 1e-12 * stepSize) return fail("the internal step has collapsed to " + h);
		}
		System.arraycopy(y, 0, state, 0, y.length);
		return stepSize;
	}

	/** One Cash-Karp step of size h from y into next; returns the error estimate in units of the tolerance. */
	private double trial(double[] y, double h, double[] next) {
		double[][] k = new double[6][y.length];
		double[] point = new double[y.length];
		for (int s = 0; s < 6; s++) {
			for (int i = 0; i < y.length; i++) {
				point[i] = y[i];
				for (int j = 0; j < s; j++) point[i] += h * A[s][j] * k[j][i];
			}
			ode.getRate(point, k[s]);
		}
		double error = 0;
		for (int i = 0; i < y.length; i++) {
			double high = 0, low = 0;
			for (int s = 0; s < 6; s++) {
				high += B5[s] * k[s][i];
				low += B4[s] * k[s][i];
			}
			next[i] = y[i] + h * high;
			error = Math.max(error, Math.abs(h * (high - low)) / (absoluteTolerance + relativeTolerance * Math.abs(next[i])));
			if (!Double.isFinite(next[i])) return Double.NaN;
		}
		return error;
	}

	private double fail(String reason) {
		errorMessage = "CashKarp45: step failed: " + reason;
		return Double.NaN;
	}
}
