// Stand-in for the runtime library's ODE (not served here): a system of ordinary differential equations.
package org.opensourcephysics.numerics;

public interface ODE {
	double[] getState();
	void getRate(double[] state, double[] rate);
}
