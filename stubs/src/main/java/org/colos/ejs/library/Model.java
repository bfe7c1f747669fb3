// Stand-in for the simulation runtime library's Model (not served here): the base of a generated model.
package org.colos.ejs.library;

public abstract class Model {
	protected String[] __theArguments;
	protected LauncherApplet __theApplet;

	public abstract View _getView();
	public abstract Simulation _getSimulation();
	public abstract void _resetModel();
	public abstract void _initializeSolvers();
	public abstract void _initializeModel();
	public abstract void _updateModel();
	public abstract void _stepModel();

	public boolean _isApplet() { return __theApplet != null; }
	public LauncherApplet _getApplet() { return __theApplet; }
	public void _play() { _getSimulation().play(); }
	public void _pause() { _getSimulation().pause(); }
	public void _step() { _getSimulation().step(); }
	public void _reset() { _getSimulation().reset(); }
}
